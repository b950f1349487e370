/*
 * Approval steps shown to the approver of a leave or matter application; rows are drawn exactly
 * as ApprovalStateAdapter draws them.
 */
package com.ixlevel.work.shenqing.adapter;

import android.content.Context;

import com.ixlevel.work.shenqing.domain.StateInfo;

import java.util.List;

public class StateInfoAdapter extends ApprovalStateAdapter {

	public StateInfoAdapter(Context context, List<StateInfo> stateList) {
		super(context, stateList);
	}
}
