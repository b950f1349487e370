/*
 * Wraps the promotional-item list sent on submit and builds it from stored ProductData entries.
 */
package com.ixlevel.work.khda.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 客户档案中登记的大件促销品（我品或竞品）及数量，提交时上传
 */
public class DaJianCuXiaoPinUpLoadDataVo implements Serializable {

	private static final long serialVersionUID = 1650384927315046281L;

	private List<DaJianCuXiaoPinVo> list;

	public List<DaJianCuXiaoPinVo> getList() {
		return list;
	}

	public void setList(List<DaJianCuXiaoPinVo> list) {
		this.list = list;
	}

	/**
	 * 由客户档案中保存的数据生成：促销品 id 与数量
	 */
	public static DaJianCuXiaoPinUpLoadDataVo convert(List<FenJiuKhdaVo.ProductData> data) {
		// Each entry copies only id and amount, leaving name and unit null. A null input gives an
		// empty list rather than null, so the upload object never carries a null list.
		List<DaJianCuXiaoPinVo> list = new ArrayList<DaJianCuXiaoPinVo>();
		if (data != null) {
			for (FenJiuKhdaVo.ProductData d : data) {
				DaJianCuXiaoPinVo vo = new DaJianCuXiaoPinVo();
				vo.setCxpid(d.id);
				vo.setNumberString(d.amount);
				list.add(vo);
			}
		}
		DaJianCuXiaoPinUpLoadDataVo uploadVo = new DaJianCuXiaoPinUpLoadDataVo();
		uploadVo.setList(list);
		return uploadVo;
	}
}
