/*
 * Static entry points for overlays. context reuses the cached context from the default manager,
 * while createContext and createControllerWithContext look up a factory by the overlay's type and
 * let it build a new context or controller.
 */
package com.zallato.reader.view.book.share;

import android.content.Context;

import com.zallato.reader.model.book.core.QPOverlay;
import com.zallato.reader.view.book.overlay.QPOverlayFactory;

public class QPOverlayCore {

	private static QPOverlayFactory factory(QPOverlay qpOverlay)
	{
		return QPOverlayFactories.factoryForKey(qpOverlay.getType());
	}
	
	public static QPOverlayContext context(QPOverlay qpOverlay)
	{
		return QPOverlayContextManager.defaultManager().contextForOverlay(qpOverlay);
	}
	
	public static QPOverlayContext createContext(QPOverlay qpOverlay)
	{
		return  factory(qpOverlay).contextWithOverlay(qpOverlay);	
	}
	
	public static QPOverlayController createControllerWithContext(QPOverlay qpOverlay,QPOverlayContext qpOverlayContext,Context context)
	{
		// Returns null when no factory exists for the type.
		return factory(qpOverlay)==null ? null :factory(qpOverlay).controllerWithContext(qpOverlayContext,context);
	}
	
	
}
