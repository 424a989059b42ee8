/*
 * Displays the stop taken from the "stop" extra, with its name as the title, its address, and its
 * bike and slot counts. The button hands the caller back the position it was started with.
 */
package tw.com.zalvonor.bikerker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * One stop; "show on map" returns its list position as "pos".
 */
public class BikeStopDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stop_detail);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The caller must supply a "stop" extra, because without one stop is null and the next
		// line throws.
		BikeStop stop = (BikeStop) getIntent().getSerializableExtra("stop");
		setTitle(stop.name);
		((TextView) findViewById(R.id.address)).setText(stop.address);
		((TextView) findViewById(R.id.count)).setText(getString(R.string.stop_detail_num_bikes, stop.numBikes, stop.emptySlots));
		findViewById(R.id.show_on_map).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Echoes the "pos" extra from the starting intent, or 0 if it was never set, so
				// the caller can tell which row to show.
				setResult(RESULT_OK, new Intent().putExtra("pos", getIntent().getIntExtra("pos", 0)));
				finish();
			}
		});
	}
}
