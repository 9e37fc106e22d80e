/*
 * Hosts one JavaScript-enabled WebView that fills this layout, and passes load, reload, URL and
 * back calls straight to it. A default WebViewClient keeps page links loading inside the view. A
 * page's file-input request goes to the registered OnOpenFileChooserCallBackLollipop; with no
 * listener set, the WebView applies its default handling.
 */
package com.brivivan.mobile.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * Wraps one WebView with JavaScript on. Links open inside it, and its file chooser requests go to
 * the callback set with setOnOpenFileChooserCallBackLollipop.
 */
public class AdvancedWebView extends FrameLayout {
    private WebView mWebView;
    private OnOpenFileChooserCallBackLollipop mOnOpenFileChooserCallBackLollipop;

    /**
     * The implementer takes over filePathCallback and must eventually call it, with null to
     * cancel, because the WebView waits for that answer.
     */
    public interface OnOpenFileChooserCallBackLollipop {
        void onOpenFileChooserLollipop(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mWebView = new WebView(context);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Setting any WebViewClient makes clicked links load in this view rather than being handed
        // to another app.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning false tells the WebView the callback will not be called, so it uses
                // its default handling.
                if (mOnOpenFileChooserCallBackLollipop == null) {
                    return false;
                }
                mOnOpenFileChooserCallBackLollipop.onOpenFileChooserLollipop(webView, filePathCallback, fileChooserParams);
                // Returning true promises the WebView that the listener will answer
                // filePathCallback.
                return true;
            }
        });
        addView(mWebView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnOpenFileChooserCallBackLollipop(OnOpenFileChooserCallBackLollipop callBack) {
        mOnOpenFileChooserCallBackLollipop = callBack;
    }

    public WebView getWebview() {
        return mWebView;
    }

    public void loadUrl(String url) {
        mWebView.loadUrl(url);
    }

    public void reload() {
        mWebView.reload();
    }

    public String getUrl() {
        return mWebView.getUrl();
    }

    public boolean canGoBack() {
        return mWebView.canGoBack();
    }

    public void goBack() {
        mWebView.goBack();
    }
}
