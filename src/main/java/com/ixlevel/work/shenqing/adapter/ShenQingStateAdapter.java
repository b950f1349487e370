/*
 * Approval steps of a leave or matter application on its progress screen; rows are drawn exactly
 * as ApprovalStateAdapter draws them.
 */
package com.ixlevel.work.shenqing.adapter;

import android.content.Context;

import com.ixlevel.work.shenqing.domain.StateInfo;

import java.util.List;

public class ShenQingStateAdapter extends ApprovalStateAdapter {

	public ShenQingStateAdapter(Context context, List<StateInfo> stateList) {
		super(context, stateList);
	}
}
