/*
 * The detail reply of one goods-payment application (GetSingleDetail): its time, total, rows and
 * approval progress.
 */
package com.ixlevel.work.shenqing.domain;

import java.io.Serializable;
import java.util.List;

public class HuoKuanItemShowVo implements Serializable {
	private static final long serialVersionUID = -3985521377432937013L;

	private String time;// 申请时间
	private String totalAmount;// 总金额
	private List<HuoKuanVo> detailInfo;// 货款明细
	private ShenQingProgressVo aprlInfo;// 审批信息

	public String getTime() {
		return time;
	}

	public String getTotalAmount() {
		return totalAmount;
	}

	public List<HuoKuanVo> getDetailInfo() {
		return detailInfo;
	}

	public ShenQingProgressVo getAprlInfo() {
		return aprlInfo;
	}
}
