/*
 * Outline node for overlays that can carry an overlay reference; overlayOutline builds a leaf or a
 * group subclass from the flag.
 */
package com.zallato.reader.model.book.core;

public class QPOverlayOutline extends QPOutline {
	
	private QPOverlayReference overlayReference;

	QPOverlayOutline(boolean isLeaf) {
		super(isLeaf);
	}

	/**
	 * Null when there is no parent; a parent that is not a QPOverlayOutline throws
	 * ClassCastException.
	 */
	QPOverlayOutline parentOverlay() {
		return (QPOverlayOutline) this.parent;
	}

	static QPOverlayOutline overlayOutline(boolean isLeaf) {
		QPOverlayOutline retOverlay = isLeaf ?  new QPOverlayLeafOutline() : new QPOverlayGroupOutline();
		return retOverlay;
	}

	public QPOverlayReference getOverlayReference() {
		return overlayReference;
	}

	void setOverlayReference(QPOverlayReference overlayReference) {
		this.overlayReference = overlayReference;
	}

}
