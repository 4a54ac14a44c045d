/*
 * Resolves an overlay reference context to a QPOverlay in the provider's document.
 */
package com.zallato.reader.model.book.core;

public class QPOverlayReferenceBuilder extends QPReferenceBuilder {

	QPOverlayReferenceBuilder(QPStateType type) {
		super(QPReferenceType.QPReferenceOverlay);
	}
	public QPOverlayReferenceBuilder() {
		super(QPReferenceType.QPReferenceOverlay);
	}

	@Override
	QPOverlay referenceByContext(QPReferenceContext context) {
		QPOverlay overlay = null;
		if (this.provider == null || context.pageNumber == 0) {
			return overlay;
		}
		if ((null != context.getOverlayName())) {
			QPPage page = this.provider.document.getPages().get(
					context.pageNumber - 1);
			overlay = page.getOverlays().objectByKey(context.getOverlayName());
		}
		return overlay;
	}

}
