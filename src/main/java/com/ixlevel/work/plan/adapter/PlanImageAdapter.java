/*
 * Passes ImageGridAdapter a new ArrayList<ImageVo> copy of the given images, or null when there
 * are none.
 */
package com.ixlevel.work.plan.adapter;

import android.content.Context;

import com.ixlevel.adapter.ImageGridAdapter;
import com.ixlevel.domain.ImageVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 计划（或进度）的服务器图片网格，只读，点击看大图
 */
public class PlanImageAdapter extends ImageGridAdapter {

	public PlanImageAdapter(Context context, List<? extends ImageVo> images, boolean readOnly) {
		// The copy widens the element type without an unchecked cast and gives the grid its own
		// list, separate from the caller's.
		super(context, images == null ? null : new ArrayList<ImageVo>(images));
	}
}
