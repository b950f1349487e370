/*
 * Collects competitor entries for a visit, or shows those of a saved visit. jpList holds the
 * entries, and rows mirrors it as display strings for the ArrayAdapter; showList rebuilds rows
 * after every change. A competitor is picked in JPSearchProductActivity, parked as the tag of
 * jpNameView by onActivityResult, and moved into jpList with the typed note by addSelected. Submit
 * stores the whole list as JSON through KhbfConfigUtils and returns RESULT_OK. In show mode the
 * add area and submit button are hidden, and the list comes from a request for the visit by
 * khbfId.
 */
package com.ixlevel.work.khbf;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.DataCallback;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.work.khbf.domain.FenjiuBfjlShowItemVo;
import com.ixlevel.work.khbf.domain.KHBFjpVo;
import com.ixlevel.work.khbf.parser.KhbfItemParser;
import com.ixlevel.work.khbf.utils.KhbfConfigUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 拜访中的竞品情况：通过 JPSearchProductActivity 逐个选择竞品并填写其情况，保存到拜访草稿
 * （KHBFjpVo 列表的 JSON），返回 RESULT_OK。isShow 时按 khbfId 取拜访记录详情，只显示其中的竞品情况。
 */
public class KHBFJPSBaddActivity extends BaseActivity {
    private TextView titleView;
    private ListView listView;
    private LinearLayout addLayout;
    private LinearLayout selectLayout;
    private TextView jpNameView;
    private EditText hdnrEdit;
    private TextView addView;
    private Button submitButton;
    /**
     * 已添加的竞品
     */
    private List<KHBFjpVo> jpList = new ArrayList<>();
    /**
     * Display strings backing the adapter, one per jpList entry in the same order. They are filled
     * only by showList.
     */
    private List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void initViews() {
        setContentView(R.layout.khbf_jpsb_add_layout);
    }

    @Override
    protected void initListeners() {
        titleView = (TextView) findViewById(R.id.tv_title);
        listView = (ListView) findViewById(R.id.listview);
        addLayout = (LinearLayout) findViewById(R.id.ll_add);
        selectLayout = (LinearLayout) findViewById(R.id.ll_select_spmc);
        jpNameView = (TextView) findViewById(R.id.tv_spmc);
        hdnrEdit = (EditText) findViewById(R.id.et_hdnr);
        addView = (TextView) findViewById(R.id.tv_addpro);
        submitButton = (Button) findViewById(R.id.btn_submit);
    }

    @Override
    protected void loadData() {
        selectLayout.setOnClickListener(this);
        addView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // The adapter is created here, and initLogic calls showList, which needs it, so loadData
        // must run before initLogic.
        adapter = new ArrayAdapter<>(context, R.layout.khbf_jpqk_item, R.id.tv_name, rows);
        listView.setAdapter(adapter);
    }

    @Override
    protected void initLogic() {
        titleView.setText("竞品情况");
        // Show mode skips the draft entirely, so viewing a record never mixes in or overwrites
        // unsaved entries.
        if (getIntent().getBooleanExtra("isShow", false)) {
            addLayout.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
            loadKhbfJpqk(getIntent().getStringExtra("khbfId"));
            return;
        }
        // 已经保存过的，接着填写
        String json = KhbfConfigUtils.getJpqk(getApplicationContext());
        if (!TextUtils.isEmpty(json)) {
            List<KHBFjpVo> saved = new Gson().fromJson(json, new TypeToken<List<KHBFjpVo>>() {
            }.getType());
            if (saved != null) {
                jpList.addAll(saved);
            }
        }
        showList();
    }

    /**
     * 取拜访记录详情中的竞品情况
     */
    private void loadKhbfJpqk(String khbfId) {
        RequestParams params = new RequestParams();
        // The request sends the login name and the visit id.
        params.put("login", BaseApplication.getInstance().getLoginName());
        params.put("khbfId", khbfId);
        RequestVo requestVo = new RequestVo(getString(R.string.get_fenjiu_khbf_item_by_id), params,
                new KhbfItemParser());
        requestData(requestVo, new DataCallback<FenjiuBfjlShowItemVo>() {
            @Override
            public void processData(FenjiuBfjlShowItemVo vo, int resultCode) {
                switch (resultCode) {
                    // Codes 1 and -3 are both handled as data. A missing vo or list still redraws
                    // the list, which then stays empty. Code -4 shows the not-registered message,
                    // and every other code a general failure.
                    case 1:
                    case -3:
                        if (vo != null && vo.getJpqk() != null) {
                            jpList.addAll(vo.getJpqk());
                        }
                        showList();
                        break;
                    case -4:
                        ToastUtils.show(getApplicationContext(), "您的手机未注册！");
                        break;
                    default:
                        ToastUtils.show(getApplicationContext(), "获取数据失败！");
                        break;
                }
                // The progress dialog is dismissed for every result code.
                dismissProgressDialog();
            }
        }, true, "正在加载数据...");
    }

    private void showList() {
        rows.clear();
        for (KHBFjpVo vo : jpList) {
            // Each row reads name：note, and a null note shows as nothing. For example, name A with
            // no note gives A：.
            rows.add(vo.getJpName() + "：" + (vo.getHdnr() == null ? "" : vo.getHdnr()));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 把已选择、已填写情况的竞品加入列表；没有选择竞品时返回 false
     */
    private boolean addSelected() {
        // The tag carries the competitor picked in onActivityResult. Null means nothing is
        // pending.
        Object tag = jpNameView.getTag();
        if (tag == null) {
            return false;
        }
        KHBFjpVo vo = (KHBFjpVo) tag;
        vo.setHdnr(hdnrEdit.getText().toString().trim());
        jpList.add(vo);
        // Clearing the tag and the fields stops the same pick from being added twice and resets
        // the form for the next one.
        jpNameView.setTag(null);
        jpNameView.setText("请选择竞品");
        hdnrEdit.setText("");
        showList();
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_select_spmc:
                // The ids of entries already added are passed to the search screen as the string
                // array extra data, with request code 0.
                String[] ids = new String[jpList.size()];
                for (int i = 0; i < jpList.size(); i++) {
                    ids[i] = jpList.get(i).getJpId();
                }
                startActivityForResult(new Intent(context, JPSearchProductActivity.class).putExtra("data", ids), 0);
                break;
            case R.id.tv_addpro:
                if (!addSelected()) {
                    ToastUtils.show(getApplicationContext(), "请选择竞品后添加！");
                }
                break;
            case R.id.btn_submit:
                // 已选择还没有添加的竞品一起保存
                addSelected();
                // An empty list is refused, so this screen never saves an empty draft.
                if (jpList.isEmpty()) {
                    ToastUtils.show(getApplicationContext(), "请添加竞品后提交！");
                    return;
                }
                // The full list replaces the previous draft.
                KhbfConfigUtils.saveJpqk(getApplicationContext(), new Gson().toJson(jpList));
                ToastUtils.show(getApplicationContext(), "保存成功！");
                setResult(RESULT_OK);
                exitActivity();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 0 that carries data is used. A cancel leaves any earlier
        // pick in place.
        if (resultCode != RESULT_OK || requestCode != 0 || data == null) {
            return;
        }
        KHBFjpVo vo = (KHBFjpVo) data.getSerializableExtra("data");
        if (vo != null) {
            // A new pick replaces an earlier one that has not yet been added.
            jpNameView.setText(vo.getJpName());
            jpNameView.setTag(vo);
        }
    }
}
