/*
 * Contract for one overlay type: first build the type's context from a parsed QPOverlay, then
 * build the controller that renders that context inside an Android Context.
 */
package com.zallato.reader.view.book.overlay;

import android.content.Context;

import com.zallato.reader.model.book.core.QPOverlay;
import com.zallato.reader.view.book.share.QPOverlayContext;
import com.zallato.reader.view.book.share.QPOverlayController;

public interface QPOverlayFactory
{

	QPOverlayContext contextWithOverlay(QPOverlay overlay);
	
	QPOverlayController controllerWithContext(QPOverlayContext context,Context mContext);
	
}
