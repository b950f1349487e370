/*
 * Holds one notice with its images and attachments, as filled by NoteiceParser; isEmpty is its
 * only logic and looks at the server id alone.
 */
package com.ixlevel.work.noteice.domain;

import android.text.TextUtils;

import com.ixlevel.domain.FileVo;
import com.ixlevel.domain.ImageVo;

import java.io.Serializable;
import java.util.List;

/**
 * 一条通知：标题、内容、发布人、发布时间、图片和附件
 */
public class NoteiceVo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String content;
	/** 发布人姓名 */
	private String publisher;
	private String time;
	/**
	 * NoteiceParser sets both lists even when the JSON has none, so parsed notices carry empty
	 * lists, not null.
	 */
	private List<ImageVo> imgData;
	private List<FileVo> files;

	/** 没有编号的通知无法查看 */
	public boolean isEmpty() {
		// True for a null or empty id. NoteiceParser leaves id null when the JSON has no id, while
		// its other text fields fall back to an empty string.
		return TextUtils.isEmpty(id);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public List<ImageVo> getImgData() {
		return imgData;
	}

	public void setImgData(List<ImageVo> imgData) {
		this.imgData = imgData;
	}

	public List<FileVo> getFiles() {
		return files;
	}

	public void setFiles(List<FileVo> files) {
		this.files = files;
	}
}
