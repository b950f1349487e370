/*
 * Wraps a list of KHBFjpVo for upload. convert builds it from saved product data by copying each
 * entry's id into jpId and its amount into hdnr, leaving other fields as they are.
 */
package com.ixlevel.work.khda.domain;

import com.ixlevel.work.khbf.domain.KHBFjpVo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 客户档案中登记的竞品返利：竞品及数量（存于 hdnr），提交时上传
 */
public class JpFanLiUploadVo implements Serializable {

	private static final long serialVersionUID = 3907152684420913756L;

	private List<KHBFjpVo> list;

	public List<KHBFjpVo> getList() {
		return list;
	}

	public void setList(List<KHBFjpVo> list) {
		this.list = list;
	}

	/**
	 * 由客户档案中保存的数据生成：竞品 id 与数量
	 */
	public static JpFanLiUploadVo convert(List<FenJiuKhdaVo.ProductData> data) {
		List<KHBFjpVo> list = new ArrayList<KHBFjpVo>();
		// A null input yields an empty list rather than null, so the wrapper always carries a
		// list, and entries keep the input order.
		if (data != null) {
			for (FenJiuKhdaVo.ProductData d : data) {
				KHBFjpVo vo = new KHBFjpVo();
				vo.setJpId(d.id);
				vo.setHdnr(d.amount);
				list.add(vo);
			}
		}
		JpFanLiUploadVo uploadVo = new JpFanLiUploadVo();
		uploadVo.setList(list);
		return uploadVo;
	}
}
