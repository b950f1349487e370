/*
 * Edits or shows the promotion data of a visit. In edit mode it reloads a draft JSON map from
 * KhbfConfigUtils. Submit then writes the current form back as a new map, replacing the previous
 * draft, and returns RESULT_OK. In show mode the fields are filled from the intent extras, every
 * input is disabled and the submit button is hidden, so nothing is written.
 */
package com.ixlevel.work.khbf;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlevel.base.BaseActivity;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.work.khbf.utils.KhbfConfigUtils;

import java.util.HashMap;

/**
 * 拜访中的促销活动：有无活动、活动方案编号、活动金额、备注。保存到拜访草稿（随拜访提交的字段
 * hasHuoDong、hdfabh、huoDongMoney、huoDongBz），返回 RESULT_OK。
 * isShow 时只显示拜访记录中的活动（hdfabh、hdfabz、hdje）。
 */
public class KHBFCYHDaddActivity extends BaseActivity {
    private TextView titleView;
    private RadioGroup hdGroup;
    private EditText hdfabhEdit;
    private EditText hdjeEdit;
    private EditText hdbzEdit;
    private Button submitButton;

    @Override
    protected void initViews() {
        setContentView(R.layout.khbf_cyhd_add_layout);
    }

    @Override
    protected void initListeners() {
        titleView = (TextView) findViewById(R.id.tv_title);
        hdGroup = (RadioGroup) findViewById(R.id.rg_hd);
        hdfabhEdit = (EditText) findViewById(R.id.et_hdfabh);
        hdjeEdit = (EditText) findViewById(R.id.et_hdje);
        hdbzEdit = (EditText) findViewById(R.id.et_hdbz);
        submitButton = (Button) findViewById(R.id.btn_submit);
    }

    @Override
    protected void loadData() {
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void initLogic() {
        titleView.setText("促销活动");
        // Show mode returns early, so the draft is neither read nor overwritten. Its extras use
        // the keys hdfabh, hdfabz and hdje: hdfabz fills the note field and hdje the amount field,
        // unlike the draft keys.
        if (getIntent().getBooleanExtra("isShow", false)) {
            // 拜访记录中只有有活动时才会打开
            hdGroup.check(R.id.rb_yhd);
            hdfabhEdit.setText(getIntent().getStringExtra("hdfabh"));
            hdbzEdit.setText(getIntent().getStringExtra("hdfabz"));
            hdjeEdit.setText(getIntent().getStringExtra("hdje"));
            for (int i = 0; i < hdGroup.getChildCount(); i++) {
                // Each child of the group is disabled one by one, so none of the options can be
                // picked.
                hdGroup.getChildAt(i).setEnabled(false);
            }
            hdfabhEdit.setEnabled(false);
            hdbzEdit.setEnabled(false);
            hdjeEdit.setEnabled(false);
            submitButton.setVisibility(View.GONE);
            return;
        }
        // Starts from no promotion, so a missing or empty draft leaves that choice and empty
        // fields.
        hdGroup.check(R.id.rb_whd);
        // 已经保存过的，接着填写
        String json = KhbfConfigUtils.getCyhd(getApplicationContext());
        if (!TextUtils.isEmpty(json)) {
            HashMap<String, String> map = new Gson().fromJson(json, new TypeToken<HashMap<String, String>>() {
            }.getType());
            if (map != null) {
                // Only the string 1 counts as yes. Any other value, including a missing key,
                // selects no.
                hdGroup.check("1".equals(map.get("hasHuoDong")) ? R.id.rb_yhd : R.id.rb_whd);
                hdfabhEdit.setText(map.get("hdfabh"));
                hdjeEdit.setText(map.get("huoDongMoney"));
                hdbzEdit.setText(map.get("huoDongBz"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                HashMap<String, String> map = new HashMap<>();
                // Stored as the strings 1 or 0, with trimmed texts. The texts are saved even when
                // no promotion is chosen.
                map.put("hasHuoDong", hdGroup.getCheckedRadioButtonId() == R.id.rb_yhd ? "1" : "0");
                map.put("hdfabh", hdfabhEdit.getText().toString().trim());
                map.put("huoDongMoney", hdjeEdit.getText().toString().trim());
                map.put("huoDongBz", hdbzEdit.getText().toString().trim());
                // Replaces the previous draft as a whole.
                KhbfConfigUtils.saveCyhd(getApplicationContext(), new Gson().toJson(map));
                ToastUtils.show(getApplicationContext(), "保存成功！");
                setResult(RESULT_OK);
                exitActivity();
                break;
            default:
                break;
        }
    }
}
