/*
 * Carries one image record as a Serializable bean, exposing each field through a plain getter and
 * setter with no checks. It holds a numeric id, several path-like strings kept under their own
 * names, and an optional Bitmap. toString joins the fields for logging, and the static accessor
 * returns the class's serial version constant without needing an instance.
 */
package com.ixlevel.domain;

import android.graphics.Bitmap;

import java.io.Serializable;

public class ImageVo implements Serializable {

	/**
	 * Fixed stream version: changing it makes instances written under the old value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -9160184005852110022L;
	/**
	 * Starts at 0 until setImageId runs, as any primitive long field does.
	 */
	private long imageId;
	
	private String pid;
	private String imgPath;
	private String slt;
	
	private String localPath;
	private Bitmap sltBitmap;
	
	private String lrsj;
	
    
    public String getPid() {
		return pid;
	}
	public void setPid(String pid) {
		this.pid = pid;
	}
	public String getLrsj() {
        return lrsj;
    }
    public void setLrsj(String lrsj) {
        this.lrsj = lrsj;
    }
    public long getImageId() {
		return imageId;
	}
	public void setImageId(long imageId) {
		this.imageId = imageId;
	}
	public String getLocalPath() {
		return localPath;
	}
	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}
	public Bitmap getSltBitmap() {
		return sltBitmap;
	}
	public void setSltBitmap(Bitmap sltBitmap) {
		this.sltBitmap = sltBitmap;
	}
	public String getSlt() {
		return slt;
	}
	public void setSlt(String slt) {
		this.slt = slt;
	}
	public String getImgPath() {
		return imgPath;
	}
	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
	@Override
	public String toString() {
		// Null fields print as the word null through string concatenation, and pid is not part of
		// the output.
		return "ImageVo [imageId=" + imageId + ", imgPath=" + imgPath + ", slt=" + slt + ", localPath=" + localPath
				+ ", sltBitmap=" + sltBitmap + ", lrsj=" + lrsj + "]";
	}
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
