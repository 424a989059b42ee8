/*
 * Parses the stop list with SAX, where startElement builds one BikeStop per stop element from its
 * attributes. BikeStopsTransformer plugs into an Android Query ajax call and runs that parse on
 * the raw reply bytes. It then marks favourites from the database, measures each stop's distance
 * from its point, and sorts the list. It rewrites the database with the whole list and records the
 * save time in the "state" preferences. Finally it returns either every stop or only the
 * favourites.
 */
package tw.com.zalvonor.bikerker;

import android.content.Context;
import android.location.Location;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.Transformer;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the server's stops, e.g. {@code <stops><stop id="1" name="..." address="..." lat="25.04" lng="121.51" bikes="3" slots="9"/></stops>}.
 */
public class BikeStopHandler extends DefaultHandler {

	/**
	 * Filled in document order. The transformer reads this list and sorts it in place once parsing
	 * ends.
	 */
	final List<BikeStop> stops = new ArrayList<BikeStop>();

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Any other element, including the enclosing stops element, is skipped.
		if (!"stop".equals(qName))
			return;
		BikeStop stop = new BikeStop();
		// If the id, lat, lng, bikes or slots attribute is missing or not a number, parsing throws
		// here and the transformer returns null. A missing name or address is simply stored as
		// null.
		stop.id = Integer.parseInt(attributes.getValue("id"));
		stop.name = attributes.getValue("name");
		stop.address = attributes.getValue("address");
		stop.lat = Double.parseDouble(attributes.getValue("lat"));
		stop.lng = Double.parseDouble(attributes.getValue("lng"));
		stop.numBikes = Integer.parseInt(attributes.getValue("bikes"));
		stop.emptySlots = Integer.parseInt(attributes.getValue("slots"));
		stops.add(stop);
	}

	/**
	 * Turns the server's reply into stops nearest first, with their favourite marks, and saves them
	 * all with the time. Bad data gives null.
	 */
	public static class BikeStopsTransformer implements Transformer {

		private Context context;
		private boolean favoritesOnly;
		private double lat;
		private double lng;

		public BikeStopsTransformer(Context context, boolean favoritesOnly, double lat, double lng) {
			this.context = context;
			this.favoritesOnly = favoritesOnly;
			this.lat = lat;
			this.lng = lng;
		}

		@SuppressWarnings("unchecked")
		public <T> T transform(String url, Class<T> type, String encoding, byte[] data, AjaxStatus status) {
			BikeStopHandler handler = new BikeStopHandler();
			try {
				SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(data), handler);
			} catch (Exception e) {
				return null;
			}
			// The favourite ids are read before saveStops deletes every row. Each stop's isFav is
			// set from them, so favourite marks carry over into the rewritten table.
			DatabaseHelper dbHelper = new DatabaseHelper(context);
			Set<Integer> favorites = dbHelper.favoriteIds();
			// distanceBetween writes the distance in metres into results[0], so this one array is
			// reused for every stop.
			float[] results = new float[1];
			for (BikeStop stop : handler.stops) {
				stop.isFav = favorites.contains(stop.id);
				Location.distanceBetween(lat, lng, stop.lat, stop.lng, results);
				stop.distance = results[0];
			}
			Collections.sort(handler.stops, new Comparator<BikeStop>() {

				public int compare(BikeStop a, BikeStop b) {
					return Float.compare(a.distance, b.distance);
				}
			});
			// The full sorted list is saved even when only favourites are returned, so the offline
			// list stays complete.
			dbHelper.saveStops(handler.stops);
			dbHelper.close();
			context.getSharedPreferences("state", Context.MODE_MULTI_PROCESS).edit().putLong("saved_time", System.currentTimeMillis()).commit();
			// When favoritesOnly is false the caller gets the same list object that was just
			// saved.
			if (!favoritesOnly)
				return (T) handler.stops;
			List<BikeStop> list = new ArrayList<BikeStop>();
			for (BikeStop stop : handler.stops) {
				if (stop.isFav)
					list.add(stop);
			}
			return (T) list;
		}
	}
}
