/*
 * One approval step of a leave extension (续假), in the same fields as StateInfo.
 */
package com.ixlevel.work.shenqing.domain;

import java.io.Serializable;

/**
 * It has only getters, and StateInfo(XuJiaProgressInfo) copies all seven fields across, so a field
 * added here reaches the approval adapters only once that constructor copies it too.
 */
public class XuJiaProgressInfo implements Serializable {
	private static final long serialVersionUID = 6090416355781093017L;

	private String userName;
	private String state;
	private String offer;
	private String objection;
	private String time;
	private String head;
	private String signature;

	public String getUserName() {
		return userName;
	}

	public String getState() {
		return state;
	}

	public String getOffer() {
		return offer;
	}

	public String getObjection() {
		return objection;
	}

	public String getTime() {
		return time;
	}

	public String getHead() {
		return head;
	}

	public String getSignature() {
		return signature;
	}
}
