/*
 * Opens a full-screen WebView, with JavaScript on, at the address given in the site_name extra;
 * Deals starts it with a tapped deal's link.
 */
package prireto.sony.ericsson.xperia.play;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page named by the site_name extra.
 */
public class About extends Activity {

	public WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		webView = (WebView) findViewById(R.id.aboutWebView);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps links followed in the page inside this WebView instead of
		// handing them to the browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("site_name"));
	}
}
