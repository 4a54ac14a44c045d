package com.zallato.reader.view.book;

import android.graphics.RectF;

/**
 * The text-search hit shown on one page (0-based pageNumber), kept process-wide. The reader has no
 * search task, so nothing sets a hit yet.
 */
public class SearchTaskResult {
	public int pageNumber;
	public RectF[] searchBoxes;
	/**
	 * One hit for the whole process; set replaces it, and set(null) clears it.
	 */
	private static SearchTaskResult current;

	public static SearchTaskResult get() {
		return current;
	}

	public static void set(SearchTaskResult result) {
		current = result;
	}
}
