/*
 * Pairs scroll image overlays with QPScrollImageOverlayContext and QPScrollImageOverlayController.
 * Both methods declare those narrower return types, so callers holding this factory get them
 * without a cast.
 */
package com.zallato.reader.view.book.overlay;

import android.content.Context;

import com.zallato.reader.model.book.core.QPOverlay;
import com.zallato.reader.view.book.share.QPOverlayContext;

public class QPScrollImageFactory implements QPOverlayFactory{

	@Override
	public QPScrollImageOverlayContext contextWithOverlay(QPOverlay overlay) {
		return new QPScrollImageOverlayContext(overlay);
	}

	@Override
	public QPScrollImageOverlayController controllerWithContext(QPOverlayContext context,
			Context mContext) {
		return new QPScrollImageOverlayController(context,mContext);
	}

}
