/*
 * Tracks one photo for upload: the local photoUrl, whether it has been uploaded, the resulting
 * qiniuUrl, an uploadLeng value and a type code.
 */
package com.zenlefen.car.model;

public class UploadModel {
	private String photoUrl;
	private boolean isUpload;
	private String qiniuUrl;
	private long uploadLeng;
	/**
	 * type is 111 when the no-argument constructor is used; the two-argument constructor replaces
	 * it.
	 */
	private int type=111;
	public UploadModel(){
		
	}
	public UploadModel(String photoUrl, int type){
		this.photoUrl = photoUrl;
		this.type = type;
	}
	
	public String getPhotoUrl() {
		return photoUrl;
	}
	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
	/**
	 * Returns false until setUpload(true) is called.
	 */
	public boolean isUpload() {
		return isUpload;
	}
	public void setUpload(boolean isUpload) {
		this.isUpload = isUpload;
	}
	public String getQiniuUrl() {
		return qiniuUrl;
	}
	public void setQiniuUrl(String qiniuUrl) {
		this.qiniuUrl = qiniuUrl;
	}
	public long getUploadLeng() {
		return uploadLeng;
	}
	public void setUploadLeng(long uploadLeng) {
		this.uploadLeng = uploadLeng;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
}
