/*
 * Shows an HTML widget overlay as a WebView. An optional cover image sits over it until the first
 * page finishes loading or fails. On request the controller moves the WebView into a full-screen
 * dialog. handleMessage answers a "fullScreenPlay" rule by posting message 5 to the inner Handler,
 * which detaches the view from the overlay root and shows it in a dialog. The close button posts
 * message 6, which puts the view back. Both messages carry the isPassiveFullScreen flag, which
 * marks a view loaded only for full screen; message 6 unloads such a view.
 */
package com.zallato.reader.view.book.overlay;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zallato.reader.R;
import com.zallato.reader.view.book.common.QPViewUtils;
import com.zallato.reader.view.book.share.QPMessage;
import com.zallato.reader.view.book.share.QPOverlayContext;
import com.zallato.reader.view.book.share.QPOverlayController;
import com.zallato.reader.view.book.share.QPSubscribeRule;

@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
public class QPHtmlWidgetOverlayController extends QPOverlayController {
    /* View 用于呈现数据 */
    private WebView web;

    /* 记住是不是第一次才 init */
    public boolean isFirstLoad;
    // Same object as the inherited context, cast once in the constructor so widget fields such as
    // widgetURL, remote and coverImageResource can be read.
    private QPHtmlWidgetOverlayContext htmlContext;

    // The dialog, its layout and the close button are built on the first full-screen request and
    // reused by every later one.
    private AlertDialog alertDialog;
    private RelativeLayout scaleOutLayout;
    private Button closeFullScreenBtn;

    /* 全屏前 View 是否为被动加载，关闭全屏时需要卸载 */
    public boolean isPassiveFullScreen = false;

    private Bitmap coverImageBitmap; // 封面 Bitmap
    private ImageView coverImage;

    // Holds the WebView and, added after it, the optional cover image; the cover is later removed
    // from here.
    public QPHtmlWidgetViewGroup container;

    public int requiredLogin;
    /**
     * 用户 id
     */
    public int accountID;

    // Full-screen changes run as queued messages, so they are handled after handleMessage has
    // returned and the init animation has started; message 5 opens full screen and message 6
    // closes it.
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 5: {
                    // 在对话框中全屏显示当前 View
                    if (alertDialog != null && alertDialog.isShowing()) {
                        // A second open request while the dialog is showing is ignored, so the
                        // view is never added twice.
                        break;
                    }
                    view.setVisibility(View.VISIBLE);
                    // The view has to leave the overlay root before it joins scaleOutLayout,
                    // because an Android view can have only one parent.
                    overlayRootView.removeView(view);

                    // A missing obj counts as false, so the view stays loaded after closing.
                    isPassiveFullScreen = msg.obj != null && (Boolean) msg.obj;

                    if (scaleOutLayout == null) {
                        scaleOutLayout = new RelativeLayout(mContext);
                        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                        scaleOutLayout.setLayoutParams(params);
                        // Opacity in 0..1 becomes an alpha of 0..255; for example, 0.5 gives 127
                        // after the int cast.
                        if (context.backgroundColor != null && !context.backgroundColor.isEmpty()) {
                            scaleOutLayout.setBackgroundColor(Color.parseColor(context.backgroundColor));
                            scaleOutLayout.getBackground().setAlpha((int) (context.backgroundOpacity * 255.0F));
                        }

                        closeFullScreenBtn = new Button(mContext);
                        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.WRAP_CONTENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        btnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        closeFullScreenBtn.setLayoutParams(btnParams);
                        closeFullScreenBtn.setBackgroundResource(R.drawable.x);
                        closeFullScreenBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The close button sends message 6 with the same
                                // isPassiveFullScreen flag that message 5 recorded.
                                Message progressMsg = handler.obtainMessage(6);
                                progressMsg.obj = isPassiveFullScreen;
                                handler.sendMessage(progressMsg);
                            }
                        });
                        // The button is added once, together with the layout; each opening adds
                        // the view after it.
                        scaleOutLayout.addView(closeFullScreenBtn);
                    }

                    scaleOutLayout.addView(view);
                    // The view was added after the button and would cover it, so the button is
                    // raised again.
                    closeFullScreenBtn.bringToFront();

                    if (alertDialog == null) {
                        alertDialog = new AlertDialog.Builder(mContext, R.style.slide_scale_out).create();
                    }
                    // back closes full screen as this opening's close button does
                    alertDialog.setOnKeyListener(backClicks(closeFullScreenBtn));
                    // Content is set after show(), because AlertDialog installs its own layout
                    // when it is first shown and would replace a content view set earlier.
                    alertDialog.show();
                    Window win = alertDialog.getWindow();
                    win.setContentView(scaleOutLayout);
                    break;
                }
                case 6:
                    // 关闭全屏，把 View 放回原来的位置
                    if (alertDialog != null && alertDialog.isShowing()) {
                        if (scaleOutLayout != null) {
                            scaleOutLayout.removeView(view);
                            startReverseAnimation();
                            overlayRootView.addView(view);
                        }
                        alertDialog.dismiss();
                    }
                    // A view loaded only for full screen is unloaded here, even when the dialog
                    // was no longer showing.
                    if (msg.obj != null && (Boolean) msg.obj) {
                        unloadView(false);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public QPHtmlWidgetOverlayController(QPOverlayContext context,
            Context mContext) {
        super(context, mContext);
        // The cast needs a QPHtmlWidgetOverlayContext, which is what QPHtmlWidgetOverlayFactory
        // pairs with this controller.
        this.htmlContext = (QPHtmlWidgetOverlayContext) context;
    }

    @Override
    public View createView() {
        this.container = new QPHtmlWidgetViewGroup(mContext);

        web = new WebView(mContext);
        this.setWebView(web);
        this.container.addView(web);

        if (this.htmlContext.coverImageResource != null) {
            coverImageBitmap = QPViewUtils
                    .loadBitmap(this.htmlContext.coverImageResource);

            // When loadBitmap returns null, no cover view is added and the WebView shows directly.
            if (coverImageBitmap != null) {
                coverImage = new ImageView(mContext);
                coverImage.setImageBitmap(coverImageBitmap);
                coverImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

                this.container.addView(coverImage);
            }
        } else {
            coverImage = null;
        }

        return this.container;
    }

    @Override
    public View stateInstantiation(Integer stateIndex) {
        // An index past the last state yields null instead of a view.
        if (context.states.size() <= stateIndex) {
            return null;
        }
        // Re-arms the one-shot branch in onPageFinished, so the next finished page removes the
        // cover.
        isFirstLoad = true;

        // Only state 0 loads the widget URL; any other in-range state returns the WebView as it
        // stands.
        if (stateIndex == 0) {
            if (web != null && htmlContext.widgetURL != null) {
                web.loadUrl(htmlContext.remote.equals("YES") ? htmlContext.widgetURL : "file://" + htmlContext.widgetURL);
            }
        }

        return web;
    }

    /**
     * 配置 Widget 中的 WebView
     * @param web 当前 Widget 中 WebView
     * @return WebView 返回 当前的 WebView
     */
    private WebView setWebView(WebView web) {
        web.getSettings().setJavaScriptEnabled(true);
        web.getSettings().setDomStorageEnabled(true);

        web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        web.setLayoutParams(params);

        // Draws the WebView without hardware acceleration.
        web.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each navigation is loaded again in this same WebView and reported as handled.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Only the first page finished after stateInstantiation removes the cover; later
                // navigations leave it alone.
                if (isFirstLoad) {
                    isFirstLoad = false;

                    setAccessTokenToWidget(view);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            /**
             * 加载出错时移除封面，并显示错误 Code 与描述
             */
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                if (coverImage != null) {
                    container.removeView(coverImage);
                    coverImage = null;
                }

                // Replaces the failed page with plain text in the form code:description, based at
                // the failing URL; for example, code -6 with "refused" shows "-6:refused".
                view.loadDataWithBaseURL(failingUrl, errorCode + ":"
                        + description, "text/html", "utf-8", null);
            }
        });

        return web;
    }

    /**
     * 处理全屏播放消息
     *
     * @param message
     *            QPMessage
     * @param rule
     *            QPSubscribeRule
     */
    @Override
    public void handleMessage(QPMessage message, QPSubscribeRule rule) {
        super.handleMessage(message, rule);
        if (rule.action.equals("fullScreenPlay")) {
            // A request that arrives during a close animation is dropped until that animation
            // ends; any other mode proceeds.
            if (!runningAnimMode.equals(PlayModeClose) || (runningAnimMode.equals(PlayModeClose) && runningAnimDidEnd)) {
                Message msg = this.handler.obtainMessage(5);
                if (view == null) {
                    // 尚未加载 View，先被动加载，关闭全屏时再卸载
                    loadPassiveFullScreenView();
                    if (web != null) {
                        msg.obj = true;
                    }
                } else {
                    // 当前有 View 的，那么直接显示
                    msg.obj = false;
                }
                // The animation starts now, and the dialog opens once message 5 is handled.
                startInitAnimation();
                handler.sendMessage(msg);
            }
        }
    }

    // Its only effect is removing the cover image, called once the first page has finished.
    private void setAccessTokenToWidget(WebView webView) {
        if (coverImage != null) {
            container.removeView(coverImage);
            coverImage = null;
        }
    }
}
