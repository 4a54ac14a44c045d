/*
 * Plain bookmark record: the page number, a description and a save time, plus a sync action code
 * and two flags, all read and written through simple accessors.
 */
package com.zallato.reader.model.library.core;

/**
 * A bookmark on one page. actionType: 0 synced, 1 added, 2 removed, 3 changed.
 */
public class FavoriteInfo {
	private int pageNumber;
	private String description;
	/**
	 * Kept as a string, so its format is whatever the writer stored; nothing here parses or checks
	 * it.
	 */
	private String saveTime;
	private int actionType;
	private boolean isDelete;
	private boolean isUpload;

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSaveTime() {
		return saveTime;
	}

	public void setSaveTime(String saveTime) {
		this.saveTime = saveTime;
	}

	public int getActionType() {
		return actionType;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	public boolean isDelete() {
		return isDelete;
	}

	/**
	 * The setter is named setDelete while the getter keeps the is-prefix, the usual JavaBean form
	 * for a boolean.
	 */
	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	public boolean isUpload() {
		return isUpload;
	}
}
