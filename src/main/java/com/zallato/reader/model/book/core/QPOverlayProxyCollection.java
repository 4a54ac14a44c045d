/*
 * Overlay-proxy collection holding a QPParserOverlayList owner, which each QPOverlayProxy copies
 * as its owner when added.
 */
package com.zallato.reader.model.book.core;

public class QPOverlayProxyCollection<T> extends QPCollection<T> {

	QPOverlayProxyCollection(QPParserOverlayList owner) {
		super(false);
		this.setOwner(owner);
	}
	
	static QPOverlayProxyCollection collectionWithOwner(QPParserOverlayList owner) {
		return new QPOverlayProxyCollection(owner);
	}
}
