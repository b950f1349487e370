/*
 * Public-field container for recognised business-card text, one string per field, with remaining
 * text kept in other; fields stay null until assigned.
 */
package com.ixlevel.work.khda.ocr;

import java.io.Serializable;

/**
 * 名片识别结果：单位、电话、手机、姓名、地址及其余文字，用于预填新建客户表单
 */
public class OCRItems implements Serializable {

	private static final long serialVersionUID = -4630915287503174926L;

	public String department;
	public String telephone;
	public String cellphone;
	public String name;
	public String address;
	public String other;
}
