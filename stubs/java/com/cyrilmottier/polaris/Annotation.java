// Stand-in for Polaris's Annotation: a point with a title, a snippet and an optional marker of its own.
package com.cyrilmottier.polaris;

import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;

public class Annotation {

	final GeoPoint point;
	final String title;
	final String snippet;
	Drawable marker;

	public Annotation(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
		this.snippet = snippet;
	}

	public String getTitle() {
		return title;
	}

	public void setMarker(Drawable marker) {
		this.marker = marker;
	}
}
