/*
 * Lists the favourite stops from the local database, sorted by name, each as a two-line item with
 * name and address.
 */
package tw.com.zalvonor.bikerker;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * The favourite stops in the local database.
 */
public class FavoriteActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		ListView listView = new ListView(this);
		// Flags of 0 register no content observer, so the list stays as it was when the screen
		// opened.
		listView.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, new DatabaseHelper(this).queryFavorites(),
				new String[] {"name", "address"}, new int[] {android.R.id.text1, android.R.id.text2}, 0));
		setContentView(listView);
	}
}
