/*
 * Integer codes for a book's download and unzip lifecycle; DownloadService tests DOWNLOADING and
 * UNZIPPED to choose pausing and the path to delete.
 */
package com.zallato.reader.infrastructure;

public class DownloadState {	
	public static final int NONE = 0;
	public static final int WAITING = 1;
	public static final int DOWNLOADING = 2;
	public static final int PENDING = 3;
	public static final int FINISHED = 4;
	public static final int UNZIPPING = 5;
	public static final int UNZIPPED = 6;
	public static final int FAIL = 7;
	public static final int UNZIPSTOPED = 9;
	public static final int DAMAGED = 10;
}
