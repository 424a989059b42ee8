/*
 * Listens to the GPS and network providers at the same time and passes the first update to the
 * result. A 20-second timer on the main thread falls back to the last known locations if no update
 * arrives. Whichever fires first stops the other: the listener cancels the timer, and the timer
 * removes the listener.
 */
package tw.com.zalvonor.bikerker;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * One location fix: the first update of an enabled provider, or after a timeout the newest last
 * known location (null when there is none).
 */
public class MyLocation {

	private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
	private static final long TIMEOUT = 20000;

	private LocationManager manager;
	private LocationResult result;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final LocationListener listener = new LocationListener() {

		public void onLocationChanged(Location location) {
			// Cancels first so that the timer cannot deliver a second result after this one.
			cancel();
			result.onLocationResult(location);
		}
	};

	private final Runnable timeout = new Runnable() {

		public void run() {
			manager.removeUpdates(listener);
			Location last = null;
			for (String provider : PROVIDERS) {
				Location location = manager.getLastKnownLocation(provider);
				// Keeps the fix with the newest timestamp across both providers. If both have
				// none, the result receives null.
				if (location != null && (last == null || location.getTime() > last.getTime()))
					last = location;
			}
			result.onLocationResult(last);
		}
	};

	/**
	 * Returns false and schedules nothing when neither provider is enabled, so the result is never
	 * called in that case. Otherwise it keeps the result for whichever callback comes later.
	 */
	public boolean getLocation(Context context, LocationResult result) {
		this.result = result;
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		boolean enabled = false;
		for (String provider : PROVIDERS) {
			if (manager.isProviderEnabled(provider)) {
				enabled = true;
				// Zero minimum time and zero minimum distance ask for updates as soon as the
				// provider has them.
				manager.requestLocationUpdates(provider, 0, 0, listener);
			}
		}
		if (!enabled)
			return false;
		handler.postDelayed(timeout, TIMEOUT);
		return true;
	}

	public void cancel() {
		handler.removeCallbacks(timeout);
		if (manager != null)
			manager.removeUpdates(listener);
	}

	public static abstract class LocationResult {

		public abstract void onLocationResult(Location location);
	}
}
