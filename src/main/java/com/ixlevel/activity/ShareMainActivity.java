/*
 * Lets the user recommend the app by sending a plain-text message through any app that handles
 * ACTION_SEND. The button is wired in initListeners, and onClick builds the share intent.
 */
package com.ixlevel.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.jiuzhouxing.R;

/**
 * 共享：把本应用推荐给同事（短信或其他分享方式）。
 */
public class ShareMainActivity extends BaseActivity {

	private Button shareButton;

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_share_main);
	}

	@Override
	protected void initListeners() {
		shareButton = (Button) findViewById(R.id.btn_share_app);
		shareButton.setOnClickListener(this);
	}

	@Override
	protected void loadData() {
	}

	@Override
	protected void initLogic() {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_share_app) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			// The im_share_text string is formatted with the app name as its argument.
			intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.im_share_text, getString(R.string.app_name)));
			// A chooser is shown each time, so the user picks the sharing app instead of relying
			// on a remembered default.
			startActivity(Intent.createChooser(intent, "推荐给同事"));
		}
	}
}
