/*
 * Loads the subject's purchase page, built from NetWork.URL, buyCourse.html and the subjectId
 * extra, into a JavaScript-enabled WebView.
 */
package com.allenex.mainclient.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.allenex.mainclient.network.NetWork;
import com.allenex.mainclient.phone.R;
import com.allenex.mainclient.view.NavigationBar;

/**
 * Purchase page of a subject (int extra "subjectId"), opened from a QR scan result.
 */
public class WebviewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		((NavigationBar) findViewById(R.id.navbar)).setTitleText(getString(R.string.buy_title));
		WebView webView = (WebView) findViewById(R.id.buy_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this WebView.
		webView.setWebViewClient(new WebViewClient());
		// If the "subjectId" extra is missing, the page is requested with subjectId=0.
		webView.loadUrl(NetWork.URL + "buyCourse.html?subjectId=" + getIntent().getIntExtra("subjectId", 0));
	}
}
