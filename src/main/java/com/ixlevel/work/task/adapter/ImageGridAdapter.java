/*
 * Adapts the shared notice image grid for task publishing: always editable, with camera requests
 * sent to TaskAddActivity.
 */
package com.ixlevel.work.task.adapter;

import android.content.Context;

import com.ixlevel.domain.ImageVo;
import com.ixlevel.work.noteice.adapter.NoteiceImageAdapter;
import com.ixlevel.work.task.TaskAddActivity;

import java.util.List;

/**
 * 发布任务的照片网格：本机照片可删除，最后一格拍照
 */
public class ImageGridAdapter extends NoteiceImageAdapter {

	public ImageGridAdapter(Context context, List<ImageVo> images) {
		super(context, images, false);
	}

	@Override
	protected void takePhoto() {
		((TaskAddActivity) context).takePhoto();
	}

	@Override
	protected void remove(ImageVo vo) {
		// Removes from the adapter's own list, matched with ImageVo.equals, and then redraws.
		images.remove(vo);
		notifyDataSetChanged();
	}
}
