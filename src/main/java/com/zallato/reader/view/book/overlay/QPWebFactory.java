/*
 * Supplies web overlays with a plain QPOverlayContext and a QPWebOverlayController built from that
 * context and the Android context.
 */
package com.zallato.reader.view.book.overlay;

import android.content.Context;

import com.zallato.reader.model.book.core.QPOverlay;
import com.zallato.reader.view.book.share.QPOverlayContext;

public class QPWebFactory implements QPOverlayFactory { 
	@Override
	public QPOverlayContext contextWithOverlay(QPOverlay overlay) {
		return new QPOverlayContext(overlay);
	}

	@Override
	public QPWebOverlayController controllerWithContext(QPOverlayContext overlayContext, Context context) {
		return new QPWebOverlayController(overlayContext, context);
	}
}
