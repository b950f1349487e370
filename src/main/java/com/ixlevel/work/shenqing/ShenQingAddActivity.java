/*
 * Menu for starting a new application. Each of the two rows opens its own form for a result. When
 * either form returns RESULT_OK, this screen passes RESULT_OK back to its caller and closes so the
 * caller can refresh its lists.
 */
package com.ixlevel.work.shenqing;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.jiuzhouxing.R;

/**
 * @description: 新增申请
 */
public class ShenQingAddActivity extends BaseActivity {

    private RelativeLayout qingJiaLayout;
    private RelativeLayout shiXiangLayout;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_qingjia:
                // Request code 0 marks the leave form and 1 the item form; onActivityResult
                // handles both the same way.
                startActivityForResult(new Intent(context, QingJiaAddActivity.class), 0);
                break;
            case R.id.rl_shixiang:
                startActivityForResult(new Intent(context, ShiXiangAddActivity.class), 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A form that returns any other result code leaves this menu open for another choice.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 0:
                // 告诉主界面刷新数据
                setResult(RESULT_OK);
                exitActivity();
                break;
            case 1:
                // 告诉主界面刷新数据
                setResult(RESULT_OK);
                exitActivity();
                break;
        }
    }

    @Override
    protected void loadData() {
        qingJiaLayout.setOnClickListener(this);
        shiXiangLayout.setOnClickListener(this);
    }

    @Override
    protected void initLogic() {

    }

    @Override
    protected void initListeners() {
        qingJiaLayout = (RelativeLayout)findViewById(R.id.rl_qingjia);
        shiXiangLayout = (RelativeLayout)findViewById(R.id.rl_shixiang);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.shenqing_add_layout);
    }
}
