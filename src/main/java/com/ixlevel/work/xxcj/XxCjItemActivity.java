/*
 * Only initLogic fills the screen, and it needs initListeners to have run first because it writes
 * into the views found there. With no "data" extra it shows a toast and leaves. Each image path
 * becomes its own full-width ImageView, loaded by ImageLoader.
 */
package com.ixlevel.work.xxcj;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlevel.base.BaseActivity;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.utils.ToastUtils;
import com.ixlevel.work.xxcj.domain.XxCjVo;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 一条信息采集记录的详情：类型、时间、地点、内容和照片；从下属工作打开时（xsgz）还显示采集人
 */
public class XxCjItemActivity extends BaseActivity {

	private TextView userText, typeText, timeText, addressText, contentText;
	private LinearLayout imageLayout;

	@Override
	protected void initViews() {
		setContentView(R.layout.xxcj_item_layout);
	}

	@Override
	protected void initListeners() {
		userText = (TextView) findViewById(R.id.tv_name);
		typeText = (TextView) findViewById(R.id.tv_title);
		timeText = (TextView) findViewById(R.id.tv_time);
		addressText = (TextView) findViewById(R.id.tv_address);
		contentText = (TextView) findViewById(R.id.tv_msg);
		imageLayout = (LinearLayout) findViewById(R.id.ll_images);
	}

	@Override
	protected void loadData() {
	}

	@Override
	protected void initLogic() {
		XxCjVo item = (XxCjVo) getIntent().getSerializableExtra("data");
		if (item == null) {
			ToastUtils.showMessage(getApplicationContext(), "对象未找到！");
			exitActivity();
			return;
		}
		// The flag defaults to false, so the collector line stays hidden unless the opener sets
		// it.
		if (getIntent().getBooleanExtra("xsgz", false)) {
			userText.setText(item.getUserName() + "  " + item.getDept());
		} else {
			userText.setVisibility(View.GONE);
		}
		typeText.setText(item.getTypeName());
		timeText.setText(item.getTime());
		addressText.setText(item.getAddress());
		contentText.setText(item.getContent());
		// Images are appended in list order; with setAdjustViewBounds and WRAP_CONTENT, each
		// height follows the image's aspect ratio.
		if (item.getImages() != null) {
			for (String path : item.getImages()) {
				ImageView image = new ImageView(context);
				image.setAdjustViewBounds(true);
				imageLayout.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				// The path is appended directly to a fixed base, so a path such as "/files/a.jpg"
				// must bring its own leading slash.
				ImageLoader.getInstance().displayImage("http://www.oa-server.example/oa" + path, image);
			}
		}
	}

	@Override
	public void onClick(View v) {
	}
}
