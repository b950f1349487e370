/*
 * Approval steps of a business trip shown to its approver; rows are drawn exactly as
 * ApprovalStateAdapter draws them.
 */
package com.ixlevel.work.shenpi.adapter;

import android.content.Context;

import com.ixlevel.work.shenqing.adapter.ApprovalStateAdapter;
import com.ixlevel.work.shenqing.domain.StateInfo;

import java.util.List;

public class ProgressAdapter extends ApprovalStateAdapter {

	public ProgressAdapter(Context context, List<StateInfo> stateList) {
		super(context, stateList);
	}

	public void setData(List<StateInfo> stateList) {
		setStates(stateList);
	}
}
