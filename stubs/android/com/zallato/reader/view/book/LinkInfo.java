// Stand-in for MuPDF's LinkInfo (its native library can't be had): a link's rectangle on the page,
// in page units from the top-left corner, and the 0-based page it leads to.
package com.zallato.reader.view.book;

import android.graphics.RectF;

public class LinkInfo extends RectF {
	public final int pageNumber;

	public LinkInfo(float left, float top, float right, float bottom, int pageNumber) {
		super(left, top, right, bottom);
		this.pageNumber = pageNumber;
	}
}
