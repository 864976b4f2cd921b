/*
 * Holds one notice item: a NoticeInfo payload plus icon, total count, column name and its own
 * dealerId, separate from the one inside NoticeInfo. The three Integer getters report 0 when
 * unset; entity and columnName stay null until set.
 */
package com.zenlefen.car.model;

public class NoticeEntity {
	private Integer icon;
	private Integer totalNum;
	private NoticeInfo entity;
	private String columnName;
	private Integer dealerId;

	public Integer getIcon() {
		return icon == null ? 0 : icon;
	}
	public void setIcon(Integer icon) {
		this.icon = icon;
	}

	public Integer getTotalNum() {
		return totalNum == null ? 0 : totalNum;
	}
	public void setTotalNum(Integer totalNum) {
		this.totalNum = totalNum;
	}

	public NoticeInfo getEntity() {
		return entity;
	}
	public void setEntity(NoticeInfo entity) {
		this.entity = entity;
	}
	public String getColumnName() {
		return columnName;
	}
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}
	public Integer getDealerId() {
		return dealerId == null ? 0 : dealerId;
	}
	public void setDealerId(Integer dealerId) {
		this.dealerId = dealerId;
	}

}
