/*
 * Wraps the rebate product list sent on submit and builds it from stored ProductData entries.
 */
package com.ixlevel.work.khda.domain;

import android.text.TextUtils;

import com.ixlevel.work.sale.domain.ProductVo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 客户档案中登记的我品返利：商品及数量，提交时上传
 */
public class FanLiUploadVo implements Serializable {

	private static final long serialVersionUID = -2718530461983475120L;

	private List<ProductVo> productVos;

	public List<ProductVo> getProductVos() {
		return productVos;
	}

	public void setProductVos(List<ProductVo> productVos) {
		this.productVos = productVos;
	}

	/**
	 * 由客户档案中保存的数据生成：商品 id 与数量（数量按小数读入后取整）
	 */
	public static FanLiUploadVo convert(List<FenJiuKhdaVo.ProductData> data) {
		List<ProductVo> list = new ArrayList<ProductVo>();
		if (data != null) {
			for (FenJiuKhdaVo.ProductData d : data) {
				ProductVo vo = new ProductVo();
				vo.setPid(d.id);
				// A null or empty amount leaves num unset. Otherwise it is parsed as a float and
				// the cast drops the fraction toward zero: '12.9' gives 12 and '-1.5' gives -1.
				// Text that is not a number throws NumberFormatException out of convert.
				if (!TextUtils.isEmpty(d.amount)) {
					vo.setNum((int) Float.parseFloat(d.amount));
				}
				list.add(vo);
			}
		}
		FanLiUploadVo uploadVo = new FanLiUploadVo();
		uploadVo.setProductVos(list);
		return uploadVo;
	}
}
