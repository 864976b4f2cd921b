/*
 * Maps one row of the searchFindHistory table through the @Table and @Column annotations, with
 * dbId flagged isId = true. Each row pairs an account with a search's content and result text.
 */
package com.zenlefen.car.model;

import com.raltedor.orm.core.annotation.Column;
import com.raltedor.orm.core.annotation.Table;

@Table(name = "searchFindHistory")
public class SearchFindHistoryEntity {
	/**
	 * dbId is a primitive long, so an object not yet stored reads 0 here.
	 */
	@Column(name = "dbId", isId = true)
	private long dbId;
	@Column(name = "account")
	private String account;
	@Column(name = "searchContent")
	private String searchContent;
	@Column(name = "searchResult")
	private String searchResult;

	public long getDbId() {
		return dbId;
	}

	public void setDbId(long dbId) {
		this.dbId = dbId;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getSearchContent() {
		return searchContent;
	}

	public void setSearchContent(String searchContent) {
		this.searchContent = searchContent;
	}

	public String getSearchResult() {
		return searchResult;
	}

	public void setSearchResult(String searchResult) {
		this.searchResult = searchResult;
	}

}
