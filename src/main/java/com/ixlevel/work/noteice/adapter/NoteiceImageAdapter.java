/*
 * Fills a photo grid from a list of ImageVo in one of two modes fixed at construction. Read-only
 * mode shows one server image per cell, and a tap opens ImageDetailActivity at that index.
 * Editable mode shows local files with a delete badge and adds one trailing camera cell. Camera
 * and delete taps go to the host activity through takePhoto and remove, which subclasses override
 * to target another activity. The list passed in is kept, not copied, so the caller and the
 * adapter work on the same list.
 */
package com.ixlevel.work.noteice.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixlevel.activity.ImageDetailActivity;
import com.ixlevel.domain.ImageVo;
import com.ixlevel.jiuzhouxing.R;
import com.ixlevel.work.noteice.NoteiceSendActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 照片网格。只读时显示服务器图片（缩略图 slt，没有时用 imgPath），点击看大图；
 * 可编辑时显示本机照片，每格可删除，最后一格拍照。
 */
public class NoteiceImageAdapter extends BaseAdapter {
	protected Context context;
	/**
	 * Subclasses add to and clear this list directly; it is never null after construction or
	 * setImages.
	 */
	protected List<ImageVo> images;
	private boolean readOnly;

	@SuppressWarnings("unchecked")
	public NoteiceImageAdapter(Context context, List<? extends ImageVo> images, boolean readOnly) {
		this.context = context;
		// The cast only retypes the caller's list, so removals made through remove also change the
		// caller's list.
		this.images = images == null ? new ArrayList<ImageVo>() : (List<ImageVo>) images;
		this.readOnly = readOnly;
	}

	public void setImages(List<ImageVo> images) {
		this.images = images == null ? new ArrayList<ImageVo>() : images;
		notifyDataSetChanged();
	}

	/** 拍照格被点击 */
	protected void takePhoto() {
		((NoteiceSendActivity) context).takePhoto();
	}

	/** 删除一张照片 */
	protected void remove(ImageVo vo) {
		((NoteiceSendActivity) context).removeImage(vo);
		images.remove(vo);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Editable grids get one extra cell for the camera: 3 photos give 4 cells, and position 3
		// is the camera.
		return images.size() + (readOnly ? 0 : 1);
	}

	@Override
	public Object getItem(int position) {
		// The camera cell has no item, so it returns null.
		return position < images.size() ? images.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.image_adapter_item, parent, false);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_image_item);
		View deleteView = convertView.findViewById(R.id.iv_image_delete);
		// A recycled view may come from a different kind of cell, so the badge is set on every
		// bind; it shows only on photo cells in editable mode.
		deleteView.setVisibility(readOnly || position >= images.size() ? View.GONE : View.VISIBLE);
		if (position >= images.size()) {
			imageView.setImageResource(R.drawable.chat_tool_camera);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					takePhoto();
				}
			});
			return convertView;
		}
		final ImageVo vo = images.get(position);
		if (readOnly) {
			// Uses the thumbnail when present, else the full image path; both are server-relative
			// and get the fixed server prefix below.
			String path = TextUtils.isEmpty(vo.getSlt()) ? vo.getImgPath() : vo.getSlt();
			ImageLoader.getInstance().displayImage("http://www.server.example/oa" + path, imageView);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The viewer gets the full image paths of every image, not the thumbnails,
					// plus the tapped position so it opens on that image.
					ArrayList<String> paths = new ArrayList<String>();
					for (ImageVo image : images) {
						paths.add(image.getImgPath());
					}
					context.startActivity(new Intent(context, ImageDetailActivity.class)
							.putStringArrayListExtra("imgs", paths).putExtra("isLocal", false)
							.putExtra("extra_image", position));
				}
			});
		} else {
			ImageLoader.getInstance().displayImage("file://" + vo.getLocalPath(), imageView);
			// Clears any listener left on a recycled camera cell, so tapping a photo does not
			// start the camera.
			imageView.setOnClickListener(null);
			deleteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					remove(vo);
				}
			});
		}
		return convertView;
	}
}
