/*
 * Plain serializable bean for one promotional item, holding its quantity as text in numberString
 * so the value is carried through without any parsing.
 */
package com.ixlevel.work.khda.domain;

import java.io.Serializable;

/**
 * 大件促销品：促销品 id、名称、单位，以及客户档案中登记的数量
 */
public class DaJianCuXiaoPinVo implements Serializable {

	private static final long serialVersionUID = -8274015936402718365L;

	private String cxpid;
	private String name;
	private String unit;
	/**
	 * Filled straight from ProductData.amount by DaJianCuXiaoPinUpLoadDataVo.convert, so it may be
	 * null or empty.
	 */
	private String numberString;

	public String getCxpid() {
		return cxpid;
	}

	public void setCxpid(String cxpid) {
		this.cxpid = cxpid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getNumberString() {
		return numberString;
	}

	public void setNumberString(String numberString) {
		this.numberString = numberString;
	}
}
