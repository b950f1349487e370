/*
 * One check-in (签到) on a business trip (cc_getPhoto): when and where it was made, the
 * coordinates, and the server paths of its photos.
 */
package com.ixlevel.work.shenqing.domain;

import java.io.Serializable;
import java.util.List;

public class ChuChaiQianDaoVo implements Serializable {
	private static final long serialVersionUID = 8794437250171935014L;

	private String time;// 签到时间
	private String wz;// 签到位置
	private String longitude;
	private String latitude;
	private List<String> photos;// 照片路径

	public String getTime() {
		return time;
	}

	public String getWz() {
		return wz;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public List<String> getPhotos() {
		return photos;
	}
}
