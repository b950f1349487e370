/*
 * Adapts ProductVo to PickAdapter. It marks selection by pid, searches by product name, and titles
 * each row with the name plus description and spec.
 */
package com.ixlevel.work.khbf.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.ixlevel.work.sale.domain.ProductVo;

import java.util.List;

/**
 * 商品选择列表：商品名称（说明/规格），已经选择过的商品标明"已选择"；getSearchFilter 按名称筛选
 */
public class ProductListAdapter extends PickAdapter<ProductVo> {

	public ProductListAdapter(Context context, List<ProductVo> data) {
		super(context, data);
	}

	public void updateData(List<ProductVo> data) {
		replaceData(data);
	}

	@Override
	protected String idOf(ProductVo vo) {
		return vo.getPid();
	}

	@Override
	protected String nameOf(ProductVo vo) {
		return vo.getProductName();
	}

	@Override
	protected CharSequence titleOf(ProductVo vo) {
		StringBuilder name = new StringBuilder(vo.getProductName() == null ? "" : vo.getProductName());
		// The bracket is added if either part is non-empty, leaving an empty side for the missing
		// part. For example, name A with no description and spec 500ml gives A(/500ml); with
		// neither part it gives A.
		if (!TextUtils.isEmpty(vo.getDescription()) || !TextUtils.isEmpty(vo.getSpec())) {
			name.append('(').append(vo.getDescription() == null ? "" : vo.getDescription()).append('/')
					.append(vo.getSpec() == null ? "" : vo.getSpec()).append(')');
		}
		return name;
	}
}
