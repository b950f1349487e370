/*
 * Hosts the list screen for one application kind, chosen by the "type" extra. It sets the title,
 * creates the matching list fragment and adds it into the content container. The add button opens
 * a popup with free-flow and fixed-flow choices; either one starts that kind's add screen with
 * "isgdlc" set, using the type as the request code. When that screen returns RESULT_OK,
 * onActivityResult casts currentFragment by the request code and refreshes it. Import mode hides
 * the add button.
 */
package com.ixlevel.work.shenqing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseFragment;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.shenqing.fragment.EvectionSearchFragment;
import com.ixlevel.work.shenqing.fragment.FeiYongFindFragment;
import com.ixlevel.work.shenqing.fragment.JiaGeFindFragment;
import com.ixlevel.work.shenqing.fragment.ShenQingHuoKuanFindFragment;
import com.ixlevel.work.shenqing.fragment.ShenQingListFragment;

public class FenjiuQingJiaMainActivity extends BaseActivity {

	private TextView titleView;
	private Button addButton;

	/**
	 * Kind selector: 0 leave, 1 matter, 2 expense, 3 goods payment, 5 price, 6 business trip; 4
	 * and any other value get no title, fragment or add screen.
	 */
	private int type = 0;
	/**
	 * Stays null for unsupported types; then no fragment is added and returned results are
	 * ignored.
	 */
	BaseFragment currentFragment = null;
	private boolean isImport = false;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_add:
			showAddMenu(view);
			break;
		default:
			break;
		}
	}

	private void startAddActivity(boolean isFixed) {
		Intent intent;
		// The type doubles as the request code so onActivityResult can choose the matching cast;
		// unsupported types start nothing.
		switch (type) {
		case 0:
			intent = new Intent(context, QingJiaAddActivity.class);
			intent.putExtra("isgdlc", isFixed);
			startActivityForResult(intent, 0);
			break;
		case 1:
			intent = new Intent(context, ShiXiangAddActivity.class);
			intent.putExtra("isgdlc", isFixed);
			startActivityForResult(intent, 1);
			break;
		case 2:
			intent = new Intent(context, FenjiuShenQingFeiYongActivity.class);
			intent.putExtra("isgdlc", isFixed);
			startActivityForResult(intent, 2);
			break;
		case 3:
			intent = new Intent(context, ShenPingHuoKuanAddActivity.class);
			intent.putExtra("isgdlc", isFixed);
			startActivityForResult(intent, 3);
			break;
		case 5:
			intent = new Intent(context, JiaGeAddActivity.class);
			intent.putExtra("isgdlc", isFixed);
			startActivityForResult(intent, 5);
			break;
		case 6:
			intent = new Intent(context, EvectionAddActivity.class);
			intent.putExtra("isgdlc", isFixed);
			startActivityForResult(intent, 6);
			break;
		}
	}

	private void showAddMenu(View v) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.shenqing_popup_window_layout, null);
		Button smalltaxi = (Button) view.findViewById(R.id.btn_ziyou);
		Button blueline = (Button) view.findViewById(R.id.btn_guding);
		// The final true makes the popup focusable; the touch interceptor returns false, so
		// touches are handled by the popup as usual.
		final PopupWindow popupWindow = new PopupWindow(view,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return false;
			}
		});
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.route_map_viewpage_bg));
		smalltaxi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// smalltaxi (btn_ziyou) starts a free-flow application with isgdlc false, and
				// blueline (btn_guding) a fixed-flow one with true.
				startAddActivity(false);
				popupWindow.dismiss();
			}
		});
		blueline.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startAddActivity(true);
				popupWindow.dismiss();
			}
		});

		popupWindow.showAsDropDown(v);
	}

	@Override
	public void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent) {
		super.onActivityResult(paramInt1, paramInt2, paramIntent);
		// Only RESULT_OK results refresh the list; cancelled returns are ignored.
		if (paramInt2 != Activity.RESULT_OK)
			return;
		if (currentFragment == null)
			return;
		// Each cast must match the fragment created for the same type in initLogic; codes 0 and 1
		// both use ShenQingListFragment, built with arguments 1 and 0.
		switch (paramInt1) {
		case 2:
			((FeiYongFindFragment) currentFragment).onRefresh();
			break;
		case 0:
			((ShenQingListFragment) currentFragment).onRefresh();
			break;
		case 1:
			((ShenQingListFragment) currentFragment).onRefresh();
			break;
		case 3:
			((ShenQingHuoKuanFindFragment) currentFragment).onRefresh();
			break;
		case 5:
			((JiaGeFindFragment) currentFragment).onRefresh();
			break;
		case 6:
			((EvectionSearchFragment) currentFragment).onRefresh();
			break;
		default:
			break;
		}
	}

	@Override
	protected void initLogic() {
		type = getIntent().getIntExtra("type", 0);
		isImport = getIntent().getBooleanExtra("import", false);
		// Import mode hides the add button and passes "isImport" to the fragments; the type 6
		// fragment receives no arguments.
		if (isImport) {
			addButton.setVisibility(View.GONE);
		}
		switch (type) {
		case 0:
			titleView.setText("请假申请");
			currentFragment = ShenQingListFragment.newInstance(1, isImport);
			break;
		case 1:
			titleView.setText("事项申请");
			currentFragment = ShenQingListFragment.newInstance(0, isImport);
			break;
		case 2:
			titleView.setText("费用申请");
			currentFragment = new FeiYongFindFragment();
			Bundle bundle = new Bundle();
			bundle.putBoolean("isImport", isImport);
			currentFragment.setArguments(bundle);
			break;
		case 3:
			titleView.setText("货款申请");
			currentFragment = new ShenQingHuoKuanFindFragment();
			bundle = new Bundle();
			bundle.putBoolean("isImport", isImport);
			currentFragment.setArguments(bundle);
			break;
		case 5:
			titleView.setText("价格申请");
			currentFragment = new JiaGeFindFragment();
			bundle = new Bundle();
			bundle.putBoolean("isImport", isImport);
			currentFragment.setArguments(bundle);
			break;
		case 6:
			titleView.setText("出差申请");
			currentFragment = new EvectionSearchFragment();
			break;
		}

		// The fragment is added into R.id.ll_content only when the type was recognized.
		if (currentFragment != null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.ll_content, currentFragment).commit();
		}
	}

	@Override
	protected void loadData() {
		// Uses addButton as bound in initListeners; the click opens the add menu.
		addButton.setOnClickListener(this);
	}

	@Override
	protected void initListeners() {
		// These views are used by initLogic to set the title and by import mode to hide the
		// button.
		titleView = (TextView) findViewById(R.id.tv_title);
		addButton = (Button) findViewById(R.id.btn_add);
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.fenjiu_shenqing_show_list_layout);
	}
}
