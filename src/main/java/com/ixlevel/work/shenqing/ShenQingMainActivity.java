/*
 * Hosts two application lists in a ViewPager, with a tab button for each and a button to create a
 * new application. Page 0 is the list built by newInstance(0) and page 1 the one built by
 * newInstance(1). The tab buttons jump to those pages, and the page listener keeps exactly one tab
 * selected. When the create screen returns RESULT_OK, both fragments refresh so the new entry
 * appears whichever tab is open.
 */
package com.ixlevel.work.shenqing;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.chat.adapter.FragmentViewPagerAdapter;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.shenqing.fragment.ShenQingListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 申请主界面
 */
public class ShenQingMainActivity extends BaseActivity {

    private Button submitButton;
    private Button leaveButton;
    private Button itemButton;
    private ViewPager viewPager;
    private List<Fragment> fragments;
    private ShenQingListFragment qingJiaListFragment;
    private ShenQingListFragment shiXiangListFragment;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                startActivityForResult(new Intent(context, ShenQingAddActivity.class), 0);
                break;
            case R.id.btn_qingjia:
                // The leave button goes to page 1 and the item button to page 0, matching the
                // order in which fragments are added in initLogic.
                viewPager.setCurrentItem(1);
                break;
            case R.id.btn_shixiang:
                viewPager.setCurrentItem(0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 0) {
            // Both lists are refreshed because the create screen's result carries no data saying
            // which kind was added.
            qingJiaListFragment.onRefresh();
            shiXiangListFragment.onRefresh();
        }
    }

    @Override
    protected void loadData() {
        submitButton.setOnClickListener(this);
        leaveButton.setOnClickListener(this);
        itemButton.setOnClickListener(this);
        // setOnPageChangeListener is the older single-listener API, so it replaces any listener
        // set before.
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    @Override
    protected void initLogic() {
        fragments = new ArrayList<>();
        qingJiaListFragment = ShenQingListFragment.newInstance(1);
        shiXiangListFragment = ShenQingListFragment.newInstance(0);
        // The order of adding defines the page indexes: the item list is page 0 and the leave list
        // page 1, even though the leave list is created first.
        fragments.add(shiXiangListFragment);
        fragments.add(qingJiaListFragment);
        viewPager.setAdapter(new FragmentViewPagerAdapter(getSupportFragmentManager(), fragments));
        // ViewPager raises a limit below 1 to its default of 1, so the neighbouring page is still
        // kept alive.
        viewPager.setOffscreenPageLimit(0);
        viewPager.setCurrentItem(0);
        // Page 0 is shown first, so its tab starts selected here; the listener only reacts to
        // later page changes.
        itemButton.setSelected(true);
    }

    @Override
    protected void initListeners() {
        submitButton = (Button) findViewById(R.id.btn_submit);
        leaveButton = (Button) findViewById(R.id.btn_qingjia);
        itemButton = (Button) findViewById(R.id.btn_shixiang);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.shen_qing_main_layout);
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int arg0) {
            // Only pages 0 and 1 exist; any other index would leave both tabs as they were.
            switch (arg0) {
                case 0:
                    leaveButton.setSelected(false);
                    itemButton.setSelected(true);
                    break;
                case 1:
                    leaveButton.setSelected(true);
                    itemButton.setSelected(false);
                    break;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }
}
