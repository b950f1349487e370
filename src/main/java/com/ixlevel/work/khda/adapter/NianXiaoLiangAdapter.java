/*
 * Gives SearchAdapter each NianXiaoLiangVo's type id and type name as its key and label, and hides
 * the info line on every row.
 */
package com.ixlevel.work.khda.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ixlevel.work.khda.domain.NianXiaoLiangVo;

import java.util.List;

/**
 * 年销量产品类型检索列表：已添加的类型不再列出，检索按名称过滤
 */
public class NianXiaoLiangAdapter extends SearchAdapter<NianXiaoLiangVo> {

	public NianXiaoLiangAdapter(Context context, List<NianXiaoLiangVo> data) {
		super(context, data);
	}

	@Override
	protected String idOf(NianXiaoLiangVo vo) {
		return vo.getTypeId();
	}

	@Override
	protected String nameOf(NianXiaoLiangVo vo) {
		return vo.getTypeName();
	}

	@Override
	protected void showInfo(TextView info, NianXiaoLiangVo vo) {
		// GONE rather than INVISIBLE, so the hidden line takes no space in the row.
		info.setVisibility(View.GONE);
	}
}
