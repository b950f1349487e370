/*
 * Shows the sign-in records for one ChuChaiListVo.DataBean passed as the "data" extra. initLogic
 * posts a cc_getPhoto request with the login name and ccsqId. ChuChaiQianDaoParser turns the
 * response into ChuChaiQianDaoVo items, and the callback fills the list view through
 * ChuChaiRecordAdapter. listView is bound by findViews from initListeners, and the callback relies
 * on it being set by the time data arrives.
 */
package com.ixlevel.work.shenqing;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.base.BaseApplication;
import com.ixlevel.base.DataCallback;
import com.ixlevel.domain.RequestVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.work.shenqing.adapter.ChuChaiRecordAdapter;
import com.ixlevel.work.shenqing.domain.ChuChaiListVo;
import com.ixlevel.work.shenqing.domain.ChuChaiQianDaoVo;
import com.ixlevel.work.shenqing.parser.ChuChaiQianDaoParser;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class ChuChaiQianDaoListActivity extends BaseActivity {
    private RelativeLayout titleLayout;
    private TextView titleTv;
    private ListView listView;

    private ChuChaiListVo.DataBean dataBean;
    private ChuChaiRecordAdapter adapter;

    private void findViews() {
        titleLayout = (RelativeLayout) findViewById(R.id.title);
        titleTv = (TextView) findViewById(R.id.title_tv);
        listView = (ListView) findViewById(R.id.listview);
    }

    @Override
    protected void initLogic() {
        dataBean = (ChuChaiListVo.DataBean) getIntent().getSerializableExtra("data");
        // Without the record there is no ccsqId to query, so the screen shows a toast and finishes
        // before any request is made.
        if (dataBean == null) {
            ToastUtils.show(getApplicationContext(), "对象未找到！");
            finish();
            return;
        }

        // The request uses the same ccsqId and login name as the upload screen, but with the
        // cc_getPhoto action.
        RequestParams params = new RequestParams();
        params.put("action", "cc_getPhoto");
        params.put("msid", BaseApplication.getInstance().getLoginName());
        params.put("ccsqId", dataBean.getCcsqId());

        requestData(new RequestVo("/Platform/Mobile/Application_Approval.ashx", params, ChuChaiQianDaoParser.create()), new DataCallback() {
            @Override
            public void processData(Object object, int flag) {
                // The object is cast unchecked to the list type the parser produces.
                List<ChuChaiQianDaoVo> list = (List<ChuChaiQianDaoVo>) object;
                handleResult(list, flag);
            }

            public void handleResult(List<ChuChaiQianDaoVo> list, int code) {
                // Flags 1 and -3 both show the list when one was parsed, and -2 and -4 show an
                // error toast. Every branch, including unknown flags, closes the progress dialog
                // opened with the request.
                switch (code) {
                    case 1:
                    case -3:
                        if (list != null) {
                            adapter = new ChuChaiRecordAdapter(list, context);
                            listView.setAdapter(adapter);
                        }
                        dismissProgressDialog();
                        break;
                    case -2:
                        ToastUtils.show(getApplicationContext(), "获取数据失败！");
                        dismissProgressDialog();
                        break;
                    case -4:
                        ToastUtils.show(getApplicationContext(), "您的手机未注册！请注册后使用！");
                        dismissProgressDialog();
                        break;
                    default:
                        dismissProgressDialog();
                        break;
                }
            }
        }, true, "正在加载数据...");
    }

    /**
     * Clicks are ignored; this screen sets no click listener.
     */
    @Override
    public void onClick(View v) {

    }


    @Override
    protected void initViews() {
        setContentView(R.layout.chuchai_qiandao_list_layout);
    }

    /**
     * Loading happens in initLogic, so this hook is empty.
     */
    @Override
    protected void loadData() {

    }

    @Override
    protected void initListeners() {
        findViews();
    }

}
