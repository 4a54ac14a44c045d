/*
 * Factory for slide-animation overlays: it wraps the overlay in a plain QPOverlayContext and
 * builds a QPSlideAnimationOverlayController for it, with a new instance on every call.
 */
package com.zallato.reader.view.book.overlay;

import android.content.Context;

import com.zallato.reader.model.book.core.QPOverlay;
import com.zallato.reader.view.book.share.QPOverlayContext;

public class QPSlideAnimationFactory implements QPOverlayFactory 
{
	@Override
	public QPOverlayContext contextWithOverlay(QPOverlay overlay) {
		return new QPOverlayContext(overlay);
	}

	@Override
	public QPSlideAnimationOverlayController controllerWithContext(QPOverlayContext context,
			Context mContext) 
	{
		return new QPSlideAnimationOverlayController(context,mContext);
	}

}
