/*
 * Builds the video overlay's context and controller, the pair the overlay factory interface asks
 * for, passing the Android context through to the controller.
 */
package com.zallato.reader.view.book.overlay;

import android.content.Context;

import com.zallato.reader.model.book.core.QPOverlay;
import com.zallato.reader.view.book.share.QPOverlayContext;

public class QPVideoFactory implements QPOverlayFactory { 
	@Override
	public QPVideoOverlayContext contextWithOverlay(QPOverlay overlay) {
		return new QPVideoOverlayContext(overlay);
	}

	@Override
	public QPVideoOverlayController controllerWithContext(QPOverlayContext overlayContext, Context context) {
		return new QPVideoOverlayController(overlayContext, context);

	}

}
