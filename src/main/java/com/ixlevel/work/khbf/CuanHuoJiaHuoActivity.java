/*
 * Edits two yes/no answers, each with a note, and hands them back to the caller. initLogic reads
 * the incoming extras to decide which sections to show and to prefill the radio choices and notes.
 * The submit button packs the current state into a result Intent with RESULT_OK and closes the
 * screen. Nothing is saved locally, so the caller receives the data only through its activity
 * result.
 */
package com.ixlevel.work.khbf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.jiuzhouxing.R;

/**
 * 拜访中的窜货、假货情况：有无窜货和说明、有无假货和说明。loadCh、loadJh 决定显示哪一项，
 * hasCh、chContent、hasJh、jhContent 为已填写的内容；确定后以同样的名称返回（RESULT_OK）。
 */
public class CuanHuoJiaHuoActivity extends BaseActivity {
    private TextView titleView;
    private LinearLayout chLayout;
    private RadioGroup chGroup;
    private EditText chBzEdit;
    private LinearLayout jhLayout;
    private RadioGroup jhGroup;
    private EditText jhBzEdit;
    private Button submitButton;

    @Override
    protected void initViews() {
        setContentView(R.layout.khbf_cuanhuo_jiahuo_layout);
    }

    @Override
    protected void initListeners() {
        // Views are looked up here rather than in initViews. loadData and initLogic use these
        // fields, so this must run before them.
        titleView = (TextView) findViewById(R.id.tv_title);
        chLayout = (LinearLayout) findViewById(R.id.ll_ch);
        chGroup = (RadioGroup) findViewById(R.id.rg_ch);
        chBzEdit = (EditText) findViewById(R.id.et_chbz);
        jhLayout = (LinearLayout) findViewById(R.id.ll_jh);
        jhGroup = (RadioGroup) findViewById(R.id.rg_jh);
        jhBzEdit = (EditText) findViewById(R.id.et_jhbz);
        submitButton = (Button) findViewById(R.id.btn_submit);
    }

    @Override
    protected void loadData() {
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void initLogic() {
        titleView.setText("窜货假货情况");
        Intent intent = getIntent();
        chLayout.setVisibility(intent.getBooleanExtra("loadCh", false) ? View.VISIBLE : View.GONE);
        jhLayout.setVisibility(intent.getBooleanExtra("loadJh", false) ? View.VISIBLE : View.GONE);
        // With no extras, both groups default to the no option and both sections stay hidden.
        chGroup.check(intent.getBooleanExtra("hasCh", false) ? R.id.rb_ych : R.id.rb_wch);
        jhGroup.check(intent.getBooleanExtra("hasJh", false) ? R.id.rb_yjh : R.id.rb_wjh);
        chBzEdit.setText(intent.getStringExtra("chContent"));
        jhBzEdit.setText(intent.getStringExtra("jhContent"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                Intent data = new Intent();
                // All four values are returned even for a hidden section, carrying that section's
                // prefilled or default state. Notes are trimmed.
                data.putExtra("hasCh", chGroup.getCheckedRadioButtonId() == R.id.rb_ych);
                data.putExtra("chContent", chBzEdit.getText().toString().trim());
                data.putExtra("hasJh", jhGroup.getCheckedRadioButtonId() == R.id.rb_yjh);
                data.putExtra("jhContent", jhBzEdit.getText().toString().trim());
                setResult(RESULT_OK, data);
                exitActivity();
                break;
            default:
                break;
        }
    }
}
