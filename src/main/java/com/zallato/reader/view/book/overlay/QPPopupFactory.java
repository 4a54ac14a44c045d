/*
 * Builds popup overlays on the base QPOverlayContext with no extra parsing, and displays them
 * through QPPopupOverlayController as an image that changes with state.
 */
package com.zallato.reader.view.book.overlay;

import android.content.Context;

import com.zallato.reader.model.book.core.QPOverlay;
import com.zallato.reader.view.book.share.QPOverlayContext;

public class QPPopupFactory implements QPOverlayFactory{

	@Override
	public QPOverlayContext contextWithOverlay(QPOverlay overlay)
	{
		return new QPOverlayContext(overlay);
	}
	
	@Override
	public QPPopupOverlayController controllerWithContext(QPOverlayContext context,Context mContext) {
		return new QPPopupOverlayController(context,mContext);
	}

}
