/*
 * Overlay-typed reference that holds the resolved QPOverlay, which stays null until setReference
 * is called, since updateByProvider does nothing.
 */
package com.zallato.reader.model.book.core;

public class QPOverlayReference extends QPReference {

	private QPOverlay reference;
	
	QPOverlayReference(QPReferenceType qpReferenceType) {
		super(qpReferenceType);
	}
	
	public QPOverlayReference() {
		super(QPReferenceType.QPReferenceOverlay);
	}

	void updateByProvider(QPReferenceProvider provider) {
		
	}

	public QPOverlay getReference() {
		return reference;
	}

	void setReference(QPOverlay reference) {
		this.reference = reference;
	}

}
