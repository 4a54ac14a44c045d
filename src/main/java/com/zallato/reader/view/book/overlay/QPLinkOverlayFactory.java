/*
 * Pairs link overlays with QPLinkOverlayContext, which parses linkType and linkTo, and with
 * QPLinkOverlayController. The controller casts its context to QPLinkOverlayContext, so it must
 * receive one created by contextWithOverlay.
 */
package com.zallato.reader.view.book.overlay;

import android.content.Context;

import com.zallato.reader.model.book.core.QPOverlay;
import com.zallato.reader.view.book.share.QPOverlayContext;
import com.zallato.reader.view.book.share.QPOverlayController;

public class QPLinkOverlayFactory implements QPOverlayFactory {

	@Override
	public QPLinkOverlayContext contextWithOverlay(QPOverlay overlay) {
		return new QPLinkOverlayContext(overlay);
	}

	@Override
	public QPOverlayController controllerWithContext(
			QPOverlayContext context, Context mContext) {
		return new QPLinkOverlayController(context,mContext);
	}

}
