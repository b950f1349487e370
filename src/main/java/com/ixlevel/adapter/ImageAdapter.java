/*
 * Grid adapter for photos stored on the device, drawn from each ImageVo's local path. It keeps a
 * reference to the caller's list rather than a copy. When editable, each cell's delete button
 * removes that item from the list and redraws the grid, so the caller's list shrinks as well.
 * setData and setEditable both trigger a redraw.
 */
package com.ixlevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixlevel.domain.ImageVo;
import com.ixlevel.jiuzhouxing.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 本机照片网格：每格显示一张照片的本地文件。可编辑时每格有删除按钮，点了从列表中移除。
 */
public class ImageAdapter extends BaseAdapter {
	private List<ImageVo> images;
	/**
	 * Starts true, so delete buttons show until setEditable(false) is called.
	 */
	private boolean editable = true;
	private LayoutInflater inflater;

	public ImageAdapter(Context context, List<ImageVo> images) {
		// A null list is replaced with an empty one, so getCount returns 0 instead of throwing.
		this.images = images == null ? new ArrayList<ImageVo>() : images;
		inflater = LayoutInflater.from(context);
	}

	public void setData(List<ImageVo> images) {
		this.images = images == null ? new ArrayList<ImageVo>() : images;
		notifyDataSetChanged();
	}

	/**
	 * @param editable false 时不显示删除按钮
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.image_adapter_item, parent, false);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_image_item);
		View deleteView = convertView.findViewById(R.id.iv_image_delete);
		ImageLoader.getInstance().displayImage("file://" + images.get(position).getLocalPath(), imageView);
		if (editable) {
			deleteView.setVisibility(View.VISIBLE);
			deleteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removes from the same list object the caller passed in, unless the caller
					// passed null.
					images.remove(position);
					notifyDataSetChanged();
				}
			});
		} else {
			deleteView.setVisibility(View.GONE);
			// Cells are recycled, so the listener is cleared to stop a reused cell from keeping an
			// earlier delete action.
			deleteView.setOnClickListener(null);
		}
		return convertView;
	}
}
