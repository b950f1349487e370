/*
 * Attendance schedule: four HH:mm strings for morning and afternoon start and end, a unified start
 * time, and a Week of attendance days. Only pmSbsj has a setter, so that afternoon start is the
 * one value callers can change through this class.
 */
package com.ixlevel.domain;

/**
 * 考勤时间。时间格式为 HH:mm，空表示没有该次考勤。
 */
public class KqDateVo {
	/** 统一的上班时间（作为下午上班时间） */
	private String sbsj;
	/** 上午上班时间 */
	private String amSbsj;
	/** 上午下班时间 */
	private String amXbsj;
	/** 下午上班时间 */
	private String pmSbsj;
	/** 下午下班时间 */
	private String pmXbsj;
	/** 每周的考勤日 */
	private Week week;

	public String getSbsj() {
		return sbsj;
	}

	public String getAmSbsj() {
		return amSbsj;
	}

	public String getAmXbsj() {
		return amXbsj;
	}

	public String getPmSbsj() {
		return pmSbsj;
	}

	public void setPmSbsj(String pmSbsj) {
		this.pmSbsj = pmSbsj;
	}

	public String getPmXbsj() {
		return pmXbsj;
	}

	public Week getWeek() {
		return week;
	}

	/**
	 * 每周哪几天考勤：1 考勤，其他值不考勤
	 */
	public static class Week {
		/**
		 * Each day is an int flag. Only 1 means attendance, so an unset day, left at 0, means no
		 * attendance.
		 */
		private int monday;
		private int tuesday;
		private int wednesday;
		private int thursday;
		private int friday;
		private int saturday;
		private int sunday;

		public int getMonday() {
			return monday;
		}

		public int getTuesday() {
			return tuesday;
		}

		public int getWednesday() {
			return wednesday;
		}

		public int getThursday() {
			return thursday;
		}

		public int getFriday() {
			return friday;
		}

		public int getSaturday() {
			return saturday;
		}

		public int getSunday() {
			return sunday;
		}
	}
}
