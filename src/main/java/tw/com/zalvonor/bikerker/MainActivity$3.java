package tw.com.zalvonor.bikerker;

import android.location.Location;

import com.google.android.maps.GeoPoint;

/**
 * Location callback. When no fix is obtained, it still loads stops around the previous
 * currentPoint.
 */
class MainActivity$3 extends MyLocation.LocationResult {
   final MainActivity activity;
   /**
    * True only on the first request, so a refresh skips reloading the local list.
    */
   private boolean refreshMap;

   MainActivity$3(MainActivity activity, boolean refreshMap) {
      super();
      this.activity = activity;
      this.refreshMap = refreshMap;
   }

   @Override
   public final void onLocationResult(Location location) {
      if(location == null) {
         this.activity.runOnUiThread(new MainActivity$3$1(this));
      } else {
         // Degrees to microdegrees by truncation, e.g. 25.0480969 becomes 25048096.
         this.activity.currentPoint = new GeoPoint((int)(location.getLatitude() * 1000000.0D), (int)(location.getLongitude() * 1000000.0D));
         this.activity.mapView.getController().animateTo(this.activity.currentPoint);
      }

      if(this.refreshMap) {
         this.activity.loadLocalStops(this.activity.currentPoint);
      }

      this.activity.loadOnlineStops(this.activity.currentPoint);
   }
}
