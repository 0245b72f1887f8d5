/*
 * Shows a CMS article in a WebView that is created in code and added to the layout's frame layout.
 * initView configures JavaScript, zoom, caching and the user agent, then loads the path from the
 * "url" extra under a fixed base address. MyChromeClient swaps the WebView for a custom view the
 * page requests and back again, sharing frameLayout, myView and myCallBack. onDestroy detaches the
 * WebView and destroys it.
 */
package com.peldabex.timerecorder.ui.activity;

import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.ui.activity.base.BaseActivity;

/**
 * CMS详情界面
 */
public class CMSDetailActivity extends BaseActivity {
    private FrameLayout frameLayout = null;
    private WebView mWebView;
    private WebChromeClient chromeClient = null;
    private View myView = null;
    private WebChromeClient.CustomViewCallback myCallBack = null;
    private String url;

    @Override
    protected void onDestroy() {
        // The WebView is removed from frameLayout before destroy, so it is no longer attached when
        // destroyed; the null check skips this when initView never created it.
        super.onDestroy();
        if (mWebView != null) {
            frameLayout.removeAllViews();
            mWebView.removeAllViews();
            mWebView.destroy();
        }
    }

    /**
     * Exposes obj to page JavaScript under objName; it needs mWebView, which exists only after
     * initView has run.
     */
    public void addJavaScriptMap(Object obj, String objName) {
            mWebView.addJavascriptInterface(obj, objName);
    }

    @Override
    public void setTitle() {
        actionBar.setTitle(getIntent().getExtras().getString("title"));
    }

    @Override
    public void initView() {
        setContentView(R.layout.activity_cms_detail);
        frameLayout = (FrameLayout) findViewById(R.id.framelayout);
        // The view is created from the activity context rather than inflated, so this class owns
        // it and must remove and destroy it in onDestroy.
        mWebView = new WebView(CMSDetailActivity.this);
        frameLayout.addView(mWebView);
        url = getIntent().getStringExtra("url");
        /* 设置是否支持缩放 */
        mWebView.getSettings().setBuiltInZoomControls(true);
        // 支持js
        mWebView.getSettings().setJavaScriptEnabled(true);
        // 支持直接打开新窗口
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.setWebViewClient(new MyWebViewClient());
        chromeClient = new MyChromeClient();
        mWebView.setWebChromeClient(chromeClient);
        // LOAD_NO_CACHE fetches every resource from the network on each load.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // 取消滚动条
        mWebView.setHorizontalScrollBarEnabled(false);// 水平不显示
        mWebView.setVerticalScrollBarEnabled(false);// 垂直不显示

        // add user agent
        String USER_AGENT_STRING = mWebView.getSettings().getUserAgentString()
                + " Rong/2.0";
        // The default agent text is kept and a fixed suffix is appended, which the server sees on
        // each request.
        mWebView.getSettings().setUserAgentString(USER_AGENT_STRING);
        // 禁止放大放小
        mWebView.getSettings().setSupportZoom(false);
        // Zoom ends up disabled: setSupportZoom(false) on the previous line overrides the built-in
        // controls enabled at the start.
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        // The extra is appended to the base path unchanged; a missing extra ends the address with
        // the text "null".
        mWebView.loadUrl("https://cms.schoolapp.example/article/app/" + url);
    }

    public class MyChromeClient extends WebChromeClient {

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Only one custom view is shown at a time; a second request is dismissed at once
            // through its own callback.
            if (myView != null) {
                callback.onCustomViewHidden();
                return;
            }
            // The WebView leaves frameLayout while the custom view is shown, and onHideCustomView
            // re-adds it.
            frameLayout.removeView(mWebView);
            frameLayout.addView(view);
            myView = view;
            myCallBack = callback;
        }

        @Override
        public void onHideCustomView() {
            if (myView != null) {
                frameLayout.removeView(myView);
                myView = null;
                frameLayout.addView(mWebView);
                // The saved callback is told the view is hidden only after the WebView is back in
                // place.
                myCallBack.onCustomViewHidden();
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }
    }

    public class MyWebViewClient extends WebViewClient {
        /**
         * Returning the superclass result lets WebView load every resource normally.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }
    }
}
