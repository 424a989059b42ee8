/*
 * Holds one stop's data, read either from the server or from the local database. Its static
 * helpers set the favourite star on a row icon or a marker on a map annotation. It is Serializable
 * so it can travel as the "stop" intent extra.
 */
package tw.com.zalvonor.bikerker;

import android.content.Context;
import android.widget.ImageView;

import com.cyrilmottier.polaris.Annotation;

import java.io.Serializable;

public class BikeStop implements Serializable {

	int id;
	String name;
	String address;
	double lat;
	double lng;
	int numBikes;
	int emptySlots;
	boolean isFav;
	/**
	 * Metres from the point the stops were loaded around.
	 */
	float distance;

	static void setFavIcon(ImageView icon, boolean isFav) {
		icon.setImageResource(isFav ? R.drawable.favorite_on : R.drawable.favorite_off);
	}

	static void updateFavIcon(ImageView icon, BikeStop stop) {
		setFavIcon(icon, stop.isFav);
	}

	static void attachToAnnotation(Context context, Annotation annotation, BikeStop stop) {
		// Only favourites get a marker here, so any other annotation keeps the marker it already
		// had.
		if (stop.isFav)
			annotation.setMarker(context.getResources().getDrawable(R.drawable.favorite_on));
	}
}
