/*
 * Wraps a list of NianXiaoLiangVo for upload. convert maps each saved entry's id to typeId and its
 * amount to countNumber, and leaves typeName unset.
 */
package com.ixlevel.work.khda.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 客户档案中登记的年销量（我品或竞品），提交时上传
 */
public class NianXiaoLiangUploadVo implements Serializable {

	private static final long serialVersionUID = 8431290567724105983L;

	private List<NianXiaoLiangVo> list;

	public List<NianXiaoLiangVo> getList() {
		return list;
	}

	public void setList(List<NianXiaoLiangVo> list) {
		this.list = list;
	}

	/**
	 * 由客户档案中保存的数据生成：产品类型 id 与数量
	 */
	public static NianXiaoLiangUploadVo convert(List<FenJiuKhdaVo.ProductData> data) {
		List<NianXiaoLiangVo> list = new ArrayList<NianXiaoLiangVo>();
		// Null input gives an empty list, never null, and entries keep the input order.
		if (data != null) {
			for (FenJiuKhdaVo.ProductData d : data) {
				NianXiaoLiangVo vo = new NianXiaoLiangVo();
				vo.setTypeId(d.id);
				vo.setCountNumber(d.amount);
				list.add(vo);
			}
		}
		NianXiaoLiangUploadVo uploadVo = new NianXiaoLiangUploadVo();
		uploadVo.setList(list);
		return uploadVo;
	}
}
