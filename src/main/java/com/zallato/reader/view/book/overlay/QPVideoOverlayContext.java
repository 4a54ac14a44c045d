/*
 * Holds the video overlay's cover and decoration image settings, read when the context is built
 * from the overlay references named "coverImage" and "decorationImage". Each image keeps its
 * resource name plus a width and a height parsed from the reference's first two options. A missing
 * reference leaves the name null and both sizes 0. A non-numeric option makes the constructor
 * throw NumberFormatException.
 */
package com.zallato.reader.view.book.overlay;

import com.zallato.reader.model.book.core.QPOverlay;
import com.zallato.reader.model.book.core.QPReference;

public class QPVideoOverlayContext extends QPMeidaOverlayContext {
	static final String PropertyCoverImage = "coverImage";
	static final String PropertyDecorationImage = "decorationImage";

	public String coverImage;
	public float coverImageWidth;
	public float coverImageHeight;
	
	public String decorationImage;
	public float decorationImageWidth;
	public float decorationImageHeight;

	public QPVideoOverlayContext(QPOverlay overlay) {
		super(overlay);
		
		// Both images are read once here, after the base context has set overlay.
		setupCoverImage();
		setupDecorationImage();
	}

	private void setupCoverImage() {
		QPReference reference = overlay.getReferenceWithName(PropertyCoverImage);
		if (reference != null) {
			coverImage = reference.context.getResourceName();
		
			// Width is read from option 0 and height from option 1, both as numeric strings; with
			// fewer than two options both stay 0.
			if (reference.options.size() > 1) {
				String coverWidth = (String) reference.options.get(0).getValue();
				coverImageWidth = Float.parseFloat(coverWidth);
				String coverHeight = (String) reference.options.get(1).getValue();
				coverImageHeight = Float.parseFloat(coverHeight);
			}
		}
	}
	private void setupDecorationImage() {
		QPReference reference = overlay.getReferenceWithName(PropertyDecorationImage);
		if (reference != null) {
			decorationImage = reference.context.getResourceName();
			
			// Same option layout as the cover image: width first, height second.
			if (reference.options.size() > 1) {
				String coverWidth = (String) reference.options.get(0).getValue();
				decorationImageWidth = Float.parseFloat(coverWidth);
				String coverHeight = (String) reference.options.get(1).getValue();
				decorationImageHeight = Float.parseFloat(coverHeight);
			}
		}

	}
}
