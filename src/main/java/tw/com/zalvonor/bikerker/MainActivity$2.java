package tw.com.zalvonor.bikerker;

import com.google.analytics.tracking.android.MapBuilder;

import java.util.List;

/**
 * Applies the offline results built on another thread. View changes must happen on the UI thread.
 */
class MainActivity$2 implements Runnable {
   private MainActivity activity;
   private MainActivity$MyCursorAdapter adapter;
   private List annotations;

   MainActivity$2(MainActivity activity, MainActivity$MyCursorAdapter adapter, List annotations) {
      this.activity = activity;
      this.adapter = adapter;
      this.annotations = annotations;
   }

   public void run() {
      this.activity.listView.setAdapter(this.adapter);
      this.activity.mapView.a(this.annotations, 2130837647);
      // Time is measured from onCreate, not from when the load started.
      this.activity.tracker.send(MapBuilder.createTiming("load", System.currentTimeMillis() - this.activity.startTime, "offline stops", null).build());
   }
}
