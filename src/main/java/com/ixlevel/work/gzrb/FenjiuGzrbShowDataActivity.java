/*
 * Shows one breakdown of a report passed in the intent: the type extra chooses the title and which
 * detail list feeds a GzrbDetailAdapter. Type 0 shows the visit-duration details. Types 1, 2 and 3
 * all show productDetail, and the adapter is constructed with the same type number.
 */
package com.ixlevel.work.gzrb;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.work.gzrb.adapter.GzrbDetailAdapter;
import com.ixlevel.work.gzrb.domain.FenjiuGzrbVo;

import java.util.List;

public class FenjiuGzrbShowDataActivity extends BaseActivity {
    private TextView titleView;
    private ListView listView;

    private FenjiuGzrbVo data;
    private GzrbDetailAdapter detailAdapter;

    /**
     * Defaults to 0 when the intent has no type extra, which selects the visit-duration view.
     */
    private int type = 0;

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initLogic() {
        type = getIntent().getIntExtra("type", 0);
        data = (FenjiuGzrbVo) getIntent().getSerializableExtra("data");
        // Without data the screen shows a toast and closes through exitActivity.
        if (data == null) {
            ToastUtils.showToast(getApplicationContext(), "对象未找到！");
            exitActivity();
            return;
        }
        FenjiuGzrbVo.Report report = data.getReport();
        // A missing report only shows a toast; the activity stays open with no adapter, because
        // the return skips setAdapter.
        if (report == null) {
            ToastUtils.showToast(getApplicationContext(), "对象未找到！");
            return;
        }
        switch (type) {
            case 0:
                titleView.setText("客户拜访时长");
                List<FenjiuGzrbVo.VisitDurationDetail> visitDurationDetail = report.visitDurationDetail;
                detailAdapter = new GzrbDetailAdapter(context, 0);
                detailAdapter.setVisitDurationDetails(visitDurationDetail);
                break;
            case 1:
                titleView.setText("客户总进货量");
                // Types 1 to 3 read the same productDetail list; only the adapter's mode argument
                // tells them apart.
                List<FenjiuGzrbVo.ProductDetail> productDetail = report.productDetail;
                detailAdapter = new GzrbDetailAdapter(context, 1);
                detailAdapter.setProductDetails(productDetail);
                break;
            case 2:
                titleView.setText("客户总销售量");
                List<FenjiuGzrbVo.ProductDetail> productDetail2 = report.productDetail;
                detailAdapter = new GzrbDetailAdapter(context, 2);
                detailAdapter.setProductDetails(productDetail2);
                break;
            case 3:
                titleView.setText("客户总库存量");
                List<FenjiuGzrbVo.ProductDetail> productDetail3 = report.productDetail;
                detailAdapter = new GzrbDetailAdapter(context, 3);
                detailAdapter.setProductDetails(productDetail3);
                break;
        }
        // For a type outside 0 to 3 no case matches, so detailAdapter remains unset and the list
        // shows nothing.
        listView.setAdapter(detailAdapter);
    }

    @Override
    protected void initListeners() {
        titleView = (TextView) findViewById(R.id.tv_title);
        listView = (ListView) findViewById(R.id.listview);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initViews() {
        setContentView(R.layout.fenjiu_gzrb_show_data_activity);
    }
}
