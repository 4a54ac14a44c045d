/*
 * Pairs an HTML widget overlay with its context and controller: contextWithOverlay wraps the
 * overlay model, and controllerWithContext builds the controller that expects that context type.
 */
package com.zallato.reader.view.book.overlay;

import android.content.Context;

import com.zallato.reader.model.book.core.QPOverlay;
import com.zallato.reader.view.book.share.QPOverlayContext;
import com.zallato.reader.view.book.share.QPOverlayController;

public class QPHtmlWidgetOverlayFactory implements QPOverlayFactory {
    /**
     * 含义: 工厂生产 OverlayContext 对象
     * 返回: QPHtmlWidgetOverlayContext
     */
    @Override
    public QPHtmlWidgetOverlayContext contextWithOverlay(QPOverlay overlay) {
        QPHtmlWidgetOverlayContext htmlWidgetOverlayContext =
                new QPHtmlWidgetOverlayContext(overlay);
        return htmlWidgetOverlayContext;
    }

    /**
     * 含义: 根据 OverlayContext 创建 QPOverlayController 对象
     * 返回: OverlayController 对象
     */
    @Override
    public QPOverlayController controllerWithContext(
            QPOverlayContext context, Context mContext) {
        // The context passed here must be a QPHtmlWidgetOverlayContext, because the controller's
        // constructor casts it.
        QPHtmlWidgetOverlayController controller =
                new QPHtmlWidgetOverlayController(context, mContext);
        return controller;
    }
}
