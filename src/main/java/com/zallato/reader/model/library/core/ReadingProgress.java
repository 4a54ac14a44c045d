/*
 * Holds one account's reading position: catalog id, page number, product id, a token flag and
 * creation and update times.
 */
package com.zallato.reader.model.library.core;

public class ReadingProgress {
	private int accountId;
	private int masterCatalogId;
	/**
	 * A primitive int that reads 0 until set.
	 */
	private int pageNumber;
	private int productId;
	/**
	 * Defaults to false. Its getter is isTokenProvided.
	 */
	private boolean tokenProvided;
	/**
	 * Both timestamps are strings with no parsing or format check here.
	 */
	private String updateTime;
	private String createTime;

	public int getAccountId() {
		return accountId;
	}

	public void setAccountId(int accountId) {
		this.accountId = accountId;
	}

	public int getMasterCatalogId() {
		return masterCatalogId;
	}

	public void setMasterCatalogId(int masterCatalogId) {
		this.masterCatalogId = masterCatalogId;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public boolean isTokenProvided() {
		return tokenProvided;
	}

	public void setTokenProvided(boolean tokenProvided) {
		this.tokenProvided = tokenProvided;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

}
