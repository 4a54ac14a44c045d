/*
 * Media overlay context for cover video that adds nothing to its parent.
 */
package com.zallato.reader.view.book.overlay;

import com.zallato.reader.model.book.core.QPOverlay;

public class QPCoverVideoOverlayContext extends QPMeidaOverlayContext {
	public QPCoverVideoOverlayContext(QPOverlay overlay) {
		super(overlay);
	}
}
