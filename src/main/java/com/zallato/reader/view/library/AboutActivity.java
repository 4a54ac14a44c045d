/*
 * Shows a bundled HTML about page from the app's assets in a WebView and closes itself when the
 * back button is clicked.
 */
package com.zallato.reader.view.library;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.zallato.reader.R;
import com.zallato.reader.view.library.fragment.UserCenterFragment;

public class AboutActivity extends BaseActivity {
	private WebView aboutWebView;
	private Button aboutBackBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// When the shared flag is false, the theme is applied before super.onCreate and
		// setContentView, because a theme set after the views are inflated does not restyle them.
		if(!UserCenterFragment.isLargeScreen){
			setTheme(R.style.AppTheme);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		initView();
	}

	/**
	 * 初始化界面，加载关于页面
	 */
	private void initView() {
		aboutBackBtn = (Button) findViewById(R.id.about_back_btn);
		aboutBackBtn.setOnClickListener(btnOnClickListener);
		aboutWebView = (WebView)findViewById(R.id.about_webview);
		// JavaScript and file access are switched on for this page only, and it is loaded from the
		// local asset folder.
		aboutWebView .getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		aboutWebView .getSettings().setJavaScriptEnabled(true);
		aboutWebView .getSettings().setAllowFileAccess(true);
		aboutWebView .requestFocus();
		// A colour of 0 is fully transparent ARGB, so the layout behind the WebView shows through
		// the page.
		aboutWebView.setBackgroundColor(0);
		aboutWebView.loadUrl("file:///android_asset/about.html");
	}

	View.OnClickListener btnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.about_back_btn) {
				finish();
			}
		}
	};
}
