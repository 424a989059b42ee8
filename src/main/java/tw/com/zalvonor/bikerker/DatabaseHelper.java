/*
 * Keeps one SQLite table of stops in stops.db at schema version 1, where the isFav column holds
 * the favourite mark. Stops only enter through saveStops, which empties the table and rewrites it.
 * addFavorite and removeFavorite change just that column, and favoriteIds lets a refresh carry the
 * marks over. Callers are expected to close the cursors the queries return, and readStop turns one
 * row into a BikeStop.
 */
package tw.com.zalvonor.bikerker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Local copy of the stops last loaded from the server, with the user's favourites.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context) {
		super(context, "stops.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// _id holds the server's stop id. That lets favourites be matched by id, and it gives
		// cursor adapters the _id column they require.
		db.execSQL("CREATE TABLE stops (_id INTEGER PRIMARY KEY, name TEXT, address TEXT, lat REAL, lng REAL, numBikes INTEGER, emptySlots INTEGER, isFav INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

	/**
	 * Nearest first: a degree of longitude is shortened by cos(lat), squared here as the distances are.
	 */
	public Cursor queryStopsByDistance(double lat, double lng) {
		// For example, at latitude 60 the cosine is 0.5. A gap of 1 degree in longitude then
		// weighs 0.25, the same as a gap of 0.5 degrees in latitude.
		double cos = Math.cos(Math.toRadians(lat));
		String[] args = {String.valueOf(lat), String.valueOf(lat), String.valueOf(lng), String.valueOf(lng), String.valueOf(cos * cos)};
		return getReadableDatabase().rawQuery("SELECT * FROM stops ORDER BY (lat - ?) * (lat - ?) + (lng - ?) * (lng - ?) * ?", args);
	}

	public Cursor queryFavorites() {
		return getReadableDatabase().rawQuery("SELECT * FROM stops WHERE isFav > 0 ORDER BY name", null);
	}

	/**
	 * Moves the cursor to pos itself, so callers pass a row position instead of positioning the
	 * cursor first. Columns are looked up by name, which works with both queries' SELECT *.
	 */
	static BikeStop readStop(Cursor cursor, int pos) {
		cursor.moveToPosition(pos);
		BikeStop stop = new BikeStop();
		stop.id = cursor.getInt(cursor.getColumnIndex("_id"));
		stop.name = cursor.getString(cursor.getColumnIndex("name"));
		stop.address = cursor.getString(cursor.getColumnIndex("address"));
		stop.lat = cursor.getDouble(cursor.getColumnIndex("lat"));
		stop.lng = cursor.getDouble(cursor.getColumnIndex("lng"));
		stop.numBikes = cursor.getInt(cursor.getColumnIndex("numBikes"));
		stop.emptySlots = cursor.getInt(cursor.getColumnIndex("emptySlots"));
		// Any positive value counts as a favourite, matching the isFav > 0 test in queryFavorites.
		stop.isFav = cursor.getInt(cursor.getColumnIndex("isFav")) > 0;
		return stop;
	}

	Set<Integer> favoriteIds() {
		Set<Integer> ids = new HashSet<Integer>();
		Cursor cursor = queryFavorites();
		// A fresh cursor starts before its first row, so moveToNext visits every favourite. An
		// empty table gives an empty set.
		while (cursor.moveToNext())
			ids.add(cursor.getInt(cursor.getColumnIndex("_id")));
		cursor.close();
		return ids;
	}

	/**
	 * Replaces all stops; each keeps the isFav it carries.
	 */
	void saveStops(List<BikeStop> stops) {
		SQLiteDatabase db = getWritableDatabase();
		// The delete and all the inserts commit together. If anything throws, endTransaction rolls
		// everything back and the old rows remain. A duplicate id does not throw: insert returns
		// -1, that row is skipped, and the transaction still commits.
		db.beginTransaction();
		try {
			db.delete("stops", null, null);
			for (BikeStop stop : stops) {
				ContentValues values = new ContentValues();
				values.put("_id", stop.id);
				values.put("name", stop.name);
				values.put("address", stop.address);
				values.put("lat", stop.lat);
				values.put("lng", stop.lng);
				values.put("numBikes", stop.numBikes);
				values.put("emptySlots", stop.emptySlots);
				values.put("isFav", stop.isFav ? 1 : 0);
				db.insert("stops", null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void addFavorite(int id) {
		setFavorite(id, 1);
	}

	public void removeFavorite(int id) {
		setFavorite(id, 0);
	}

	/**
	 * An id with no row updates nothing. The mark lasts through the next saveStops only because
	 * the transformer copies it into isFav first.
	 */
	private void setFavorite(int id, int isFav) {
		ContentValues values = new ContentValues();
		values.put("isFav", isFav);
		getWritableDatabase().update("stops", values, "_id = ?", new String[] {String.valueOf(id)});
	}
}
