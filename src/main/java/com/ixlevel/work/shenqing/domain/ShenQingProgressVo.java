/*
 * The approval progress of one application: the overall state label (进行中, 续假处理中, 批准,
 * 拒绝), the approval steps, and for leave the extensions. The detail replies of expense,
 * goods-payment and price applications carry the same object as their aprlInfo.
 */
package com.ixlevel.work.shenqing.domain;

import java.io.Serializable;
import java.util.List;

public class ShenQingProgressVo implements Serializable {
	private static final long serialVersionUID = -1706655386541011872L;

	private String processState;// 审批状态
	private List<StateInfo> stateInfo;// 审批流程
	private List<XuJiaInfo> xuJiaInfo;// 续假信息

	public String getProcessState() {
		return processState;
	}

	public List<StateInfo> getStateInfo() {
		return stateInfo;
	}

	public List<XuJiaInfo> getXuJiaInfo() {
		return xuJiaInfo;
	}
}
