/*
 * Robolectric tests that drive the app's activities end to end against a local HTTP server from
 * BikeServer. The server starts before each test and stops after it, and stopping it partway
 * through a test cuts the app off. The waitFor helper sleeps and advances the main looper so that
 * server replies and posted callbacks get to run. Other helpers read rows, croutons and callouts
 * directly from the views. The database and preferences persist within a test, so an online launch
 * followed by an offline one shows the saved stops.
 */
package tw.com.zalvonor.bikerker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import bikesystem.BikeServer;

import com.actionbarsherlock.internal.view.menu.MenuWrapper;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

	/**
	 * Assigned for each test by startServer. Tests that stop it early use this field so the app
	 * can no longer reach it.
	 */
	HttpServer server;

	@Before
	public void startServer() throws Exception {
		server = BikeServer.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/**
	 * Polls up to 200 times. Each pass sleeps 50 ms of real time for the server threads and
	 * advances the paused main looper by 50 ms, about ten seconds in all. The final assert fails
	 * the test if the condition never became true.
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertTrue(done.call());
	}

	static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Launches with no location provider enabled, so stops load around the default point.
	 */
	static MainActivity launch(final boolean online) throws Exception {
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// setup takes the activity through create, start and resume, so loading starts without any
		// further call.
		final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// When online, success means the server-backed adapter is in place. When offline, it means
		// a crouton has been added to the content view.
		waitFor(() -> online ? activity.listView.getAdapter() instanceof BikeStopAdapter : crouton(activity) != null);
		return activity;
	}

	static TextView crouton(MainActivity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Assumes a crouton is the last child added to the content frame, and returns null for any
		// other kind of last child.
		View last = content.getChildAt(content.getChildCount() - 1);
		return last instanceof TextView ? (TextView) last : null;
	}

	static String row(ListView list, int pos) {
		// Builds a fresh row with no convert view and joins the name, distance, time, bikes and
		// slots with '|', leaving out the address. Assertions can then compare whole rows as
		// strings.
		View row = list.getAdapter().getView(pos, null, list);
		StringBuilder text = new StringBuilder();
		for (int id : new int[] {R.id.textView1, R.id.distance, R.id.time, R.id.bikes, R.id.slots})
			text.append(((TextView) row.findViewById(id)).getText()).append('|');
		return text.toString();
	}

	@Test
	public void serverStopsAroundTheFixAreListedSavedAndRefreshed() throws Exception {
		// With GPS enabled, the simulated fix reaches MyLocation's listener, so the stops load
		// around that point and the first row is 0.0 km away.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(25.0421);
		fix.setLongitude(121.5081);
		shadowOf(locationManager()).simulateLocation(fix);
		waitFor(() -> activity.listView.getAdapter() instanceof BikeStopAdapter);
		assertEquals(5, activity.listView.getCount());
		assertEquals("Ximen|0.0 km|0 min|0|20|", row(activity.listView, 0));
		// The query point only affects the order here; the count shows that all five stops were
		// saved.
		assertEquals(5, new DatabaseHelper(activity).queryStopsByDistance(0, 0).getCount());
		// saved_time defaults to -1 here, so a positive value shows that the transformer recorded
		// its save.
		assertTrue(activity.getSharedPreferences("state", Context.MODE_MULTI_PROCESS).getLong("saved_time", -1) > 0);
		// Refresh waits for a new fix, and moving the fix makes a different stop the nearest.
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		fix.setLatitude(25.0527);
		fix.setLongitude(121.5203);
		shadowOf(locationManager()).simulateLocation(fix);
		waitFor(() -> row(activity.listView, 0).startsWith("Zhongshan|"));
	}

	@Test
	public void savedStopsAreListedNearestFirstWhenOffline() throws Exception {
		// The first, online launch fills the database. With the server then stopped, the second
		// launch falls back to the cursor adapter over the saved rows.
		launch(true);
		server.stop(0);
		MainActivity activity = launch(false);
		assertTrue(activity.listView.getAdapter() instanceof MainActivity.MyCursorAdapter);
		// With no fix, rows are ordered around the default point, where Main Station is 0.0 km
		// away. Ximen is the fifth row at 1.1 km. Its 16 minutes come from the unrounded distance:
		// 16 needs at least about 1.11 km, since 1.10 * 14 gives only 15.4.
		assertEquals("Main Station|0.0 km|0 min|12|8|", row(activity.listView, 0));
		assertEquals("Ximen|1.1 km|16 min|0|20|", row(activity.listView, 4));
		// The crouton gives the date and time of the last save.
		assertTrue(crouton(activity).getText().toString().matches("Not updated, data from \\d{4}/\\d\\d/\\d\\d .*"));
	}

	@Test
	public void unreachableServerShowsCroutonUntilTapped() throws Exception {
		// With no saved data at all the crouton shows Unknown. The toast reports that no location
		// is available because no provider is enabled.
		server.stop(0);
		MainActivity activity = launch(false);
		TextView crouton = crouton(activity);
		assertEquals("Not updated, data from Unknown", crouton.getText().toString());
		assertEquals(activity.getString(R.string.msg_location_not_avail), ShadowToast.getTextOfLatestToast());
		// Tapping the crouton detaches its view from the content frame. The list keeps its cursor
		// adapter.
		crouton.performClick();
		assertEquals(null, crouton.getParent());
		assertTrue(activity.listView.getAdapter() instanceof MainActivity.MyCursorAdapter);
	}

	@Test
	public void noFixInTimeLoadsAroundTheDefaultPoint() throws Exception {
		// GPS is enabled but no fix is simulated. Advancing the looper by 20 seconds fires
		// MyLocation's timeout. With no last known location the stops load around the default
		// point, and a location-not-found toast appears.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		waitFor(() -> activity.listView.getAdapter() instanceof BikeStopAdapter);
		assertEquals(activity.getString(R.string.msg_location_not_found), ShadowToast.getTextOfLatestToast());
		assertEquals("Main Station|0.0 km|0 min|12|8|", row(activity.listView, 0));
	}

	static MenuItem toggleItem(MainActivity activity) {
		// Builds a fresh menu through onCreateOptionsMenu so the toggle item's title and icon
		// reflect the view currently shown.
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(new MenuWrapper(menu));
		return menu.findItem(R.id.menu_list_map);
	}

	static int iconOf(ImageView icon) {
		// Returns the resource id the drawable was created from, which tells favorite_on apart
		// from favorite_off.
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	static TextView callout(MainActivity activity) {
		// Treats the map view's last child as the callout text for the selected stop.
		return (TextView) activity.mapView.getChildAt(activity.mapView.getChildCount() - 1);
	}

	/**
	 * Long-presses a row and picks the one item of its context menu, which must be choice.
	 */
	static void longPress(MainActivity activity, int pos, String choice) {
		// Robolectric shows the context menu as an alert dialog, which the next line fetches.
		activity.listView.showContextMenuForChild(activity.listView.getChildAt(pos));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(choice, menu.getListView().getAdapter().getItem(0).toString());
		shadowOf(menu).clickOnItem(0);
	}

	@Test
	public void listMapToggleSwapsAndIsKept() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		// Switching to the map hides the list as INVISIBLE, and the menu item then offers List
		// with the list icon.
		shadowOf(activity).clickMenuItem(R.id.menu_list_map);
		assertEquals(View.VISIBLE, activity.mapView.getVisibility());
		assertEquals(View.INVISIBLE, activity.listView.getVisibility());
		assertEquals("List", toggleItem(activity).getTitle());
		assertEquals(R.drawable.ic_list_bullet, shadowOf(toggleItem(activity).getIcon()).getCreatedFromResId());
		// A newly built activity still opens on the map, and so does a recreated one, so the
		// choice outlives both kinds of restart.
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(View.VISIBLE, controller.get().mapView.getVisibility());
		activity = controller.recreate().get();
		assertEquals(View.VISIBLE, activity.mapView.getVisibility());
		// Toggling again brings back the list, and the item's title returns to Map.
		shadowOf(activity).clickMenuItem(R.id.menu_list_map);
		assertEquals(View.VISIBLE, activity.listView.getVisibility());
		assertEquals("Map", toggleItem(activity).getTitle());
	}

	@Test
	public void detailShowsTheStopAndShowOnMapSelectsIt() throws Exception {
		MainActivity activity = launch(true);
		BikeStop stop = (BikeStop) activity.listView.getItemAtPosition(2);
		// A row click starts the detail screen for a result, with the stop in its intent.
		activity.listView.performItemClick(null, 2, 0);
		Intent detail = shadowOf(activity).getNextStartedActivityForResult().intent;
		BikeStopDetailActivity screen = Robolectric.buildActivity(BikeStopDetailActivity.class, detail).setup().get();
		assertEquals(stop.name, screen.getTitle());
		// A cancelled result leaves the list showing.
		shadowOf(activity).receiveResult(detail, Activity.RESULT_CANCELED, null);
		assertEquals(View.VISIBLE, activity.listView.getVisibility());
		screen.findViewById(R.id.show_on_map).performClick();
		// Passing back the detail screen's own result switches to the map and opens a callout that
		// begins with the stop's name.
		shadowOf(activity).receiveResult(detail, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		assertEquals(View.VISIBLE, activity.mapView.getVisibility());
		assertTrue(callout(activity).getText().toString().startsWith(stop.name + "\n"));
		// Tapping the callout starts the detail screen again for the same stop.
		callout(activity).performClick();
		assertEquals(stop.name, ((BikeStop) shadowOf(activity).getNextStartedActivityForResult().intent.getSerializableExtra("stop")).name);
	}

	@Test
	public void longPressAddsAndRemovesFavourites() throws Exception {
		MainActivity activity = launch(true);
		// Lets pending main-thread work, such as list layout, run before child rows are read with
		// getChildAt.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		BikeStop stop = (BikeStop) activity.listView.getItemAtPosition(1);
		// For a stop that is not yet a favourite the only item offers to add it, and choosing it
		// turns that row's star on.
		longPress(activity, 1, "Add to favourites");
		assertEquals(R.drawable.favorite_on, iconOf(activity.listView.getChildAt(1).findViewById(R.id.icon)));
		shadowOf(activity).clickMenuItem(R.id.menu_favorites);
		FavoriteActivity favorites = Robolectric.buildActivity(FavoriteActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		ListView list = (ListView) ((ViewGroup) favorites.findViewById(android.R.id.content)).getChildAt(0);
		// The favourites screen lists exactly the one stop just marked.
		assertEquals(1, list.getCount());
		assertEquals(stop.name, ((TextView) list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1)).getText());
		// Offline, the mark comes from the saved row, so the star stays on and the menu now offers
		// removal.
		server.stop(0);
		activity = launch(false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(R.drawable.favorite_on, iconOf(activity.listView.getChildAt(1).findViewById(R.id.icon)));
		longPress(activity, 1, "Remove from favourites");
		assertEquals(R.drawable.favorite_off, iconOf(activity.listView.getChildAt(1).findViewById(R.id.icon)));
		// Removal clears isFav in the database, leaving no favourites at all.
		assertEquals(0, new DatabaseHelper(activity).queryFavorites().getCount());
	}

	@Test
	public void starShowsTheStopOnTheMap() throws Exception {
		MainActivity online = launch(true);
		// Clicks a star on an online row. The position tag set by BikeStopAdapter leads to that
		// stop, so the map shows and its callout opens.
		online.listView.getAdapter().getView(2, null, online.listView).findViewById(R.id.icon).performClick();
		assertEquals(View.VISIBLE, online.mapView.getVisibility());
		assertTrue(callout(online).getText().toString().startsWith(((BikeStop) online.listView.getItemAtPosition(2)).name + "\n"));
		server.stop(0);
		MainActivity activity = launch(false);
		// Offline rows come from the cursor adapter, and the star still opens the map.
		View row = activity.listView.getAdapter().getView(3, null, activity.listView);
		row.findViewById(R.id.icon).performClick();
		assertEquals(View.VISIBLE, activity.mapView.getVisibility());
		// readStop moves the adapter's cursor to row 3 to get the stop whose callout is expected.
		BikeStop stop = DatabaseHelper.readStop(((MainActivity.MyCursorAdapter) activity.listView.getAdapter()).getCursor(), 3);
		// The callout text is the name, a newline, and then the stop_detail_num_bikes string with
		// the bike and slot counts.
		assertEquals(stop.name + "\n" + activity.getString(R.string.stop_detail_num_bikes, stop.numBikes, stop.emptySlots), callout(activity).getText().toString());
	}

	@Test
	public void reportDialsOrSaysItCannot() throws Exception {
		MainActivity activity = launch(true);
		shadowOf(activity).clickMenuItem(R.id.menu_report);
		// The first report starts an intent whose data is a tel: URI.
		assertEquals("tel:1999", shadowOf(activity).getNextStartedActivity().getDataString());
		// checkActivities makes Robolectric refuse intents that no activity resolves. The second
		// report therefore cannot dial and shows the can-not-call toast.
		shadowOf(activity.getApplication()).checkActivities(true);
		shadowOf(activity).clickMenuItem(R.id.menu_report);
		assertEquals(activity.getString(R.string.msg_can_not_call), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchSavesTheQueryAndLinkLaunchesAreTracked() throws Exception {
		// A launch from a link with a utm_source parameter must log an appview hit that carries
		// that source under the Tracker tag.
		Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("http://news.example/?utm_source=mail"))).setup();
		assertTrue(ShadowLog.getLogsForTag("Tracker").stream().anyMatch(log -> log.msg.contains("&t=appview") && log.msg.contains("&cs=mail")));
		// A search intent shows a toast naming the query and saves it as a recent suggestion.
		Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Ximen");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, search).setup().get();
		assertTrue(ShadowToast.showedToast("doSearch! Ximen"));
		Uri suggestions = Uri.parse("content://tw.com.zalvonor.SearchSuggestionProvider/suggestions");
		// Saving the suggestion may finish later, so the test polls the provider's suggestions
		// table until the query is there.
		waitFor(() -> {
			Cursor cursor = activity.getContentResolver().query(suggestions, null, null, null, null);
			return cursor.moveToFirst() && "Ximen".equals(cursor.getString(cursor.getColumnIndex("query")));
		});
	}

	@Test
	public void transformerKeepsFavouritesAndRejectsBadData() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Both stops share a longitude. Near sits exactly on the query point, while Far is 0.1
		// degree north of it even though it comes first in the XML.
		byte[] xml = "<stops><stop id=\"7\" name=\"Far\" address=\"a\" lat=\"25.1\" lng=\"121.5\" bikes=\"1\" slots=\"2\"/><stop id=\"8\" name=\"Near\" address=\"b\" lat=\"25.0\" lng=\"121.5\" bikes=\"3\" slots=\"4\"/></stops>".getBytes();
		BikeStopHandler.BikeStopsTransformer all = new BikeStopHandler.BikeStopsTransformer(app, false, 25.0, 121.5);
		// Sorting by distance puts Near first. The url, encoding and status arguments are not read
		// by transform.
		assertEquals("Near", ((BikeStop) all.transform("", List.class, "UTF-8", xml, null).get(0)).name);
		// The first transform saved stop 7, so addFavorite has a row to update. The
		// favourites-only run then returns just that stop with isFav set.
		new DatabaseHelper(app).addFavorite(7);
		List<?> favorites = new BikeStopHandler.BikeStopsTransformer(app, true, 25.0, 121.5).transform("", List.class, "UTF-8", xml, null);
		assertEquals(1, favorites.size());
		assertTrue(((BikeStop) favorites.get(0)).isFav);
		// A non-numeric id makes the parse throw, so transform returns null instead of a list.
		assertEquals(null, all.transform("", List.class, "UTF-8", "<stops><stop id=\"x\"/></stops>".getBytes(), null));
	}

	static LoginActivity openLogin() throws Exception {
		// On the main screen, the history menu item opens the login screen.
		MainActivity main = launch(true);
		shadowOf(main).clickMenuItem(R.id.menu_history);
		return Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	static Intent logIn(LoginActivity login, String password) throws Exception {
		// Waits until the button is enabled before typing the server's phone and the given
		// password.
		waitFor(() -> login.loginButton.isEnabled());
		login.accountInput.setText(BikeServer.PHONE);
		login.passwordInput.setText(password);
		login.loginButton.performClick();
		// Stops waiting when the button is enabled again after a failed attempt or when an
		// activity has started after success. The method returns that started intent, or null if
		// none started.
		waitFor(() -> login.loginButton.isEnabled() || shadowOf(login).peekNextStartedActivity() != null);
		return shadowOf(login).getNextStartedActivity();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void loginChecksInputAndRemembersTheAccount() throws Exception {
		LoginActivity login = openLogin();
		waitFor(() -> login.loginButton.isEnabled());
		// Clicking with both fields empty gives the empty-input toast.
		login.loginButton.performClick();
		assertEquals(login.getString(R.string.toast_empty_input), ShadowToast.getTextOfLatestToast());
		// A wrong password starts nothing and shows the error toast, while the right one starts
		// HistoryActivity.
		assertEquals(null, logIn(login, "wrong"));
		assertEquals(login.getString(R.string.toast_error_input), ShadowToast.getTextOfLatestToast());
		assertEquals(HistoryActivity.class.getName(), logIn(login, BikeServer.PASSWORD).getComponent().getClassName());
		// Reset must obtain a session id different from this one and start an activity again.
		String sid = login.sid;
		shadowOf(login).clickMenuItem(R.id.reset);
		waitFor(() -> !sid.equals(login.sid) && shadowOf(login).peekNextStartedActivity() != null);
		// A new login screen starts the next screen on its own, with the remembered account
		// already filled in.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		assertEquals(BikeServer.PHONE, again.accountInput.getText().toString());
	}

	@Test
	public void historyListsTheRidesOfEachCard() throws Exception {
		Intent intent = logIn(openLogin(), BikeServer.PASSWORD);
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
		// The first card's two rides fill the container. Each ride row shows its sequence number,
		// start and end station with times, and the bike, minutes and fare.
		waitFor(() -> history.cardContainer.getChildCount() == 2);
		assertEquals("EasyCard 1001-2002", history.cardSpinner.getSelectedItem().toString());
		View ride = history.cardContainer.getChildAt(0);
		assertEquals("1", text(ride, R.id.seq));
		assertEquals("Main Station, 2026/12/01 08:30:00", text(ride, R.id.station_from));
		assertEquals("Ximen, 2026/12/01 08:45:00", text(ride, R.id.station_to));
		assertEquals("Bike 6699, 15 min, NT$10", text(ride, R.id.bike_info));
		// The second card has no rides, so no_data shows, and switching back loads the two rides
		// again.
		history.cardSpinner.setSelection(1);
		waitFor(() -> history.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
		assertEquals("3003-4004", history.cardSpinner.getSelectedItem().toString());
		history.cardSpinner.setSelection(0);
		waitFor(() -> history.cardContainer.getChildCount() == 2);
		// Offline, both selecting a card and opening a new history screen end with no_data
		// visible.
		server.stop(0);
		history.cardSpinner.setSelection(1);
		waitFor(() -> history.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
		HistoryActivity offline = Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
		waitFor(() -> offline.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
		// Back goes to MainActivity instead of just closing the screen.
		history.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
		// Clearing the credentials also returns to the main screen and removes the saved password.
		shadowOf(history).clickMenuItem(R.id.clear_credential);
		assertEquals(MainActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
		assertEquals(null, Utils.getPreferences(history).getString("password", null));
	}

	@Test
	public void newsShowsTheServersPageAndAboutItsText() throws Exception {
		MainActivity main = launch(true);
		shadowOf(main).clickMenuItem(R.id.menu_news);
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		WebView webView = (WebView) ((ViewGroup) news.findViewById(android.R.id.content)).getChildAt(0);
		// The news screen loads the page named by news_url from the local server. The about screen
		// shows about_text, and its home item finishes it through BaseActivity.
		assertEquals("http://localhost:8765/news", shadowOf(webView).getLastLoadedUrl());
		shadowOf(main).clickMenuItem(R.id.menu_about);
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals(about.getString(R.string.about_text), ((TextView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
		shadowOf(about).clickMenuItem(android.R.id.home);
		assertTrue(about.isFinishing());
	}
}
