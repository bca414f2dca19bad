package com.sollenix.duobao.model.ui.webview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * WebView with a thin loading bar along its top edge. JavaScript is on and links open inside
 * the view.
 */
@SuppressWarnings("deprecation")
public class ProgressWebView extends WebView {

	private ProgressBar mProgressBar;
	private int nBarHeight;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);

		nBarHeight = Math.max(1, (int) (3 * context.getResources().getDisplayMetrics().density));
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		mProgressBar.setMax(100);
		mProgressBar.setVisibility(View.GONE);
		addView(mProgressBar, new AbsoluteLayout.LayoutParams(
				AbsoluteLayout.LayoutParams.MATCH_PARENT, nBarHeight, 0, 0));

		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);

		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url == null || url.startsWith("http:") || url.startsWith("https:")
						|| url.startsWith("file:") || url.startsWith("javascript:")) {
					// Web links stay in this view.
					return false;
				}
				// Other schemes (tel:, mailto:, app links) go to whatever handles them.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getContext().startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return true;
			}
		});

		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress >= 100) {
					mProgressBar.setVisibility(View.GONE);
				} else {
					if (mProgressBar.getVisibility() != View.VISIBLE) {
						mProgressBar.setVisibility(View.VISIBLE);
					}
					mProgressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// Children of a WebView scroll with the page; keep the bar at the visible top.
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) mProgressBar.getLayoutParams();
		lp.x = l;
		lp.y = t;
		mProgressBar.setLayoutParams(lp);
		super.onScrollChanged(l, t, oldl, oldt);
	}
}
