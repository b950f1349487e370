/*
 * Gives the generic search list the id, the name and the unit text of each large promotional item.
 */
package com.ixlevel.work.khda.adapter;

import android.content.Context;
import android.widget.TextView;

import com.ixlevel.work.khda.domain.DaJianCuXiaoPinVo;

import java.util.List;

/**
 * 大件促销品检索列表：已添加的促销品不再列出，检索按名称过滤
 */
public class DaJianCuXiaoPinAdapter extends SearchAdapter<DaJianCuXiaoPinVo> {

	public DaJianCuXiaoPinAdapter(Context context, List<DaJianCuXiaoPinVo> data) {
		super(context, data);
	}

	@Override
	protected String idOf(DaJianCuXiaoPinVo vo) {
		return vo.getCxpid();
	}

	@Override
	protected String nameOf(DaJianCuXiaoPinVo vo) {
		return vo.getName();
	}

	@Override
	protected void showInfo(TextView info, DaJianCuXiaoPinVo vo) {
		// A missing unit is shown as empty text.
		info.setText(vo.getUnit() != null ? vo.getUnit() : "");
	}
}
