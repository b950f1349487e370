/*
 * Check-ins of one business trip: each row shows the time, the place, the coordinates and the
 * photos, loaded from their server paths.
 */
package com.ixlevel.work.shenqing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.shenqing.domain.ChuChaiQianDaoVo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ChuChaiRecordAdapter extends BaseAdapter {
	private List<ChuChaiQianDaoVo> records;
	private Context context;
	private LayoutInflater inflater;

	public ChuChaiRecordAdapter(List<ChuChaiQianDaoVo> records, Context context) {
		// A null list becomes an empty one, so getCount returns 0 instead of throwing; any other
		// list is kept as passed, so the caller's later changes show after notifyDataSetChanged.
		this.records = records == null ? new ArrayList<ChuChaiQianDaoVo>() : records;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sq_qiandao_record_item, null);
		}
		// Values are joined with string concatenation, so a missing field shows as the text
		// "null", e.g. 签到时间：null.
		ChuChaiQianDaoVo vo = records.get(position);
		((TextView) convertView.findViewById(R.id.tv_time)).setText("签到时间：" + vo.getTime());
		((TextView) convertView.findViewById(R.id.tv_addr)).setText("签到位置：" + vo.getWz());
		((TextView) convertView.findViewById(R.id.tv_location)).setText("经度：" + vo.getLongitude()
				+ "  纬度：" + vo.getLatitude());
		LinearLayout photosLayout = (LinearLayout) convertView.findViewById(R.id.ll_photos);
		// A recycled row still holds the previous record's photo views, so they are removed before
		// this record's photos are added.
		photosLayout.removeAllViews();
		List<String> photos = vo.getPhotos();
		if (photos != null) {
			// 80 dp in pixels for each photo's width and height; e.g. at density 2.0 that is 160
			// px, with a right margin of 160 / 8 = 20 px.
			int size = (int) (80 * context.getResources().getDisplayMetrics().density);
			for (String path : photos) {
				ImageView imageView = new ImageView(context);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
				params.rightMargin = size / 8;
				imageView.setLayoutParams(params);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				photosLayout.addView(imageView);
				// Each stored path is appended to a fixed server base, and ImageLoader loads the
				// image into the new view in the background.
				ImageLoader.getInstance().displayImage("http://www.oa-server.example/oa" + path,
						imageView);
			}
		}
		return convertView;
	}
}
