/*
 * Runs the app under Robolectric against the local stub bike server and prints what the user would
 * see. It enables GPS on the shadowed location manager and brings MainActivity up to resumed. Then
 * it feeds one fix and pumps the main looper until the stop list holds a BikeStopAdapter. Last, it
 * prints the options menu's titles and one line per listed stop, and stops the server.
 */
package tw.com.zalvonor.bikerker;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import bikesystem.BikeServer;

import dalvik.system.CloseGuard;

import com.actionbarsherlock.internal.view.menu.MenuWrapper;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

/**
 * The start: mvn -q test -Dtest=Launch. Runs the stub server and MainActivity, gives the device a
 * location fix and prints the screen once the server's stops are listed.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void launch() throws Exception {
		CloseGuard.setEnabled(false);
		HttpServer server = BikeServer.start();
		Context app = RuntimeEnvironment.getApplication();
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(25.0460);
		location.setLongitude(121.5170);
		shadowOf(manager).simulateLocation(location);
		// Polls at most 100 times, 50 ms apart (about 5 s). The sleep gives the server's thread
		// real time, and idle() runs what was posted to the paused main looper. The run goes on
		// after the loop whether or not the stops arrived.
		for (int i = 0; i < 100 && !(activity.listView.getAdapter() instanceof BikeStopAdapter); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		RoboMenu menu = new RoboMenu(activity);
		// Called directly with a MenuWrapper around the RoboMenu, so the Sherlock-typed overload
		// runs and its items land in menu.
		activity.onCreateOptionsMenu(new MenuWrapper(menu));
		StringBuilder items = new StringBuilder("Menu:");
		for (int i = 0; i < menu.size(); i++)
			items.append(" [").append(menu.getItem(i).getTitle()).append("]");
		System.out.println(items);
		ListView list = activity.listView;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh row for each stop.
			View row = list.getAdapter().getView(i, null, list);
			StringBuilder line = new StringBuilder();
			for (int id : new int[] {R.id.textView1, R.id.textView2, R.id.distance, R.id.time, R.id.bikes, R.id.slots})
				line.append(((TextView) row.findViewById(id)).getText()).append(" | ");
			// Each line ends with * for a favourite stop and - otherwise.
			System.out.println(line.append(((BikeStop) list.getItemAtPosition(i)).isFav ? "*" : "-"));
		}
		server.stop(0);
	}
}
