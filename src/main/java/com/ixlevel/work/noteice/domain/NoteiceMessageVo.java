/*
 * Holds one notice recipient, by msid and name, with that recipient's replies. It and its nested
 * Reply are Serializable, so both can be put in Intent extras or Bundles.
 */
package com.ixlevel.work.noteice.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 通知的一个接收人和他的回复
 */
public class NoteiceMessageVo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String msid;
	private String name;
	/**
	 * NoteiceMessageParser always sets a list here, possibly empty. Other callers may leave it
	 * null, which NoteiceMessageAdapter treats like an empty list.
	 */
	private List<Reply> reply;

	/** 一条回复 */
	public static class Reply implements Serializable {
		private static final long serialVersionUID = 1L;

		private String content;
		private String time;

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}
	}

	public String getMsid() {
		return msid;
	}

	public void setMsid(String msid) {
		this.msid = msid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Reply> getReply() {
		return reply;
	}

	public void setReply(List<Reply> reply) {
		this.reply = reply;
	}
}
