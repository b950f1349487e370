/*
 * The detail reply of one expense application (GetSingleDetail): its time, its rows and its
 * approval progress. Serializable, so the show screen can hand it to the form for editing.
 */
package com.ixlevel.work.shenqing.domain;

import java.io.Serializable;
import java.util.List;

public class FeiYongItemShowVo implements Serializable {
	private static final long serialVersionUID = 4449172637361006413L;

	private String time;// 申请时间
	private List<FenjiuFeiYongVo> detailInfo;// 费用明细
	private ShenQingProgressVo aprlInfo;// 审批信息

	public String getTime() {
		return time;
	}

	public List<FenjiuFeiYongVo> getDetailInfo() {
		return detailInfo;
	}

	public ShenQingProgressVo getAprlInfo() {
		return aprlInfo;
	}
}
