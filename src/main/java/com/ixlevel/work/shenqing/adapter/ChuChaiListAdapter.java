/*
 * Business-trip applications in EvectionSearchFragment; rows are drawn as ChuChaiAdapter draws
 * them. The flag turns the adapter's proposer override on or off; the user's own list passes
 * false, so each row shows its own proposer.
 */
package com.ixlevel.work.shenqing.adapter;

import android.content.Context;

import com.ixlevel.work.shenqing.domain.ChuChaiListVo;
import com.ixlevel.work.subordinate_task.adapter.ChuChaiAdapter;

import java.util.List;

public class ChuChaiListAdapter extends ChuChaiAdapter {

	public ChuChaiListAdapter(Context context, boolean overrideProposer,
			List<ChuChaiListVo.DataBean> beans) {
		super(context, beans);
		setOverrideProposer(overrideProposer);
	}
}
