/*
 * Feeds competitors into the generic selection list. The competitor id identifies a selection, the
 * name serves as the label, and the extra info is always empty.
 */
package com.ixlevel.work.khda.adapter;

import android.content.Context;

import com.ixlevel.work.khbf.domain.KHBFjpVo;

import java.util.List;

/**
 * 竞品陈列、主销产品的选择列表（按竞品 id 记录选中）。
 */
public class JpSelectAdapter extends SelectAdapter<KHBFjpVo> {

	public JpSelectAdapter(Context context, List<KHBFjpVo> data, boolean isShow) {
		super(context, data, isShow);
	}

	@Override
	protected String idOf(KHBFjpVo vo) {
		return vo.getJpId();
	}

	@Override
	protected String nameOf(KHBFjpVo vo) {
		return vo.getJpName();
	}

	@Override
	protected CharSequence infoOf(KHBFjpVo vo) {
		return "";
	}
}
