/*
 * Shows nearby bike stops as a list or as a map, first from the local database and then from a
 * server response that replaces them, and tracks user actions with Google Analytics. Start-up asks
 * MyLocation for a fix; LocationCallback then moves currentPoint, loads the local cursor on the
 * first request and always starts the online AJAX load, whose result arrives in onServerResponse.
 * The list adapter is either a MyCursorAdapter over database rows or a BikeStopAdapter over server
 * objects. Handlers tell the two apart by catching ClassCastException when an item is not a
 * BikeStop. Map annotations are built in the same order as the list rows, so one position indexes
 * both.
 */
package tw.com.zalvonor.bikerker;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Html;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockMapActivity;
import com.actionbarsherlock.view.Menu;
import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.cyrilmottier.polaris.Annotation;
import com.cyrilmottier.polaris.MapCalloutView;
import com.cyrilmottier.polaris.PolarisMapView;
import com.cyrilmottier.polaris.PolarisMapView.OnAnnotationSelectionChangedListener;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import tw.com.zalvonor.bikerker.crouton.Configuration;
import tw.com.zalvonor.bikerker.crouton.Crouton;
import tw.com.zalvonor.bikerker.crouton.Style;

/**
 * Acts as the list's icon click handler and the map's annotation listener, and holds the state
 * that the nested helper classes read and write.
 */
public class MainActivity extends SherlockMapActivity implements View.OnClickListener, OnAnnotationSelectionChangedListener {

	/**
	 * Starts as LIST, so setViewMode(LIST) returns early until the mode has changed; onPause
	 * persists it and onCreate restores it.
	 */
	private ViewMode viewMode = ViewMode.LIST;
	/**
	 * Fallback map centre in microdegrees, kept until a location fix replaces currentPoint.
	 */
	private static final GeoPoint DEFAULT_POINT = new GeoPoint(25048096, 121517050);
	private AQuery query;

	ListView listView;
	PolarisMapView mapView;
	/**
	 * Latest known position in microdegrees; the nearby query, the online transformer and the map
	 * centre all read it.
	 */
	GeoPoint currentPoint;
	/**
	 * Kept in a field so onPause can cancel the pending request; each refresh replaces it with a
	 * new instance.
	 */
	private MyLocation myLocation;
	private DatabaseHelper dbHelper;

	/**
	 * Load-timing events for both local and online stops measure from this creation time.
	 */
	long startTime;
	Tracker tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must be requested before content is set; it enables the progress spinner that
		// requestLocation shows and onServerResponse hides.
		requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		startTime = System.currentTimeMillis();
		tracker = GoogleAnalytics.getInstance(this).getTracker("UA-XXXXXXXX-X");

		dbHelper = new DatabaseHelper(this);

		listView = (ListView) findViewById(R.id.list);
		listView.setFastScrollEnabled(true);

		// Row taps open the detail screen; long presses reach onCreateContextMenu through this
		// registration.
		listView.setOnItemClickListener(new StopClickListener(this));
		registerForContextMenu(listView);

		mapView = (PolarisMapView) findViewById(R.id.polaris);
		mapView.showUserLocation();
		mapView.setOnAnnotationSelectionChangedListener(this);
		currentPoint = DEFAULT_POINT;
		MapController controller = mapView.getController();
		controller.setZoom(15);
		controller.setCenter(currentPoint);

		query = new AQuery(this);

		// The stored ordinal indexes ViewMode.values(), so the enum order must stay LIST then MAP
		// or saved preferences map to the wrong mode.
		setViewMode(ViewMode.values()[getPreferences(Context.MODE_PRIVATE).getInt("mViewMode", ViewMode.LIST.ordinal())]);

		handleSearchIntent(getIntent());
		// firstTime=true makes the location result also fill the list from the local database
		// before the online load.
		requestLocation(true);
	}

	/**
	 * Builds an adapter and annotations from the same cursor so list rows and map markers share
	 * positions; the UI update is posted with runOnUiThread because the location callback may call
	 * this off the UI thread.
	 */
	void loadLocalStops(final GeoPoint center) {
		final double myLat = center.getLatitudeE6() / 1e6;
		final double myLng = center.getLongitudeE6() / 1e6;

		Cursor cursor = queryNearbyCursor();
		Log.d("MainActivity", "onCreate: myLat=" + myLat + ", myLng=" + myLng);

		String[] fromColumns = new String[] {"name", "address"};
		int[] toViews = new int[] {R.id.textView1, R.id.textView2};
		// The lat and lng given here are the reference point for each row's distance and time.
		final MyCursorAdapter adapter = new MyCursorAdapter(this, this, cursor, fromColumns, toViews, myLat, myLng);

		// Walks the cursor on the calling thread; the adapter later positions the cursor itself
		// for each row it binds.
		final List<Annotation> annotations = cursorToAnnotations(cursor);

		runOnUiThread(new ShowLocalStops(this, adapter, annotations));
	}

	/**
	 * Converts the microdegree point to degrees, e.g. 12345678 becomes 12.345678, before asking
	 * the database for stops ordered by distance.
	 */
	private Cursor queryNearbyCursor() {
		double myLat = currentPoint.getLatitudeE6() / 1e6;
		double myLng = currentPoint.getLongitudeE6() / 1e6;
		return dbHelper.queryStopsByDistance(myLat, myLng);
	}

	/**
	 * The position travels with the stop so the detail screen can return it and the map can select
	 * the matching annotation.
	 */
	void openStopDetail(BikeStop stop, int pos) {
		Intent intent = new Intent(this, BikeStopDetailActivity.class);
		intent.putExtra("pos", pos);
		intent.putExtra("stop", stop);
		// Request code 18 is the value onActivityResult matches to show the map.
		startActivityForResult(intent, 18);
	}

	/**
	 * Only ACTION_SEARCH intents count; the query is saved to recent suggestions in mode 1 and
	 * echoed in a toast.
	 */
	private void handleSearchIntent(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, "tw.com.zalvonor.SearchSuggestionProvider", 1);
			suggestions.saveRecentQuery(query, null);
			Toast.makeText(this, "doSearch! " + query, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shows the spinner before asking for a fix; the spinner stays until onServerResponse runs.
	 */
	private void requestLocation(final boolean firstTime) {
		setSupportProgressBarIndeterminateVisibility(true);
		myLocation = new MyLocation();
		// When getLocation reports false, stops are loaded at once from the current point instead
		// of from the callback.
		if (!myLocation.getLocation(this, new LocationCallback(this, firstTime))) {
			Toast.makeText(this, getString(R.string.msg_location_not_avail), Toast.LENGTH_SHORT).show();
			if (firstTime)
				loadLocalStops(currentPoint);
			loadOnlineStops(currentPoint);
		}
	}

	/**
	 * The transformer is set on the shared AQuery before the call, so the response is turned into
	 * a stop list using the current point in degrees.
	 */
	final void loadOnlineStops(final GeoPoint center) {
		BikeStopHandler.BikeStopsTransformer transformer = new BikeStopHandler.BikeStopsTransformer(this, false, currentPoint.getLatitudeE6() / 1e6, currentPoint.getLongitudeE6() / 1e6);
		query.transformer(transformer);
		// AQuery calls back the method named "onServerResponse" on this activity, so that name and
		// its parameter list must stay in step with the method below.
		query.ajax(getString(R.string.server_get_all_stops), List.class, this, "onServerResponse");
	}

	/**
	 * stops is null when the request or the transformation fails; either branch hides the spinner
	 * first.
	 */
	@SuppressWarnings("unchecked")
	public void onServerResponse(String url, List<BikeStop> stops, AjaxStatus status) {
		setSupportProgressBarIndeterminateVisibility(false);
		if (stops == null) {
			SharedPreferences prefs = getSharedPreferences("state", Context.MODE_MULTI_PROCESS);
			// A missing timestamp reads as -1, so the message says "Unknown"; a stored value such
			// as 0 also gives "Unknown" because the test is > 0.
			long savedTime = prefs.getLong("saved_time", -1);
			String dateString = savedTime > 0 ? new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
					.format(new java.util.Date(savedTime)) : "Unknown";
			// The duration of -1 goes into the crouton's configuration, and the crouton is paired
			// with a click listener that hides it.
			Configuration infinite = new Configuration.Builder().setDuration(-1).build();
			Style style = new Style.Builder().setAlertBackground().setTextCentered().setConfiguration(infinite).build();
			Crouton crouton = Crouton.makeText(this, getString(R.string.crouton_no_update, dateString), style);
			crouton.setOnClickListener(new HideCroutonListener(crouton));
			crouton.show();
			// Refreshes the local rows around the current point; if the list already holds online
			// data, the cast fails and that list is left shown.
			try {
				SimpleCursorAdapter cursorAdapter = (SimpleCursorAdapter) listView.getAdapter();
				cursorAdapter.changeCursor(queryNearbyCursor());
			} catch (ClassCastException e) {/* do nothing */}
		} else {
			// Removes any earlier "no update" crouton now that fresh data arrived.
			Crouton.clearCroutonsForActivity(this);
			BikeStopAdapter adapter = new BikeStopAdapter(this, stops);
			// changeCursor(null) makes the old cursor adapter close its cursor before it is
			// swapped out.
			if (listView.getAdapter() instanceof SimpleCursorAdapter)
				((SimpleCursorAdapter) listView.getAdapter()).changeCursor(null);
			listView.setAdapter(adapter);
			List<Annotation> annotations = listToAnnotations(stops);
			// The online bubble background lets users tell server data from the offline bubbles
			// set in ShowLocalStops.
			mapView.setAnnotations(annotations, R.drawable.bubble_bg_online);

			tracker.send(MapBuilder.createTiming("load", System.currentTimeMillis() - startTime, "online stops", null).build());
		}
	}

	/**
	 * An empty cursor yields an empty list, since moveToFirst leaves it after last and the loop
	 * never runs.
	 */
	private List<Annotation> cursorToAnnotations(Cursor cursor) {
		List<Annotation> list = new ArrayList<Annotation>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			double lat = cursor.getDouble(cursor.getColumnIndex("lat"));
			double lng = cursor.getDouble(cursor.getColumnIndex("lng"));
			String title = cursor.getString(cursor.getColumnIndex("name"));
			int numOfBikes = cursor.getInt(cursor.getColumnIndex("numBikes"));
			int emptySlots = cursor.getInt(cursor.getColumnIndex("emptySlots"));
			// The int cast truncates toward zero, e.g. 12.3456789 degrees becomes 12345678
			// microdegrees.
			GeoPoint geoPoint = new GeoPoint((int) (lat * 1e6), (int) (lng * 1e6));
			list.add(new Annotation(geoPoint, title, getString(R.string.stop_detail_num_bikes, numOfBikes, emptySlots)));
			cursor.moveToNext();
		}
		return list;
	}

	private List<Annotation> listToAnnotations(List<BikeStop> stops) {
		List<Annotation> list = new ArrayList<Annotation>();
		for (BikeStop stop : stops) {
			GeoPoint geoPoint = new GeoPoint((int) (stop.lat * 1e6), (int) (stop.lng * 1e6));
			Annotation annotation = new Annotation(geoPoint, stop.name, getString(R.string.stop_detail_num_bikes, stop.numBikes, stop.emptySlots));
			// Links the stop object to its annotation through a BikeStop helper.
			BikeStop.attachToAnnotation(this, annotation, stop);
			list.add(annotation);
		}
		return list;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A result with no data intent is ignored, so a detail screen closed without setting one
		// leaves the mode unchanged.
		if (intent != null) {
			switch (requestCode) {
				case 18:
					// A missing "pos" extra falls back to 0, which selects the first annotation.
					showMapForItem(intent.getIntExtra("pos", 0));
					break;
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		mapView.onStart();
		EasyTracker.getInstance(this).activityStart(this);

		// Sets the screen name before sending the app-view hit below.
		tracker.set("&cd", getClass().getName());
		Intent intent = getIntent();
		Uri uri = intent.getData();
		MapBuilder mapBuilder = new MapBuilder();
		MapBuilder builder = MapBuilder.createAppView();
		if (uri != null) {
			// A utm_source parameter means campaign data is read from the whole URL; otherwise a
			// URI with an authority is logged as a referral from that host.
			if (uri.getQueryParameter("utm_source") != null) {
				mapBuilder.setCampaignParamsFromUrl(uri.toString());
			} else if (uri.getAuthority() != null) {
				mapBuilder.set("&cm", "referral");
				mapBuilder.set("&cs", uri.getAuthority());
			}
		}
		// Merges the campaign or referral fields into the app-view hit, so one hit carries both.
		tracker.send(builder.setAll(mapBuilder.build()).build());
	}

	@Override
	protected void onStop() {
		super.onStop();
		mapView.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops location updates so no callback fires after the activity leaves the foreground.
		myLocation.cancel();

		// Stored as an ordinal, which onCreate reads back with the same key.
		SharedPreferences.Editor editor = getPreferences(Context.MODE_PRIVATE).edit();
		editor.putInt("mViewMode", viewMode.ordinal());
		editor.commit();
	}

	/**
	 * The enum is saved by serialization; onRestoreInstanceState reapplies it through setViewMode.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("mViewMode", viewMode);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		setViewMode((ViewMode) savedInstanceState.getSerializable("mViewMode"));
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Replaces the activity's intent so later getIntent calls, such as in onStart, see the new
	 * one.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		setIntent(intent);
		handleSearchIntent(intent);
	}

	/**
	 * Context menu of list
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterContextMenuInfo mi = (AdapterContextMenuInfo) menuInfo;
		int pos = mi.position;
		String title;
		boolean isFav;
		// An online list yields BikeStop items; a cursor list throws on the cast, so the row is
		// read from the cursor instead.
		try {
			BikeStop stop = (BikeStop) listView.getItemAtPosition(pos);
			title = stop.name;
			isFav = stop.isFav;
		} catch (ClassCastException e) {
			SimpleCursorAdapter cursorAdapter = (SimpleCursorAdapter) listView.getAdapter();
			Cursor cursor = cursorAdapter.getCursor();
			cursor.moveToPosition(pos);
			title = cursor.getString(cursor.getColumnIndex("name"));
			isFav = cursor.getInt(cursor.getColumnIndex("isFav")) > 0;
		}
		menu.setHeaderTitle(title);
		// Only the opposite action is offered, with item id 1 for remove and 0 for add;
		// onContextItemSelected switches on these ids.
		if (isFav) {
			menu.add(Menu.NONE, 1, Menu.NONE, R.string.ctx_menu_remove_fav);
		} else {
			menu.add(Menu.NONE, 0, Menu.NONE, R.string.ctx_menu_add_to_fav);
		}
		tracker.send(MapBuilder.createEvent("main", "list_item_long_press", title, 0L).build());
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean ret;
		AdapterContextMenuInfo menuInfo = (AdapterContextMenuInfo) item.getMenuInfo();
		BikeStop stop;
		// Resolves the long-pressed stop with the same two-adapter fallback, reading a cursor row
		// through DatabaseHelper.
		try {
			stop = (BikeStop) listView.getItemAtPosition(menuInfo.position);
		} catch (ClassCastException e) {
			SimpleCursorAdapter cursorAdapter = (SimpleCursorAdapter) listView.getAdapter();
			stop = DatabaseHelper.readStop(cursorAdapter.getCursor(), menuInfo.position);
		}
		switch (item.getItemId()) {
			case 0: { // add to favorite!
				// Updates the in-memory stop, the database and the row's icon together so they
				// agree without a reload.
				stop.isFav = true;
				dbHelper.addFavorite(stop.id);
				BikeStop.updateFavIcon((ImageView) menuInfo.targetView.findViewById(R.id.icon), stop);
				ret = true;
				tracker.send(MapBuilder.createEvent("main", "ctxmenu_item_press", "add_fav", 0L).build());
				break;
			}
			case 1: { // remove from favorite!
				stop.isFav = false;
				dbHelper.removeFavorite(stop.id);
				BikeStop.updateFavIcon((ImageView) menuInfo.targetView.findViewById(R.id.icon), stop);
				ret = true;
				tracker.send(MapBuilder.createEvent("main", "ctxmenu_item_press", "remove_fav", 0L).build());
				break;
			}
			default:
				ret = super.onContextItemSelected(item);
		}
		// Cursor rows are re-queried so that they hold the new isFav.
		if (listView.getAdapter() instanceof SimpleCursorAdapter)
			((SimpleCursorAdapter) listView.getAdapter()).changeCursor(queryNearbyCursor());
		return ret;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_main, menu);
		com.actionbarsherlock.view.MenuItem item = menu.findItem(R.id.menu_list_map);
		// The toggle shows the mode it will switch to, so the list mode shows the map icon and
		// title.
		if (viewMode == ViewMode.LIST) {
			item.setIcon(R.drawable.ic_location).setTitle(R.string.action_map);
		} else {
			item.setIcon(R.drawable.ic_list_bullet).setTitle(R.string.action_list);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final com.actionbarsherlock.view.MenuItem item) {
		boolean ret;
		switch (item.getItemId()) {
			case R.id.menu_list_map: {
				if (viewMode == ViewMode.LIST) {
					tracker.send(MapBuilder.createEvent("main", "display_mode", "map", 0L).build());
					setViewMode(ViewMode.MAP);
				} else if (viewMode == ViewMode.MAP) {
					tracker.send(MapBuilder.createEvent("main", "display_mode", "list", 0L).build());
					setViewMode(ViewMode.LIST);
				}
				ret = true;
				break;
			}
			case R.id.menu_favorites: {
				tracker.send(MapBuilder.createEvent("main", "menu_item_press", "favorites", 0L).build());
				startActivity(new Intent(this, FavoriteActivity.class));
				ret = true;
				break;
			}
			case R.id.menu_refresh: {
				tracker.send(MapBuilder.createEvent("main", "menu_item_press", "refresh", 0L).build());
				// firstTime=false refreshes only the online stops after the new fix, not the local
				// list.
				requestLocation(false);
				ret = true;
				break;
			}
			case R.id.menu_history: {
				tracker.send(MapBuilder.createEvent("main", "menu_item_press", "history", 0L).build());
				startActivity(new Intent(this, LoginActivity.class));
				ret = true;
				break;
			}
			case R.id.menu_report: {
				tracker.send(MapBuilder.createEvent("main", "menu_item_press", "report", 0L).build());
				// Dialing can throw a security or missing-activity exception; either leads to a
				// toast instead of a crash.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:1999")));
				} catch (SecurityException | ActivityNotFoundException e) {
					// can't call!
					Toast.makeText(this, getString(R.string.msg_can_not_call), Toast.LENGTH_SHORT).show();
				}
				ret = true;
				break;
			}
			case R.id.menu_news: {
				tracker.send(MapBuilder.createEvent("main", "menu_item_press", "news", 0L).build());
				startActivity(new Intent(this, NewsActivity.class));
				ret = true;
				break;
			}
			case R.id.menu_about: {
				tracker.send(MapBuilder.createEvent("main", "menu_item_press", "about", 0L).build());
				startActivity(new Intent(this, AboutActivity.class));
				ret = true;
				break;
			}
			default:
				ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	/**
	 * Handles a tap on a row icon; the tag holds the row position set in bindView.
	 */
	@Override
	public void onClick(View v) {
		int pos = (Integer) v.getTag();
		String title;
		try {
			BikeStop stop = (BikeStop) listView.getItemAtPosition(pos);
			title = stop.name;
		} catch (ClassCastException e) {
			SimpleCursorAdapter cursorAdapter = (SimpleCursorAdapter) listView.getAdapter();
			Cursor cursor = cursorAdapter.getCursor();
			cursor.moveToPosition(pos);
			title = cursor.getString(cursor.getColumnIndex("name"));
		}
		tracker.send(MapBuilder.createEvent("main", "list_icon_press", title, 0L).build());
		showMapForItem(pos);
	}

	/**
	 * Relies on annotation positions matching list positions, which holds because both are built
	 * from the same source in the same order.
	 */
	private void showMapForItem(int pos) {
		mapView.setSelectedAnnotation(pos);
		setViewMode(ViewMode.MAP);
	}

	@SuppressLint("NewApi")
	private void setViewMode(ViewMode viewMode) {
		Log.d("MainActivity", "setMode: " + viewMode);
		// Reapplying the current mode is skipped, so visibility and the menu change only on a real
		// switch.
		if (viewMode == this.viewMode)
			return;
		switch (viewMode) {
			case LIST: {
				this.viewMode = ViewMode.LIST;
				listView.setVisibility(View.VISIBLE);
				mapView.setVisibility(View.INVISIBLE);
				// Rebuilds the options menu so onCreateOptionsMenu updates the toggle icon and
				// title.
				invalidateOptionsMenu();
				break;
			}
			case MAP: {
				this.viewMode = ViewMode.MAP;
				mapView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.INVISIBLE);
				invalidateOptionsMenu();
				break;
			}
		}
	}

	@Override
	public final void onAnnotationDeselected() {}

	@Override
	public final void onAnnotationSelected(MapCalloutView calloutView, Annotation point) {
		// Taps must be enabled on the callout for onAnnotationClicked to fire; the event is sent
		// only when the map is showing.
		calloutView.enableTaps();
		if (viewMode == ViewMode.MAP)
			tracker.send(MapBuilder.createEvent("main", "map_marker_select", point.getTitle(), 0L).build());
	}

	@Override
	public final void onAnnotationClicked(int position, Annotation point) {
		tracker.send(MapBuilder.createEvent("main", "map_popup_click", point.getTitle(), 0L).build());
		BikeStop stop;
		// The annotation position doubles as the list position to find the stop in either adapter
		// type.
		try {
			stop = (BikeStop) listView.getItemAtPosition(position);
		} catch (ClassCastException e) {
			SimpleCursorAdapter cursorAdapter = (SimpleCursorAdapter) listView.getAdapter();
			stop = DatabaseHelper.readStop(cursorAdapter.getCursor(), position);
		}
		openStopDetail(stop, position);
	}

	/**
	 * The declaration order fixes the ordinals stored in preferences.
	 */
	enum ViewMode {
		LIST,
		MAP
	}

	/**
	 * Keeps the reference point from creation, so distances stay relative to where the cursor was
	 * loaded even if the device later moves.
	 */
	static class MyCursorAdapter extends SimpleCursorAdapter {
		public MyCursorAdapter(MainActivity activity, Context context, Cursor c, String[] from, int[] to, double lat, double lng) {
			super(context, R.layout.stop_row, c, from, to);
			this.activity = activity;
			this.latitude = lat;
			this.longitude = lng;
		}

		/**
		 * The base class fills name and address; the rest is computed from the row's other
		 * columns.
		 */
		public void bindView(View view, Context context, Cursor cursor) {
			super.bindView(view, context, cursor);
			TextView distView = (TextView)view.findViewById(R.id.distance);
			TextView timeView = (TextView)view.findViewById(R.id.time);
			TextView bikesView = (TextView)view.findViewById(R.id.bikes);
			TextView slotsView = (TextView)view.findViewById(R.id.slots);
			ImageView icon = (ImageView)view.findViewById(R.id.icon);
			double lat = cursor.getDouble(cursor.getColumnIndex("lat"));
			double lng = cursor.getDouble(cursor.getColumnIndex("lng"));
			int numOfBikes = cursor.getInt(cursor.getColumnIndex("numBikes"));
			int emptySlots = cursor.getInt(cursor.getColumnIndex("emptySlots"));
			boolean isFav = cursor.getInt(cursor.getColumnIndex("isFav")) > 0;
			float[] results = new float[1];
			// distanceBetween writes metres into results[0].
			Location.distanceBetween(this.latitude, this.longitude, lat, lng, results);
			float dist = results[0] / 1000.0F;
			distView.setText(this.activity.getString(R.string.stop_distance, dist));
			// Time is the distance times 14, rounded, e.g. 2.5 km gives 35, in the unit of the
			// stop_time string.
			timeView.setText(this.activity.getString(R.string.stop_time, Math.round(dist * 14.0F)));
			bikesView.setText(Html.fromHtml(this.activity.getString(R.string.stop_count, numOfBikes)));
			slotsView.setText(Html.fromHtml(this.activity.getString(R.string.stop_count, emptySlots)));
			BikeStop.setFavIcon(icon, isFav);
			icon.setOnClickListener(this.activity);
			// The cursor position becomes the tag so onClick can find this row and its annotation.
			icon.setTag(cursor.getPosition());
		}

		private MainActivity activity;
		private double latitude;
		private double longitude;
	}

	static class StopClickListener implements AdapterView.OnItemClickListener {
		private MainActivity activity;

		StopClickListener(MainActivity activity) {
			this.activity = activity;
		}

		/**
		 * Opens the detail screen for the tapped row, resolving it from the online list or the
		 * cursor.
		 */
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			BikeStop stop;
			try {
				stop = (BikeStop)this.activity.listView.getItemAtPosition(position);
			} catch (ClassCastException e) {
				stop = DatabaseHelper.readStop(((SimpleCursorAdapter)this.activity.listView.getAdapter()).getCursor(), position);
			}

			this.activity.tracker.send(MapBuilder.createEvent("main", "list_item_press", stop.name, 0L).build());
			this.activity.openStopDetail(stop, position);
		}
	}

	/**
	 * Applies the local adapter and offline annotations on the UI thread and logs the elapsed load
	 * time.
	 */
	static class ShowLocalStops implements Runnable {
		private MainActivity activity;
		private MyCursorAdapter adapter;
		private List annotations;

		ShowLocalStops(MainActivity activity, MyCursorAdapter adapter, List annotations) {
			this.activity = activity;
			this.adapter = adapter;
			this.annotations = annotations;
		}

		public void run() {
			this.activity.listView.setAdapter(this.adapter);
			this.activity.mapView.setAnnotations(this.annotations, R.drawable.bubble_bg_offline);
			this.activity.tracker.send(MapBuilder.createTiming("load", System.currentTimeMillis() - this.activity.startTime, "offline stops", null).build());
		}
	}

	/**
	 * Receives the fix from MyLocation and continues the load chain for requestLocation.
	 */
	static class LocationCallback extends MyLocation.LocationResult {
		final MainActivity activity;
		private boolean firstTime;

		LocationCallback(MainActivity activity, boolean firstTime) {
			this.activity = activity;
			this.firstTime = firstTime;
		}

		@Override
		public final void onLocationResult(Location location) {
			// With no fix, currentPoint keeps its earlier value; the toast is posted to the UI
			// thread and loading still proceeds.
			if(location == null) {
				this.activity.runOnUiThread(new NotFoundToast(this));
			} else {
				this.activity.currentPoint = new GeoPoint((int)(location.getLatitude() * 1000000.0D), (int)(location.getLongitude() * 1000000.0D));
				this.activity.mapView.getController().animateTo(this.activity.currentPoint);
			}

			// Only the first request fills the list from the database; refreshes go straight to
			// the online load.
			if(this.firstTime) {
				this.activity.loadLocalStops(this.activity.currentPoint);
			}

			this.activity.loadOnlineStops(this.activity.currentPoint);
		}

		/**
		 * Shows the "location not found" message from the UI thread through its owner's activity.
		 */
		static class NotFoundToast implements Runnable {
			private LocationCallback owner;

			NotFoundToast(LocationCallback owner) {
				this.owner = owner;
			}

			public void run() {
				Toast.makeText(this.owner.activity, this.owner.activity.getString(R.string.msg_location_not_found), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Hides the crouton it was made with when that crouton is tapped.
	 */
	static class HideCroutonListener implements View.OnClickListener {
		private Crouton crouton;

		HideCroutonListener(Crouton crouton) {
			this.crouton = crouton;
		}

		public void onClick(View v) {
			Crouton.hide(this.crouton);
		}
	}
}
