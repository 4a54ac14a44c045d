/*
 * Wraps an overlay so it can sit in a QPOverlayProxyCollection, recording the QPParserOverlayList
 * that owns it and a page index.
 */
package com.zallato.reader.model.book.core;

class QPOverlayProxy extends QPObject {

	private QPParserOverlayList owner;
	private QPOverlay overlay;
	private int pageIndex;

	QPOverlayProxy(QPOverlay overlay) {
		this.setOverlay(overlay);
	}
	
	@Override
	void didAddIntoCollection(QPCollection collection) {
		// The owner is taken only from a QPOverlayProxyCollection, whose owner is cast to
		// QPParserOverlayList. Adding to any other collection leaves the owner unchanged, while
		// removal from any collection clears it.
		if (collection instanceof QPOverlayProxyCollection<?>) {
			this.setOwner((QPParserOverlayList) ((QPOverlayProxyCollection<QPOverlayProxy>) collection).getOwner());
		}
	}

	@Override
	void didRemoveFromCollection(QPCollection collection) {
		this.setOwner(null);
	}

	static QPOverlayProxy proxyWithOverlay(QPOverlay overlay) {
		return new QPOverlayProxy(overlay);
	}

	QPOverlay getOverlay() {
		return overlay;
	}

	void setOverlay(QPOverlay overlay) {
		this.overlay = overlay;
	}

	QPParserOverlayList getOwner() {
		return owner;
	}

	void setOwner(QPParserOverlayList owner) {
		this.owner = owner;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

}
