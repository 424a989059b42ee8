package tw.com.zalvonor.bikerker;

import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.AdapterView;

import com.google.analytics.tracking.android.MapBuilder;

/**
 * Row tap: resolves the stop from whichever adapter the list currently holds, then opens its
 * detail screen.
 */
class MainActivity$1 implements AdapterView.OnItemClickListener {
   private MainActivity activity;

   MainActivity$1(MainActivity activity) {
      this.activity = activity;
   }

   public void onItemClick(AdapterView parent, View view, int position, long id) {
      BikeStop stop;
      try {
         stop = (BikeStop)this.activity.listView.getItemAtPosition(position);
      } catch (ClassCastException e) {
         // A cursor adapter returns a Cursor from getItemAtPosition, so the stop is read from the
         // cursor's row instead.
         stop = DatabaseHelper.readStop(((SimpleCursorAdapter)this.activity.listView.getAdapter()).getCursor(), position);
      }

      this.activity.tracker.send(MapBuilder.createEvent("main", "list_item_press", stop.name, 0L).build());
      this.activity.openStopDetail(stop, position);
   }
}
