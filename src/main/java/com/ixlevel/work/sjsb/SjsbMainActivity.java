/*
 * Host screen for reports: a ViewPager holding a single SjsbFragment created with argument 0, plus
 * an add button that opens SjsbAddActivity. initListeners binds the views and loadData attaches
 * click handlers to all three buttons. onClick acts only on btn_add, so the other two buttons
 * reach the default branch and do nothing.
 */
package com.ixlevel.work.sjsb;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.chat.adapter.FragmentViewPagerAdapter;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.sjsb.fragment.SjsbFragment;

import java.util.ArrayList;
import java.util.List;

public class SjsbMainActivity extends BaseActivity {

    private Button addButton;

    private LinearLayout viewPagerContainer;

    private Button sentToMeButton;

    private Button mySentButton;

    private ViewPager viewPager;

    private List<Fragment> fragments;

    private Fragment currentFragment;

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        switch (vId) {
            case R.id.btn_add:
                // Because the add screen is opened with startActivity, the RESULT_OK it sets is
                // never delivered back here.
                startActivity(new Intent(context, SjsbAddActivity.class));
                break;
            case R.id.btn_send_to_me:
            case R.id.btn_me_send:
                ((SjsbFragment) currentFragment).setType(vId == R.id.btn_send_to_me ? 0 : 1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initLogic() {
        fragments = new ArrayList<>();

        // This fragment is the pager's only page and is also kept as currentFragment.
        currentFragment = SjsbFragment.newInstance(0);
        fragments.add(currentFragment);
        FragmentViewPagerAdapter mAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(mAdapter);
    }

    @Override
    protected void loadData() {
        // The click handlers are attached after initListeners has bound the buttons.
        addButton.setOnClickListener(this);
        sentToMeButton.setOnClickListener(this);
        mySentButton.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        addButton = (Button) findViewById(R.id.btn_add);
        viewPagerContainer = (LinearLayout) findViewById(R.id.ll_viewpager);
        sentToMeButton = (Button) findViewById(R.id.btn_send_to_me);
        mySentButton = (Button) findViewById(R.id.btn_me_send);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.sjsb_main_layout);
    }
}
