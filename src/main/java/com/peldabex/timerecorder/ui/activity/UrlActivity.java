/*
 * Shows a fixed web page in a WebView built in code and placed in a FrameLayout, with a progress
 * bar that tracks loading. MyChromeClient swaps the WebView out of that layout for a full-screen
 * custom view and puts it back afterwards. The key listener uses the page history for back
 * presses, and onDestroy takes the WebView out of the layout before destroying it.
 */
package com.peldabex.timerecorder.ui.activity;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.peldabex.timerecorder.R;
import com.peldabex.timerecorder.ui.activity.base.BaseActivity;

public class UrlActivity extends BaseActivity {
	private String url;
	private WebView mWebView;
	private ProgressBar pb;
	/**
	 * Holds either the WebView or the custom view, one at a time.
	 */
	private FrameLayout frameLayout = null;
	private WebChromeClient chromeClient = null;
	private View customView = null;
	private WebChromeClient.CustomViewCallback customViewCallback = null;
	private LinearLayout top;

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mWebView != null) {
			// The WebView leaves the layout before destroy is called.
			frameLayout.removeAllViews();
			mWebView.removeAllViews();
			mWebView.destroy();
		}
	}

	/**
	 * Exposes obj to page scripts under objName; call it after initView, because mWebView is null
	 * until then.
	 */
	public void addJavaScriptMap(Object obj, String objName) {
		mWebView.addJavascriptInterface(obj, objName);
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_url);
		frameLayout = (FrameLayout) findViewById(R.id.framelayout);

		// The WebView is created in code so that it can be taken out of frameLayout and added
		// back.
		mWebView = new WebView(this);
		frameLayout.addView(mWebView);
		pb = (ProgressBar) findViewById(R.id.pb);
		pb.setMax(100);
		// 加载缩放控件
		mWebView.getSettings().setBuiltInZoomControls(true);
		// 支持执行Javascript脚本
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.setWebViewClient(new MyWebViewClient());
		chromeClient = new MyChromeClient();
		mWebView.setWebChromeClient(chromeClient);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
		// A fixed token is added to the default user agent, and pages see it on each request.
		String userAgent = mWebView.getSettings().getUserAgentString()
				+ " Rong/2.0";
		mWebView.getSettings().setUserAgentString(userAgent);
		/** 关闭缩放 */
		mWebView.getSettings().setSupportZoom(false);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.loadUrl("https://www.kids-park.example/home/index.html");
		mWebView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back goes to the previous page while history has one; returning false lets the
				// activity handle back on the first page.
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& keyCode == KeyEvent.KEYCODE_BACK) {
					if (mWebView.canGoBack()) {
						mWebView.goBack();// 返回上一页面
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public void setTitle() {
		actionBar.setTitle("快乐花园");
	}

	public class MyWebViewClient extends WebViewClient {

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,
				String url) {
			return super.shouldInterceptRequest(view, url);
		}

	}

	public class MyChromeClient extends WebChromeClient {
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// A second request while one custom view is showing is closed at once through its
			// callback.
			if (customView != null) {
				callback.onCustomViewHidden();
				return;
			}
			frameLayout.removeView(mWebView);
			frameLayout.addView(view);
			customView = view;
			customViewCallback = callback;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			pb.setProgress(newProgress);
			// The bar hides at 100 and shows again when a new load reports less.
			if (newProgress == 100) {
				pb.setVisibility(View.GONE);
			} else {
				if (pb.getVisibility() == View.GONE)
					pb.setVisibility(View.VISIBLE);
				pb.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onHideCustomView() {
			// Does nothing unless a custom view is showing, so customViewCallback is never used before it
			// is set.
			if (customView != null) {
				frameLayout.removeView(customView);
				customView = null;
				frameLayout.addView(mWebView);
				customViewCallback.onCustomViewHidden();
			}
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			return super.onConsoleMessage(consoleMessage);
		}
	}

}
