/*
 * Gson fills these objects by field name. The nested classes use the JSON keys exactly, including
 * the sematic_description spelling, so renaming a field stops it being filled. Only a status of 0
 * means success, so check status before reading result.
 */
package com.ixlevel.domain;

/**
 * 逆地理编码接口的返回结果（Gson 按字段名解析）：
 * {"status":0,"result":{"formatted_address":"..","sematic_description":"..",
 * "addressComponent":{"province":"..","city":"..","district":"..","street":"..","street_number":".."}}}
 */
public class MyGeoCodeResult {

	/** 0 表示成功 */
	private int status;
	private Result result;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	public static class Result {
		/** 结构化地址 */
		public String formatted_address;
		/** 当前位置结合 POI 的语义化描述 */
		public String sematic_description;
		public AddressComponent addressComponent;
	}

	public static class AddressComponent {
		public String province;
		public String city;
		public String district;
		public String street;
		public String street_number;
	}
}
