/*
 * A fixed approval flow (固定流程) the user may choose instead of a single approver: its id, sent
 * as gdlcId, and its name, shown in the flow spinner.
 */
package com.ixlevel.work.shenqing.domain;

import java.io.Serializable;

public class GuDingLiuChengVo implements Serializable {
	private static final long serialVersionUID = 2230945616080187458L;

	private String gdlcId;// 流程编号
	private String gdlcmc;// 流程名称

	public String getGdlcId() {
		return gdlcId;
	}

	public String getGdlcmc() {
		return gdlcmc;
	}
}
