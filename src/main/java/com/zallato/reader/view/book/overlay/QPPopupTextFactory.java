/*
 * Builds overlays of the "text" type on the base QPOverlayContext, which
 * QPPopupTextOverlayController renders as HTML in a WebView.
 */
package com.zallato.reader.view.book.overlay;

import android.content.Context;

import com.zallato.reader.model.book.core.QPOverlay;
import com.zallato.reader.view.book.share.QPOverlayContext;

public class QPPopupTextFactory implements QPOverlayFactory {
	
	@Override
	public QPOverlayContext contextWithOverlay(QPOverlay overlay)
	{
		return new QPOverlayContext(overlay);
	}
	
	@Override
	public QPPopupTextOverlayController controllerWithContext(QPOverlayContext context,Context mContext) 
	{
		return new QPPopupTextOverlayController(context,mContext);
	}
}
