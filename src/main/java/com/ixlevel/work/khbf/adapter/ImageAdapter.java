package com.ixlevel.work.khbf.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixlevel.domain.ImageVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.khbf.KhbfAddActivitya;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 拜访照片网格：每张已拍的照片一格（显示本地文件），不是只读时最后一格为拍照，点击打开拜访界面的相机
 */
public class ImageAdapter extends BaseAdapter {
	private Context context;
	private List<ImageVo> images;
	private boolean isShow;
	private LayoutInflater inflater;

	/**
	 * @param isShow 只读显示时为 true，没有拍照格
	 */
	public ImageAdapter(Context context, List<ImageVo> images, boolean isShow) {
		this.context = context;
		this.images = images == null ? new ArrayList<ImageVo>() : images;
		this.isShow = isShow;
		inflater = LayoutInflater.from(context);
	}

	public void setData(List<ImageVo> images) {
		this.images = images == null ? new ArrayList<ImageVo>() : images;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Example: three photos give 4 cells when editable and 3 when read-only.
		return images.size() + (isShow ? 0 : 1);
	}

	@Override
	public Object getItem(int position) {
		// The trailing camera cell has no item behind it, so it returns null.
		return position < images.size() ? images.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.khbf_image_item, null);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_image);
		if (position < images.size()) {
			// Views are recycled, so a photo cell must drop any camera listener left from an
			// earlier use.
			imageView.setOnClickListener(null);
			ImageLoader.getInstance().displayImage("file://" + images.get(position).getLocalPath(), imageView);
		} else {
			// Cancels a pending load on this recycled view, so a late photo cannot replace the
			// camera image.
			ImageLoader.getInstance().cancelDisplayTask(imageView);
			imageView.setImageResource(R.drawable.khbf_add_photo);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (context instanceof KhbfAddActivitya) {
						((KhbfAddActivitya) context).openCamera();
					}
				}
			});
		}
		return convertView;
	}
}
