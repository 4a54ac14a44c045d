/*
 * Media overlay context that adds one flag, isCurrentPageOnly, read from the overlay's
 * "currentPageOnly" string property at construction.
 */
package com.zallato.reader.view.book.overlay;

import com.zallato.reader.model.book.core.QPOverlay;

public class QPAudioOverlayContext extends QPMeidaOverlayContext {
	public boolean isCurrentPageOnly;

	private static final String PropertyCurrentPageOnly = "currentPageOnly";

	public QPAudioOverlayContext(QPOverlay overlay) {
		super(overlay);
		setupIsCurrentPageOnly();
	}

	private void setupIsCurrentPageOnly() {
		String currentPageOnly = overlay
				.getStringWithName(PropertyCurrentPageOnly);
		// A missing or empty property leaves the flag false; other text goes through
		// Boolean.parseBoolean, so only "true" in any letter case sets it.
		if (currentPageOnly != null) {
			if (currentPageOnly.isEmpty() == false) {
				this.isCurrentPageOnly = Boolean.parseBoolean(currentPageOnly);
			}
		}
	}
}
