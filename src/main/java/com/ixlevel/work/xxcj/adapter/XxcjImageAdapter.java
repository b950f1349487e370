/*
 * The photo grid of the add-record screen, built on the notice image adapter. Its camera action
 * goes to the screen, and its delete action removes from the shared list.
 */
package com.ixlevel.work.xxcj.adapter;

import android.content.Context;

import com.ixlevel.domain.ImageVo;
import com.ixlevel.work.noteice.adapter.NoteiceImageAdapter;
import com.ixlevel.work.xxcj.XxCjAddActivity;

import java.util.List;

/**
 * 信息采集的照片网格：最后一格拍照，每张照片可删除
 */
public class XxcjImageAdapter extends NoteiceImageAdapter {

	public XxcjImageAdapter(Context context, List<ImageVo> images, boolean readOnly) {
		super(context, images, readOnly);
	}

	public void setImageList(List<ImageVo> images) {
		setImages(images);
	}

	/**
	 * The cast requires this adapter to be built with an XxCjAddActivity as its context; any other
	 * context throws ClassCastException.
	 */
	@Override
	protected void takePhoto() {
		((XxCjAddActivity) context).takePhoto();
	}

	@Override
	protected void remove(ImageVo vo) {
		// Removes the first entry equal to vo from the list and redraws.
		images.remove(vo);
		notifyDataSetChanged();
	}
}
