package com.zallato.reader.view.book.overlay;

import android.content.Context;

import com.zallato.reader.model.book.core.QPOverlay;
import com.zallato.reader.view.book.share.QPOverlayContext;

/**
 * Creates the context and controller for image overlays.
 */
public class QPImageFactory implements QPOverlayFactory {
	/**
	 * 含义: 工厂生产 OverlayContext 对象
	 * 返回: QPOverlayContext
	 */
	@Override
	public QPOverlayContext contextWithOverlay(QPOverlay overlay) {
		QPOverlayContext overlayContext = new QPOverlayContext(overlay);
		return overlayContext;
	}

	/**
	 * 含义: 根据 OverlayContext 创建 QPOverlayController 对象
	 * 返回: OverlayController 对象
	 */
	@Override
	public QPImageOverlayController controllerWithContext(
			QPOverlayContext context, Context mContext) {
		QPImageOverlayController controller = new QPImageOverlayController(
				context, mContext);
		return controller;
	}
}
