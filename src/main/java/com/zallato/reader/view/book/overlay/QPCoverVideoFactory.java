/*
 * Pairs cover video overlay objects: contextWithOverlay returns a QPCoverVideoOverlayContext, the
 * type that QPCoverVideoOverlayController casts its context to, and controllerWithContext builds
 * that controller.
 */
package com.zallato.reader.view.book.overlay;

import android.content.Context;

import com.zallato.reader.model.book.core.QPOverlay;
import com.zallato.reader.view.book.share.QPOverlayContext;

public class QPCoverVideoFactory implements QPOverlayFactory {
	public QPOverlayContext contextWithOverlay(QPOverlay overlay) {
		return new QPCoverVideoOverlayContext(overlay);
	}
	
	public QPCoverVideoOverlayController controllerWithContext(QPOverlayContext context,
			Context mContext) {
		return new QPCoverVideoOverlayController(context, mContext);
	}
}
