/*
 * Request body for a page of books in one store group, given by a group ID and a start and end
 * book index.
 */
package com.zallato.reader.infrastructure.service.requests;

public class StoreGroupRequest extends BaseServiceRequest {
	private int groupId;
	private int bookStartIndex;
	/**
	 * An unset index is sent as 0, and no range check is made.
	 */
	private int bookEndIndex;
	public int getGroupId() {
		return groupId;
	}
	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
	public int getBookStartIndex() {
		return bookStartIndex;
	}
	public void setBookStartIndex(int bookStartIndex) {
		this.bookStartIndex = bookStartIndex;
	}
	public int getBookEndIndex() {
		return bookEndIndex;
	}
	public void setBookEndIndex(int bookEndIndex) {
		this.bookEndIndex = bookEndIndex;
	}
}
