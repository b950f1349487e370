/*
 * Read-only grid of server photos. Each cell shows the thumbnail path, or the full image path when
 * there is no thumbnail, with relative paths prefixed by the server address. Tapping a cell opens
 * ImageDetailActivity with the full image paths of every item and the tapped position, so the
 * viewer can swipe across the whole set.
 */
package com.ixlevel.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixlevel.activity.ImageDetailActivity;
import com.ixlevel.domain.ImageVo;
import com.ixlevel.jiuzhouxing.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器照片网格（只读）：每格显示缩略图（slt，没有时用原图 imgPath），点一格打开大图浏览。
 * 服务器给的是相对路径，前面加服务器地址。
 */
public class ImageGridAdapter extends BaseAdapter {
	private static final String SERVER_URL = "http://www.oa-server.example/oa";

	/**
	 * Used to start the detail activity from the click listener.
	 */
	private Context context;
	private List<ImageVo> images;
	private LayoutInflater inflater;

	public ImageGridAdapter(Context context, List<ImageVo> images) {
		this.context = context;
		this.images = images == null ? new ArrayList<ImageVo>() : images;
		inflater = LayoutInflater.from(context);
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
			convertView = inflater.inflate(R.layout.image_grid_item, parent, false);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_grid_image);
		ImageVo vo = images.get(position);
		// An empty or null slt falls back to imgPath.
		String path = vo.getSlt() != null && vo.getSlt().length() > 0 ? vo.getSlt() : vo.getImgPath();
		ImageLoader.getInstance().displayImage(toUrl(path), imageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> paths = new ArrayList<String>();
				// The viewer gets full image paths, not thumbnails. They are sent unprefixed
				// because ImageDetailActivity adds the server address itself when isLocal is
				// false.
				for (ImageVo image : images) {
					paths.add(image.getImgPath());
				}
				Intent intent = new Intent(context, ImageDetailActivity.class);
				intent.putStringArrayListExtra("imgs", paths);
				intent.putExtra("isLocal", false);
				intent.putExtra("extra_image", position);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	private static String toUrl(String path) {
		// Null passes straight through; a path starting with http is already absolute.
		if (path == null || path.startsWith("http")) {
			return path;
		}
		return SERVER_URL + path;
	}
}
