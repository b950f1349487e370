/*
 * The user's own expense applications in FeiYongFindFragment; rows are drawn as ExpenseAdapter
 * draws them, with the proposer taken from each row.
 */
package com.ixlevel.work.shenqing.adapter;

import android.content.Context;

import com.ixlevel.work.shenqing.domain.FenjiuFeiYongListVo;
import com.ixlevel.work.subordinate_task.adapter.ExpenseAdapter;

import java.util.List;

public class FeiYongListAdapter extends ExpenseAdapter {

	public FeiYongListAdapter(Context context, List<FenjiuFeiYongListVo> beans) {
		super(context, beans);
	}
}
