/*
 * Shows a report's summary text and its summary attachments as an image grid, reading the report
 * from the intent's data extra. Each attachment is converted into an ImageVo, and an
 * ImageGridAdapter is then built from the resulting list.
 */
package com.ixlevel.work.gzrb;

import android.view.View;
import android.widget.TextView;

import com.ixlevel.adapter.ImageGridAdapter;
import com.ixlevel.base.BaseActivity;
import com.ixlevel.domain.ImageVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.widget.ExpandGridView;
import com.ixlevel.work.gzrb.domain.FenjiuGzrbVo;

import java.util.ArrayList;
import java.util.List;

public class FenjiuGzrbShowDataBcsmActivity extends BaseActivity {
    private TextView contentView;
    private ExpandGridView imageGrid;

    private FenjiuGzrbVo data;

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initLogic() {
        data = (FenjiuGzrbVo) getIntent().getSerializableExtra("data");
        // Unlike the detail screen, a missing data object only shows a toast and leaves this
        // activity open with empty views.
        if (data == null) {
            ToastUtils.showToast(getApplicationContext(), "对象未找到！");
            return;
        }
        FenjiuGzrbVo.Report report = data.getReport();
        if (report == null) {
            ToastUtils.showToast(getApplicationContext(), "对象未找到！");
            return;
        }
        // A null summary displays as empty text.
        contentView.setText(report.summary == null ? "" : report.summary);
        List<FenjiuGzrbVo.Attach> summaryAttach = report.summaryAttach;
        List<ImageVo> imageVoList = new ArrayList<ImageVo>();
        // A null attachment list yields an empty grid rather than no adapter.
        if (summaryAttach != null) {
            for (FenjiuGzrbVo.Attach attach : summaryAttach) {
                ImageVo imageVo = new ImageVo();
                // The attachment's url, thumb and id are copied into imgPath, slt and pid
                // respectively.
                imageVo.setImgPath(attach.url);
                imageVo.setSlt(attach.thumb);
                imageVo.setPid(attach.id);
                imageVoList.add(imageVo);
            }
        }
        ImageGridAdapter adapter = new ImageGridAdapter(context, imageVoList);
        imageGrid.setAdapter(adapter);
    }

    @Override
    protected void initListeners() {
        contentView = (TextView) findViewById(R.id.tv_content);
        imageGrid = (ExpandGridView) findViewById(R.id.egv_jh_img);
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.fenjiu_gzrb_show_data_bcsm_layout);
    }
}
