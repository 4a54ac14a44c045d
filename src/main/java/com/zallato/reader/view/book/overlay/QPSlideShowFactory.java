/*
 * Creates the slide-show overlay pair: a QPSlideShowOverlayContext wrapping a QPOverlay, and a
 * QPSlideShowOverlayController built around a given context and Android context.
 */
package com.zallato.reader.view.book.overlay;

import android.content.Context;

import com.zallato.reader.model.book.core.QPOverlay;
import com.zallato.reader.view.book.share.QPOverlayContext;

public class QPSlideShowFactory implements QPOverlayFactory {
	@Override
	public QPSlideShowOverlayContext contextWithOverlay(QPOverlay overlay) {
		return new QPSlideShowOverlayContext(overlay);
	}
	
	@Override
	public QPSlideShowOverlayController controllerWithContext(QPOverlayContext context, Context mContext) {
		return new QPSlideShowOverlayController(context, mContext);
	}

}
