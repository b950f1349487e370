/*
 * The approval progress of a business trip (cc_approval_state_data): one StateInfo a step.
 */
package com.ixlevel.work.shenpi.domain;

import com.ixlevel.work.shenqing.domain.StateInfo;

import java.util.List;

public class ChuChaiProgressInfo {
	private List<StateInfo> stateInfo;

	public List<StateInfo> getStateInfo() {
		return stateInfo;
	}
}
