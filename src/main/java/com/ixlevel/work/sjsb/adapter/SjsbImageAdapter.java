/*
 * Adapts the shared notice image grid for the data-report screen, sending camera and delete
 * actions to the hosting SjsbAddActivity.
 */
package com.ixlevel.work.sjsb.adapter;

import android.content.Context;

import com.ixlevel.domain.ImageVo;
import com.ixlevel.work.noteice.adapter.NoteiceImageAdapter;
import com.ixlevel.work.sjsb.SjsbAddActivity;

import java.util.List;

/**
 * 数据上报的照片网格：最后一格拍照，每张照片可删除
 */
public class SjsbImageAdapter extends NoteiceImageAdapter {

    public SjsbImageAdapter(Context context, List<ImageVo> images, boolean readOnly) {
        super(context, images, readOnly);
    }

    /**
     * Assumes the context is a SjsbAddActivity; any other context fails with a ClassCastException.
     */
    @Override
    protected void takePhoto() {
        ((SjsbAddActivity) context).openCamera();
    }

    @Override
    protected void remove(ImageVo vo) {
        ((SjsbAddActivity) context).removeImage(vo);
        // Redraws the grid once the activity has handled the removal.
        notifyDataSetChanged();
    }
}
