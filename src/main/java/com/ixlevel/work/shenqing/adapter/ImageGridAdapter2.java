/*
 * Photos of an expense application in a grid: one cell per photo taken, shown from its local
 * file, and unless the grid is read-only a last cell that starts the camera through the form's
 * takePhoto. setData replaces the photos and redraws.
 */
package com.ixlevel.work.shenqing.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixlevel.domain.ImageVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.shenqing.FenjiuShenQingFeiYongActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ImageGridAdapter2 extends BaseAdapter {
	private FenjiuShenQingFeiYongActivity activity;
	private List<ImageVo> images;
	private boolean readOnly;
	private LayoutInflater inflater;

	public ImageGridAdapter2(FenjiuShenQingFeiYongActivity activity, List<ImageVo> images,
			boolean readOnly) {
		this.activity = activity;
		// A null list becomes an empty one, so an editable grid still shows the single add cell.
		this.images = images == null ? new ArrayList<ImageVo>() : images;
		this.readOnly = readOnly;
		inflater = LayoutInflater.from(activity);
	}

	/**
	 * Swaps in the new photo list and redraws, so the add cell moves to just after the last photo.
	 */
	public void setData(List<ImageVo> images) {
		this.images = images == null ? new ArrayList<ImageVo>() : images;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// One extra cell when editable, and there is no cap on the number of photos; e.g. 2
		// photos, editable, gives 3 cells, and position 2 is the add cell.
		return images.size() + (readOnly ? 0 : 1);
	}

	@Override
	public Object getItem(int position) {
		// Returns null for the add cell, so code reading items by position must check for null.
		return position < images.size() ? images.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sq_image_grid_item, null);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_image);
		if (position < images.size()) {
			// A recycled view may have been the add cell and still hold its click listener, so the
			// listener is cleared for photo cells.
			imageView.setOnClickListener(null);
			ImageLoader.getInstance().displayImage("file://" + images.get(position).getLocalPath(),
					imageView);
		} else {
			// The image is replaced as well, since a recycled view may still be showing an earlier
			// photo.
			imageView.setImageResource(R.drawable.sq_add_photo);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.takePhoto();
				}
			});
		}
		return convertView;
	}
}
