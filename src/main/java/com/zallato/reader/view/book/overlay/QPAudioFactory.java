/*
 * Pairs audio overlay objects: contextWithOverlay wraps an overlay in a QPAudioOverlayContext, and
 * controllerWithContext builds a QPAudioOverlayController, which casts its context to that type.
 */
package com.zallato.reader.view.book.overlay;

import android.content.Context;

import com.zallato.reader.model.book.core.QPOverlay;
import com.zallato.reader.view.book.share.QPOverlayContext;

public class QPAudioFactory implements QPOverlayFactory {
	public QPAudioOverlayContext contextWithOverlay(QPOverlay overlay) {
		return new QPAudioOverlayContext(overlay);
	}
	
	public QPAudioOverlayController controllerWithContext(QPOverlayContext context,
			Context mContext) {
		return new QPAudioOverlayController(context, mContext);
	}
}
