/*
 * Carries the fields of one push-notice record, which NoticeEntity holds through its entity field.
 * Every Integer getter turns an unset value into 0. The Long time fields and the String fields
 * come back null when never set, so callers have to check those themselves.
 */
package com.zenlefen.car.model;

public class NoticeInfo{

	private Integer id;
	private Long operationTime;
	private Long lastPushTime;
	private String pushColumnName;
	private String afterOpenUrl;
	private Integer carOrderId;
	private String pushComment;
	private String pushOperator;
	private Integer logStatus;
	private Integer carSourceId;
	private Integer dealerId;
	private String phoneNum;
	private Integer carDemandId;
	private Integer androidBroadcastStatus;
	private Integer iosBroadcastStatus;
	private Long createTime;


	/**
	 * Returns 0 both when id was never set and when it was set to 0, so the getter alone cannot
	 * tell the two apart; the same holds for each Integer getter below.
	 */
	public Integer getId() {
		return id == null ? 0 : id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	/**
	 * Unlike the Integer getters, this and the other Long getters return null when unset, so
	 * unboxing the result into a long can throw NullPointerException.
	 */
	public Long getOperationTime() {
		return operationTime;
	}
	public void setOperationTime(Long operationTime) {
		this.operationTime = operationTime;
	}
	public Long getLastPushTime() {
		return lastPushTime;
	}
	public void setLastPushTime(Long lastPushTime) {
		this.lastPushTime = lastPushTime;
	}
	public String getPushColumnName() {
		return pushColumnName;
	}
	public void setPushColumnName(String pushColumnName) {
		this.pushColumnName = pushColumnName;
	}
	public String getAfterOpenUrl() {
		return afterOpenUrl;
	}
	public void setAfterOpenUrl(String afterOpenUrl) {
		this.afterOpenUrl = afterOpenUrl;
	}
	public Integer getCarOrderId() {
		return carOrderId == null ? 0 : carOrderId;
	}
	public void setCarOrderId(Integer carOrderId) {
		this.carOrderId = carOrderId;
	}
	public String getPushComment() {
		return pushComment;
	}
	public void setPushComment(String pushComment) {
		this.pushComment = pushComment;
	}
	public String getPushOperator() {
		return pushOperator;
	}
	public void setPushOperator(String pushOperator) {
		this.pushOperator = pushOperator;
	}
	public Integer getLogStatus() {
		return logStatus == null ? 0 : logStatus;
	}
	public void setLogStatus(Integer logStatus) {
		this.logStatus = logStatus;
	}
	public Integer getCarSourceId() {
		return carSourceId == null ? 0 : carSourceId;
	}
	public void setCarSourceId(Integer carSourceId) {
		this.carSourceId = carSourceId;
	}
	public Integer getDealerId() {
		return dealerId == null ? 0 : dealerId;
	}
	public void setDealerId(Integer dealerId) {
		this.dealerId = dealerId;
	}
	public String getPhoneNum() {
		return phoneNum;
	}
	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
	public Integer getCarDemandId() {
		return carDemandId == null ? 0 : carDemandId;
	}
	public void setCarDemandId(Integer carDemandId) {
		this.carDemandId = carDemandId;
	}
	/**
	 * A new NoticeInfo reports 0 here and from getIosBroadcastStatus, the same as a record stored
	 * with status 0.
	 */
	public Integer getAndroidBroadcastStatus() {
		return androidBroadcastStatus == null ? 0 :androidBroadcastStatus;
	}
	public void setAndroidBroadcastStatus(Integer androidBroadcastStatus) {
		this.androidBroadcastStatus = androidBroadcastStatus;
	}
	public Integer getIosBroadcastStatus() {
		return iosBroadcastStatus == null ? 0 : iosBroadcastStatus;
	}
	public void setIosBroadcastStatus(Integer iosBroadcastStatus) {
		this.iosBroadcastStatus = iosBroadcastStatus;
	}
	/**
	 * createTime has no null default, so a fresh object returns null here.
	 */
	public Long getCreateTime() {
		return createTime;
	}
	public void setCreateTime(Long createTime) {
		this.createTime = createTime;
	}
}
