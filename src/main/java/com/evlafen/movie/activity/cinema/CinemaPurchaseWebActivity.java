/*
 * Opens the URL passed in the "url" intent extra in an embedded WebView with JavaScript on, and
 * drives a small toolbar of close, back, forward and reload buttons. The two client objects keep
 * page and toolbar in step: page start shows the loading overlay, page finish hides it, and those
 * events plus history updates enable or grey out the arrows from the WebView's own back/forward
 * state. Page links stay in the same view, and load errors switch to a bundled 404 page.
 */
package com.evlafen.movie.activity.cinema;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.evlafen.movie.R;
import com.evlafen.movie.activity.base.BaseActivity;

import java.util.Locale;

public class CinemaPurchaseWebActivity extends BaseActivity {
	private WebView webView;
	private View load_view;
	private String url;
	private ImageView close_iv, left_iv, right_iv, refresh_iv;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.cinema_purchase_webview);
		setUpViews();
	}

	@Override
	protected void getViewFromPage() {
		super.getViewFromPage();
		webView = (WebView) findViewById(R.id.web_view);
		load_view = findViewById(R.id.load_view);
		close_iv = (ImageView) findViewById(R.id.close_iv);
		left_iv = (ImageView) findViewById(R.id.left_iv);
		right_iv = (ImageView) findViewById(R.id.right_iv);
		refresh_iv = (ImageView) findViewById(R.id.refresh_iv);
	}

	@Override
	protected void initPage() {
		super.initPage();
		// Settings and clients are attached before the first loadUrl, so the first page already
		// triggers the overlay and arrow updates.
		initWebView();
		url = getIntent().getStringExtra("url");
		webView.loadUrl(url);
	}

	@Override
	protected void setEvent() {
		super.setEvent();
		close_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		left_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					// A tap with no history left only greys the arrow out instead of navigating.
					setLeftIvUnable();
				}
			}
		});
		right_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (webView.canGoForward()) {
					webView.goForward();
				} else {
					setRightIvUnable();
				}
			}
		});
		refresh_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				webView.reload();
			}
		});
	}

	private void initWebView() {
		WebSettings webSettings = webView.getSettings();
		webSettings.setLoadsImagesAutomatically(true);
		webSettings.setPluginsEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(false);
		webSettings.setSaveFormData(true);
		webSettings.setSavePassword(true);
		webSettings.setBlockNetworkImage(false); 
		webSettings.setBuiltInZoomControls(true);// 设置显示缩放按钮
		webView.setWebViewClient(wvc);
		webView.setWebChromeClient(wcc);
	}

	/**
	 * Called on page start, page finish and history updates, so the arrows follow navigation
	 * started inside the page as well as from the buttons.
	 */
	private void setOperateIvSource() {
		if (webView.canGoBack()) {
			left_iv.setEnabled(true);
			left_iv.setImageResource(R.drawable.webview_button_arrowleft);
		} else {
			setLeftIvUnable();
		}
		if (webView.canGoForward()) {
			right_iv.setEnabled(true);
			right_iv.setImageResource(R.drawable.webview_button_arrowright);
		} else {
			setRightIvUnable();
		}
	}

	private void setRightIvUnable() {
		right_iv.setEnabled(false);
		right_iv.setImageResource(R.drawable.webview_button_arrowright_disable);
	}

	private void setLeftIvUnable() {
		left_iv.setEnabled(false);
		left_iv.setImageResource(R.drawable.webview_button_arrowleft_disable);
	}

	/**
	 * Built once when the class loads, from Build fields and the default locale's language, as
	 * pipe-separated key=value pairs after the "android;;" prefix.
	 */
	public static final String DEFAULT_HTTP_USER_AGENT = 
			"android;;brand=" + Build.BRAND +
			"|device=" + Build.DEVICE + 
			"|display=" + Build.DISPLAY + 
			"|model=" + Build.MODEL + 
			"|release=" + Build.VERSION.RELEASE +
			"|sdk=" + Build.VERSION.SDK + 
			"|language=" + Locale.getDefault().getLanguage();

	/**
	 * Returning true from onJsAlert tells the WebView the app shows the alert itself; the dialog
	 * is posted to the UI thread with the page's message and a fixed title.
	 */
	WebChromeClient wcc = new WebChromeClient() {

		@Override
		public boolean onJsAlert(WebView view, String url, final String message, JsResult result) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					new AlertDialog.Builder(CinemaPurchaseWebActivity.this).setTitle("提示").setMessage(message).show();
				}
			});
			return true;
		}
	};
	WebViewClient wvc = new WebViewClient() {

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			load_view.setVisibility(View.GONE);
			setOperateIvSource();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			load_view.setVisibility(View.VISIBLE);
			setOperateIvSource();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Loading the error page fires the page start and finish callbacks again, so the
			// overlay and arrows follow it.
			webView.loadUrl("file:///android_asset/html/404.html");
			new AlertDialog.Builder(CinemaPurchaseWebActivity.this).setMessage(errorCode + ": " + description)
					.show();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL here and returning true keeps every link inside this WebView rather
			// than handing it to another app.
			webView.loadUrl(url);
			return true;
		}

		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			setOperateIvSource();
		}

	};

}
