/*
 * Holds one page of the salesperson ranking by visit count; each nested row pairs a user name with
 * its count, kept as a string.
 */
package com.ixlevel.work.sjfx.domain;

import java.util.List;

/**
 * 业务员拜访次数排名的一页：{"hasNext":false,"data":[{"userName","visitAmount"}]}
 */
public class YeWuYuanBaiFangCiShuServerDataVo {
	/**
	 * A primitive, so it reads false when the JSON omits the key.
	 */
	private boolean hasNext;
	private List<YeWuYuanBaiFangCiShuVo> data;

	public boolean isHasNext() {
		return hasNext;
	}

	public List<YeWuYuanBaiFangCiShuVo> getData() {
		return data;
	}

	/**
	 * 一个业务员及其拜访次数
	 */
	public static class YeWuYuanBaiFangCiShuVo {
		private String userName;
		private String visitAmount;

		public String getUserName() {
			return userName;
		}

		public String getVisitAmount() {
			return visitAmount;
		}
	}
}
