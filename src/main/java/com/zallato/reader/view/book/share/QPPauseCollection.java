/*
 * Typed collection of pauses for one overlay context, which is passed to QPCollection as its
 * owner.
 */
package com.zallato.reader.view.book.share;

import com.zallato.reader.model.book.core.QPCollection;

public class QPPauseCollection extends QPCollection<QPPause> {
	public QPOverlayContext context;
	public QPPauseCollection(Object owner) {
		super(owner);
	}
	
	static QPPauseCollection collectionWithContext(QPOverlayContext context)
	{
		return new QPPauseCollection(context);
	}
	
}
