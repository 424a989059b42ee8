/*
 * Loads the page named by the news_url string into a full-screen web view, and the up button
 * closes the screen.
 */
package tw.com.zalvonor.bikerker;

import android.os.Bundle;
import android.webkit.WebView;

public class NewsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(getString(R.string.news_url));
	}
}
