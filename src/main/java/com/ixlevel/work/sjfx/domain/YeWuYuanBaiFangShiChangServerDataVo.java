/*
 * Holds one page of the salesperson ranking by total visit duration; each nested row pairs a user
 * name with a duration string.
 */
package com.ixlevel.work.sjfx.domain;

import java.util.List;

/**
 * 业务员拜访时长排名的一页：{"hasNext":false,"data":[{"userName","visitDur"}]}，visitDur 为秒数
 */
public class YeWuYuanBaiFangShiChangServerDataVo {
	private boolean hasNext;
	private List<YeWuYuanBaiFangShiChangVo> data;

	public boolean isHasNext() {
		return hasNext;
	}

	public List<YeWuYuanBaiFangShiChangVo> getData() {
		return data;
	}

	/**
	 * 一个业务员及其拜访总时长（秒）
	 */
	public static class YeWuYuanBaiFangShiChangVo {
		private String userName;
		/**
		 * Seconds as a string, e.g. "3600" for one hour; converting it to hours or minutes is left
		 * to the caller.
		 */
		private String visitDur;

		public String getUserName() {
			return userName;
		}

		public String getVisitDur() {
			return visitDur;
		}
	}
}
