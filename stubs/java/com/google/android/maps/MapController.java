// Stand-in for the Google Maps add-on's MapController: it keeps the centre and zoom it is given.
package com.google.android.maps;

public class MapController {

	int zoom;
	GeoPoint center;

	public int setZoom(int zoom) {
		this.zoom = zoom;
		return zoom;
	}

	public void setCenter(GeoPoint point) {
		center = point;
	}

	public void animateTo(GeoPoint point) {
		center = point;
	}
}
