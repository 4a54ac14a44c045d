/*
 * Pairs button overlay objects: contextWithOverlay uses the plain QPOverlayContext, and
 * controllerWithContext builds a QPButtonOverlayController that reads states from that context.
 */
package com.zallato.reader.view.book.overlay;

import android.content.Context;

import com.zallato.reader.model.book.core.QPOverlay;
import com.zallato.reader.view.book.share.QPOverlayContext;

public class QPButtonFactory implements QPOverlayFactory {
	public QPOverlayContext contextWithOverlay(QPOverlay overlay) {
		return new QPOverlayContext(overlay);
	}
	
	public QPButtonOverlayController controllerWithContext(QPOverlayContext context,
			Context mContext) {
		return new QPButtonOverlayController(context, mContext);
	}
}
