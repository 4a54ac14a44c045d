/*
 * Gives an overlay a full-size WebView and, for each state whose "location" property is "remote",
 * loads the URL from that state's "content" property. createView builds the WebView and keeps it
 * in its own field. stateInstantiation reads the inherited view field and casts it to WebView, so
 * that field must hold the view createView returned.
 */
package com.zallato.reader.view.book.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.zallato.reader.model.book.core.QPProperty;
import com.zallato.reader.view.book.share.QPOverlayContext;
import com.zallato.reader.view.book.share.QPOverlayController;
import com.zallato.reader.view.book.share.QPState;

/**
 * web类型覆盖对象控制器
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class QPWebOverlayController extends QPOverlayController {
	
	private WebView webView;

	public QPWebOverlayController(QPOverlayContext context, Context mContext) {
		super(context, mContext);
	}

	@Override
	public View createView() {
		webView = new WebView(this.mContext);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		this.webView.setLayoutParams(layoutParams);
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// Without a WebViewClient the WebView may hand link clicks to another app. Here each link
		// is loaded into this same view instead.
		this.webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 在当前的webview中跳转到新的url
				view.loadUrl(url);
				// Returning true tells the WebView the URL was handled here, so it does not run
				// its own navigation on top of the loadUrl above.
				return true;
			}
		});
		return this.webView;
	}

	@Override
	public View stateInstantiation(Integer stateIndex) {
		QPState state = context.states.get(stateIndex);
		QPProperty property = (QPProperty) state.item.dictionary.objectByKey("location");
		if(null != property && property.item.getString().equals("remote")){
			// The content property is only looked up for remote states. If the state has no
			// content entry, this becomes null.
			property = (QPProperty) state.item.dictionary.objectByKey("content");
			// A null or empty URL leaves whatever page the view already shows.
			if(null != property.item.getString() && !property.item.getString().isEmpty()) {
				String url = property.item.getString();
				((WebView) this.view).loadUrl(url);
			}
		}
		// Returns the same shared view for every state index. Only the page it shows changes.
		return this.view;
	}

}
