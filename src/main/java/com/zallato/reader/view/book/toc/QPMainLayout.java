/*
 * Stacks the document view and the TOC view in one layout, the TOC added second so it is drawn on
 * top. initToc creates the TOC once, reads its width and gives it to the document view so both
 * slide the same distance; openToc and updateTocBeforeOpen forward to the TOC.
 */
package com.zallato.reader.view.book.toc;

import android.content.Context;
import android.widget.RelativeLayout;

import com.zallato.reader.model.library.core.BookMetadata;
import com.zallato.reader.view.book.ReaderView;

public class QPMainLayout extends RelativeLayout {
	private QPTocView tocView; // 目录视图

	private QPDocView mainDoc; // 主视图

	private int tocWidth;

	private Context context;

	private BookMetadata metadata;

	public QPMainLayout(Context context, ReaderView main,
			BookMetadata metadata, int bookId) {
		super(context);
		this.context = context;
		this.mainDoc = new QPDocView(context, main); // 主视图
		this.addView(mainDoc);
		// Must be set before initToc, which passes it to the new QPTocView.
		this.metadata = metadata;
		initToc(bookId);
	}

	public void openToc() {
		tocView.startTocAnimation();
		invalidate();
	}
	
	public void initToc(int bookId) {
		// Makes repeated calls do nothing once the TOC exists.
		if (tocView == null) {
			tocView = new QPTocView(context, mainDoc, bookId, metadata); // 目录视图
			this.addView(tocView);
			tocWidth = tocView.getTocWidth();
			mainDoc.setTocWidth(tocWidth);
		}
	}

	public void updateTocBeforeOpen(String tocType){
		tocView.updateTOCBeforeOpen(tocType);
	}
}
