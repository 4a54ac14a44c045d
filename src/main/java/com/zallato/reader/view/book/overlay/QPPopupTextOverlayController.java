/*
 * Renders a text overlay as a WebView that shows the current state's content string as HTML.
 * createView configures the WebView once, and stateInstantiation loads new HTML into it each time
 * the state changes.
 */
package com.zallato.reader.view.book.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.zallato.reader.model.book.core.QPProperty;
import com.zallato.reader.view.book.share.QPOverlayContext;
import com.zallato.reader.view.book.share.QPOverlayController;
import com.zallato.reader.view.book.share.QPState;

public class QPPopupTextOverlayController extends QPOverlayController {

	public QPPopupTextOverlayController(QPOverlayContext context,Context mContext)
	{
		super(context,mContext);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View createView() 
	{
		// JavaScript is enabled so that scripts in the content HTML run. The view also draws
		// through a software layer, hides its vertical scroll bar and defaults to UTF-8.
		WebView web = new WebView(mContext);
		web.getSettings().setJavaScriptEnabled(true);
		web.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		web.setVerticalScrollBarEnabled(false);
		web.getSettings().setDefaultTextEncodingName("utf-8");
		return web;
	}

	@Override
	public View stateInstantiation(Integer stateIndex) 
	{
		QPState state = context.states.get(stateIndex);
		
		QPProperty property = (QPProperty) state.item.dictionary.objectByKey("content");
		
		// Nothing is loaded when the state has no content property or the view has not been
		// created yet; in both cases the previous page stays visible.
		if(property != null && this.view != null)
		{
			String textResource = property .item.getString();
			((WebView)view).loadDataWithBaseURL(null, textResource, "text/html", "utf-8",null);
		}
		return view;
	}

}
