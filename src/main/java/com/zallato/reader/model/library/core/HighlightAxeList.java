/*
 * Holds one highlight record: account, book, page, color, identifier, an action type, a list of
 * highlight info entries, a remove marker, an upload flag, the highlighted text, a note and a
 * modification time. Every field is a plain value set and read through its own accessor, with no
 * checks or links between fields.
 */
package com.zallato.reader.model.library.core;

import java.util.List;

public class HighlightAxeList {
	private int accountID;
	private int bookID;
	private String color;
	private int pageNumber;
	private String highlightIdentifier;
	/**
	 * A bare int whose values are not checked here.
	 */
	private int actionType;
	/**
	 * Null until set. The setter keeps the given list itself, not a copy.
	 */
	private List<HighlightInfo> axeList;
	/**
	 * Stored as an int rather than a boolean, so callers decide which values count as removed.
	 */
	private int remove;
	/**
	 * Defaults to false. Its accessors are isUploaded and setUploaded.
	 */
	private boolean isUploaded;
	private String contentText;
	private String note;
	/**
	 * Kept as a string; nothing here parses or orders it.
	 */
	private String modifyDate;

	public int getActionType() {
		return actionType;
	}
	public void setActionType(int actionType) {
		this.actionType = actionType;
	}
	public String getContentText() {
		return contentText;
	}
	public void setContentText(String contentText) {
		this.contentText = contentText;
	}
	public int getAccountID() {
		return accountID;
	}
	public void setAccountID(int accountID) {
		this.accountID = accountID;
	}
	public boolean isUploaded() {
		return isUploaded;
	}
	public void setUploaded(boolean isUploaded) {
		this.isUploaded = isUploaded;
	}
	public String getHighlightIdentifier() {
		return highlightIdentifier;
	}
	public void setHighlightIdentifier(String highlightIdentifier) {
		this.highlightIdentifier = highlightIdentifier;
	}
	public int getBookID() {
		return bookID;
	}
	public void setBookID(int bookID) {
		this.bookID = bookID;
	}

	public int getPageNumber() {
		return pageNumber;
	}
	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}
	public String getColor() {
		return color;
	}
	public void setColor(String color) {
		this.color = color;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}

	public int getRemove() {
		return remove;
	}
	public void setRemove(int remove) {
		this.remove = remove;
	}
	public List<HighlightInfo> getAxeList() {
		return axeList;
	}
	public void setAxeList(List<HighlightInfo> axeList) {
		this.axeList = axeList;
	}
	public String getModifyDate() {
		return modifyDate;
	}
	public void setModifyDate(String modifyDate) {
		this.modifyDate = modifyDate;
	}
}
