/*
 * Holds shared constants for the reader: a log tag, message codes for handlers, durations in
 * milliseconds and two float sizes. It also builds book paths from a static book id.
 */
package com.zallato.reader.util;

import com.zallato.reader.infrastructure.App;

public class QPConstants {

	public static final String TAG = "ZallaTo";
	public static final int MSG_CHANGE_PAGE = 1;
	public static final int MSG_HIDEN_BUTTONS = 2;
	public static final int SHOW_NEXT = 3;
	public static final int SHOW_PREVIOUS = 4;
	public static final int SCALE_OUT = 5;
	public static final int SCALE_IN = 6;
	public static final int SHOW_SELECT_SLIDE = 7;
	public static final int MEDIA_TIME_UPDATE = 8;
	public static final int MSG_PAGE_FLIPPING = 9;
	public static final int MSG_GET_LAST_PAGE_NUM_SUCCESS = 10;
	public static final int MSG_GET_BOOKMARK_LIST_SUCCESS = 11;
	public static final int MSG_GET_BOOKMARK_LIST_FROM_LOCAL_DB = 12;
	public static final int MSG_UPDATE_BUTTON_STATES = 13;
	public static final int MSG_GET_HIGHLIGHT_LIST_SUCCESS = 13;
	public static final int MSG_GET_HIGHLIGHT_LIST_FROM_LOCAL_DB = 14;

	public static final int FUNCTIONBAR_HIDDEN_DURATION = 5 * 1000;
	public static final int TOC_SHOW_HIDE_DURATION = 500;

	/**
	 * Static, so setBookId called on any instance changes the paths every caller gets; it is 0
	 * until set.
	 */
	private static int bookId;

	private static QPConstants instance;

	/**
	 * Book directory, then id, then "/Resources/", so id 7 gives the directory followed by
	 * "7/Resources/"; getRootPath gives the same without that suffix.
	 */
	public static String getResourcePath() {

		return App.getBookDirctory() + bookId + "/Resources/";
	}

	public static String getRootPath() {

		return App.getBookDirctory() + bookId;
	}

	public void setBookId(int id) {
		bookId = id;
	}

	public static QPConstants getInstance() {
		if (instance == null) {
			instance = new QPConstants();
		}
		return instance;
	}

	public static final float IPAD_WIDTH = 768;
	public static final float IPAD_HEIGHT = 1004;
}
