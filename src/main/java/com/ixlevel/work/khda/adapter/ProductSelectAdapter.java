/*
 * Specialises SelectAdapter for ProductVo: selection is keyed by product id and search matches the
 * product name.
 */
package com.ixlevel.work.khda.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.ixlevel.work.sale.domain.ProductVo;

import java.util.List;

/**
 * 我品陈列、主销产品的选择列表（按产品 id 记录选中）。
 */
public class ProductSelectAdapter extends SelectAdapter<ProductVo> {

	public ProductSelectAdapter(Context context, List<ProductVo> data, boolean isShow) {
		super(context, data, isShow);
	}

	@Override
	protected String idOf(ProductVo vo) {
		return vo.getPid();
	}

	@Override
	protected String nameOf(ProductVo vo) {
		return vo.getProductName();
	}

	/**
	 * Builds the info line from spec and unit, adding ' / ' only when both are present; for
	 * example, spec 500ml and unit box give '500ml / box', and with neither the text is empty.
	 */
	@Override
	protected CharSequence infoOf(ProductVo vo) {
		StringBuilder info = new StringBuilder();
		if (!TextUtils.isEmpty(vo.getSpec())) {
			info.append(vo.getSpec());
		}
		if (!TextUtils.isEmpty(vo.getUnit())) {
			info.append(info.length() > 0 ? " / " : "").append(vo.getUnit());
		}
		return info;
	}
}
