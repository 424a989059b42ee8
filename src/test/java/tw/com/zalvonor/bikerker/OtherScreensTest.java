package tw.com.zalvonor.bikerker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tw.com.zalvonor.bikerker.MainActivityTest.launch;
import static tw.com.zalvonor.bikerker.MainActivityTest.waitFor;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import bikesystem.BikeServer;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

	HttpServer server;

	@Before
	public void startServer() throws Exception {
		server = BikeServer.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	static LoginActivity openLogin() throws Exception {
		MainActivity main = launch(true);
		shadowOf(main).clickMenuItem(R.id.menu_history);
		return Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	static Intent logIn(LoginActivity login, String password) throws Exception {
		waitFor(() -> login.loginButton.isEnabled());
		login.accountInput.setText(BikeServer.PHONE);
		login.passwordInput.setText(password);
		login.loginButton.performClick();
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
		login.loginButton.performClick();
		assertEquals(login.getString(R.string.toast_empty_input), ShadowToast.getTextOfLatestToast());
		assertEquals(null, logIn(login, "wrong"));
		assertEquals(login.getString(R.string.toast_error_input), ShadowToast.getTextOfLatestToast());
		assertEquals(HistoryActivity.class.getName(), logIn(login, BikeServer.PASSWORD).getComponent().getClassName());
		String sid = login.sid;
		shadowOf(login).clickMenuItem(R.id.reset);
		waitFor(() -> !sid.equals(login.sid) && shadowOf(login).peekNextStartedActivity() != null);
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
		assertEquals(BikeServer.PHONE, again.accountInput.getText().toString());
	}

	@Test
	public void historyListsTheRidesOfEachCard() throws Exception {
		Intent intent = logIn(openLogin(), BikeServer.PASSWORD);
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
		waitFor(() -> history.cardContainer.getChildCount() == 2);
		assertEquals("EasyCard 1001-2002", history.cardSpinner.getSelectedItem().toString());
		View ride = history.cardContainer.getChildAt(0);
		assertEquals("1", text(ride, R.id.seq));
		assertEquals("Main Station, 2026/12/01 08:30:00", text(ride, R.id.station_from));
		assertEquals("Ximen, 2026/12/01 08:45:00", text(ride, R.id.station_to));
		assertEquals("Bike 6699, 15 min, NT$10", text(ride, R.id.bike_info));
		history.cardSpinner.setSelection(1);
		waitFor(() -> history.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
		assertEquals("3003-4004", history.cardSpinner.getSelectedItem().toString());
		history.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(MainActivity.class.getName(), shadowOf(history).getNextStartedActivity().getComponent().getClassName());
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
		assertEquals("http://localhost:8765/news", shadowOf(webView).getLastLoadedUrl());
		shadowOf(main).clickMenuItem(R.id.menu_about);
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals(about.getString(R.string.about_text), ((TextView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
		shadowOf(about).clickMenuItem(android.R.id.home);
		assertTrue(about.isFinishing());
	}
}
