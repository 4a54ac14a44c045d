package com.zallato.reader.model.book.core;

/**
 * Leaf outline holding an overlay reference.
 */
public class QPOverlayLeafOutline extends QPOverlayOutline {

	QPOverlayLeafOutline() {
		super(true);
		this.setOverlay(QPReference.referenceByType(QPReferenceType.QPReferenceOverlay));
		// The parser fills the overlay reference, so it is the same reference.
		this.setOverlayReference((QPOverlayReference) getOverlay());
	}

	public QPReference getOverlay() {
		return overlay;
	}

	void setOverlay(QPReference overlay) {
		this.overlay = overlay;
	}

	private QPReference overlay;

}
