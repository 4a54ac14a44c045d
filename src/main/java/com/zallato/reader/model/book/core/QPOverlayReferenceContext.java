/*
 * Carries the one-based page number and overlay name that QPOverlayReferenceBuilder uses to find
 * an overlay. setPageNumber writes the inherited field the builder reads.
 */
package com.zallato.reader.model.book.core;

public class QPOverlayReferenceContext extends QPReferenceContext {

	private String overlayName;

	QPOverlayReferenceContext() {
		super(QPReferenceType.QPReferenceOverlay);
	}

	public int getPageNumber() {
		return pageNumber;
	}

	void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	@Override
	public String getOverlayName() {
		return overlayName;
	}

	@Override
	void setOverlayName(String overlayName) {
		this.overlayName = overlayName;
	}

}
