/*
 * Message "what" codes posted to Android Handlers; DownloadService sends DOWNLOAD_BEGIN,
 * DOWNLOAD_PROGRESS_CHANGED, DOWNLOAD_PAUSE, DOWNLOAD_COMPLETE and the exception codes. Values
 * must stay distinct because a receiver tells messages apart only by this number, and they are not
 * listed in numeric order.
 */
package com.zallato.reader.infrastructure;

public class HandlerCommand {
	public static final int DELETE_BOOK = 1;
	public static final int DECODE_STYLE_COMPLETE = 9;
	public static final int GET_CATALOG_SUCCESS = 10;
	public static final int GET_PRODUCT_LIST_SUCCESS = 11;
	public static final int GET_PRODUCT_SUCCESS = 12;
	public static final int GET_CLOUD_BOOK_SUCCESS = 13;	
	public static final int LOADING = 14;
	public static final int DEALING = 15;
	public static final int UNZIPPING = 16;
	public static final int FAIL = 17;
	public static final int DOWNLOAD_PAUSE = 18;
	public static final int UNZIP_CHANGED = 19;
	public static final int GET_BOOK_TOTAL_SIZE = 20;
	public static final int REQUEST_SUCCESS = 21;
	public static final int DOWNLOAD_PROGRESS_CHANGED = 6;
	public static final int DOWNLOAD_COMPLETE = 7;
	public static final int DOWNLOAD_BEGIN = 5;
	public static final int UNZIP_COMPLETE = 8;
	
	
	/**
	 * Failure codes are negative, except GET_DATA_FAILED at 404.
	 */
	public static final int GET_DATA_FAILED = 404;
	public static final int UNKNOWN_EXCEPTION = -1;
	public static final int INTERNET_EXCEPTION = -2;
	public static final int SERVER_CONNECT_EXCEPTION = -3;
	public static final int ZIP_IO_EXCEPTION = -4;
	public static final int ZIP_DAMAGED_EXCEPTION = -5;
	
}
