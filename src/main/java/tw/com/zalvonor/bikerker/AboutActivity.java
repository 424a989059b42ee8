/*
 * Shows the about text in a padded text view that fills the screen, with the up button enabled so
 * that BaseActivity's home handling closes it.
 */
package tw.com.zalvonor.bikerker;

import android.os.Bundle;
import android.widget.TextView;

public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		TextView textView = new TextView(this);
		textView.setPadding(32, 32, 32, 32);
		textView.setText(R.string.about_text);
		setContentView(textView);
	}
}
