/*
 * Reuses the editable photo grid for a pending progress entry, sending camera and delete taps to
 * JhProgressActivity instead of NoteiceSendActivity. addItem and clear change the stored list,
 * which is the same object the activity passed in.
 */
package com.ixlevel.work.plan.adapter;

import com.ixlevel.domain.ImageVo;
import com.ixlevel.work.noteice.adapter.NoteiceImageAdapter;
import com.ixlevel.work.plan.JhProgressActivity;
import com.ixlevel.work.plan.domain.WorkPlanProgressImgVo;

import java.util.List;

/**
 * 待发送进度的照片：与界面共用同一个列表，可删除，最后一格拍照
 */
public class ProgressImageAdapter extends NoteiceImageAdapter {

	public ProgressImageAdapter(JhProgressActivity activity, List<WorkPlanProgressImgVo> images, boolean readOnly) {
		super(activity, images, readOnly);
	}

	public void addItem(WorkPlanProgressImgVo vo) {
		images.add(vo);
		notifyDataSetChanged();
	}

	public void clear() {
		images.clear();
		notifyDataSetChanged();
	}

	@Override
	protected void takePhoto() {
		((JhProgressActivity) context).takePhoto();
	}

	@Override
	protected void remove(ImageVo vo) {
		((JhProgressActivity) context).removeImage((WorkPlanProgressImgVo) vo);
		images.remove(vo);
		notifyDataSetChanged();
	}
}
