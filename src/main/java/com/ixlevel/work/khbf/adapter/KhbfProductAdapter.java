/*
 * Adapts competitor items to PickAdapter. The competitor id drives the selected mark, and the
 * competitor name is both the row title and the search key.
 */
package com.ixlevel.work.khbf.adapter;

import android.content.Context;

import com.ixlevel.work.khbf.domain.KHBFjpVo;

import java.util.List;

/**
 * 竞品选择列表：竞品名称，已经选择过的竞品标明"已选择"；getSearchFilter 按名称筛选
 */
public class KhbfProductAdapter extends PickAdapter<KHBFjpVo> {

	public KhbfProductAdapter(Context context, List<KHBFjpVo> data) {
		super(context, data);
	}

	public void setData(List<KHBFjpVo> data) {
		replaceData(data);
	}

	@Override
	protected String idOf(KHBFjpVo vo) {
		return vo.getJpId();
	}

	@Override
	protected String nameOf(KHBFjpVo vo) {
		return vo.getJpName();
	}
}
