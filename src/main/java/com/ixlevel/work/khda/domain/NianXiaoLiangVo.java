/*
 * Plain bean for one annual sales entry. countNumber is kept as a string with no numeric parsing,
 * so any text is accepted, and typeName is only filled when the data source supplies it.
 */
package com.ixlevel.work.khda.domain;

import java.io.Serializable;

/**
 * 年销量：产品类型 id、名称及登记的数量
 */
public class NianXiaoLiangVo implements Serializable {

	private static final long serialVersionUID = -5091376248810357264L;

	private String typeId;
	private String typeName;
	private String countNumber;

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getCountNumber() {
		return countNumber;
	}

	public void setCountNumber(String countNumber) {
		this.countNumber = countNumber;
	}
}
