/*
 * Builds a form screen whose work-plan section is filled from the server. initLogic posts the
 * logged-in user's login name, and for each object in the returned JSON array it inflates a row,
 * labels it with the object's name and appends it to gzjhContainer. The names and contentEdits
 * arrays are filled in parallel, so index i of each refers to the same row. initListeners looks up
 * the views from the layout that initViews sets, and loadData then attaches this activity as their
 * click listener.
 */
package com.ixlevel.work.gzrb;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.NetworkUtils;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.widget.ExpandGridView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

@Deprecated
public class FenjiuGzrbAddActivity extends BaseActivity {
    private TextView titleView;
    private Button sendButton;
    private TextView bfzsView;
    private TextView bfzscView;
    private TextView cyhdblView;
    private RelativeLayout khbfLayout;
    private RelativeLayout jhlLayout;
    private RelativeLayout xslLayout;
    private RelativeLayout kclLayout;
    private EditText todayConclusionEdit;
    private TextView zjPzButton;
    private ExpandGridView zjImageGrid;
    private LinearLayout gzjhContainer;
    private TextView jhPzButton;
    private ExpandGridView jhImageGrid;
    private TextView dateText;

    /**
     * Row labels from the server, parallel to contentEdits; null until the first successful
     * response arrives.
     */
    private String[] names;

    /**
     * Input fields of the inflated rows, one per server entry, in the same order as names.
     */
    private EditText[] contentEdits;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                return;
        }
    }

    @Override
    protected void initLogic() {
        // The only request parameter is the current login name, taken from the application
        // singleton.
        RequestParams params = new RequestParams();
        params.put("login", BaseApplication.getInstance().getLoginName());
        NetworkUtils.getHttpClient().post("http://www.server.example/oa" + getString(R.string.get_gzrb_jh_sj), params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showProgressDialog("正在加载数据...");
                    }

                    @Override
                    public void onSuccess(int code, Header[] headers, byte[] responseBody) {
                        try {
                            String result = new String(responseBody, "UTF-8");
                            // An empty body is treated as no data: no rows are added and the
                            // container stays as laid out.
                            if (TextUtils.isEmpty(result)) return;
                            JSONArray jsonArray = new JSONArray(result);
                            // Both arrays are sized from the first response only, and later
                            // responses reuse them; for a response of three entries each array
                            // gets length 3 and slots 0 to 2 are filled below.
                            if (names == null) names = new String[jsonArray.length()];
                            if (contentEdits == null) contentEdits = new EditText[jsonArray.length()];
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each element must be a JSON object with a name key; otherwise
                                // the exception is caught below, leaving any rows already added in
                                // place.
                                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                                String string = jsonObject.getString("name");
                                names[i] = string;
                                // Inflated without a parent, so the row joins the screen only
                                // through the addView call below.
                                View view = getLayoutInflater().inflate(R.layout.gzrb_add_zj_view_layout, null);
                                // This local titleView shadows the field of the same name; it
                                // labels the row, not the screen title.
                                TextView titleView = (TextView) view.findViewById(R.id.tv_date);
                                titleView.setText(string);
                                EditText contentEdit = (EditText) view.findViewById(R.id.et_content);
                                contentEdits[i] = contentEdit;
                                gzjhContainer.addView(view);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // Failure shows a toast with the HTTP status code appended; no rows are
                        // created and names stays null.
                        ToastUtils.showToast(getApplicationContext(), "获取数据失败..." + statusCode);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // Runs after both success and failure, so the progress dialog opened in
                        // onStart is always closed.
                        dismissProgressDialog();
                    }

                });
    }

    @Override
    protected void loadData() {
        // Every clickable view routes to onClick; these fields must already be assigned by
        // initListeners, or these calls throw a NullPointerException.
        sendButton.setOnClickListener(this);
        khbfLayout.setOnClickListener(this);
        jhlLayout.setOnClickListener(this);
        xslLayout.setOnClickListener(this);
        kclLayout.setOnClickListener(this);
        zjPzButton.setOnClickListener(this);
        jhPzButton.setOnClickListener(this);
        dateText.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {
        // These lookups succeed only once initViews has set fenjiu_add_gzrb_layout as the content
        // view.
        titleView = (TextView) findViewById(R.id.tv_title);
        sendButton = (Button) findViewById(R.id.btn_send);
        bfzsView = (TextView) findViewById(R.id.tv_bfzs);
        bfzscView = (TextView) findViewById(R.id.tv_bfzsc);
        cyhdblView = (TextView) findViewById(R.id.tv_cyhdbl);
        khbfLayout = (RelativeLayout) findViewById(R.id.rl_khbf);
        jhlLayout = (RelativeLayout) findViewById(R.id.rl_jhl);
        xslLayout = (RelativeLayout) findViewById(R.id.rl_xsl);
        kclLayout = (RelativeLayout) findViewById(R.id.rl_kcl);
        todayConclusionEdit = (EditText) findViewById(R.id.et_today_conclusion);
        zjPzButton = (TextView) findViewById(R.id.btn_zj_pz);
        zjImageGrid = (ExpandGridView) findViewById(R.id.egv_zj_img);
        gzjhContainer = (LinearLayout) findViewById(R.id.ll_gzjh);
        jhPzButton = (TextView) findViewById(R.id.btn_jh_pz);
        jhImageGrid = (ExpandGridView) findViewById(R.id.egv_jh_img);
        dateText = (TextView) findViewById(R.id.tv_date);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.fenjiu_add_gzrb_layout);
    }

}
