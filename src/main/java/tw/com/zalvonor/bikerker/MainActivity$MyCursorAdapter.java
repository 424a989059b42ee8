package tw.com.zalvonor.bikerker;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Cursor adapter that adds distance, bike counts and a favourite icon to each stop row.
 */
class MainActivity$MyCursorAdapter extends SimpleCursorAdapter {
   public MainActivity$MyCursorAdapter(MainActivity activity, Context context, Cursor c, String[] from, int[] to, double lat, double lng) {
      super(context, R.layout.stop_row, c, from, to);
      this.activity = activity;
      this.latitude = lat;
      this.longitude = lng;
   }

   public void bindView(View view, Context context, Cursor cursor) {
      super.bindView(view, context, cursor);
      TextView distView = (TextView)view.findViewById(2131427431);
      TextView timeView = (TextView)view.findViewById(2131427434);
      TextView bikesView = (TextView)view.findViewById(2131427432);
      TextView slotsView = (TextView)view.findViewById(2131427433);
      ImageView icon = (ImageView)view.findViewById(2131427428);
      double lat = cursor.getDouble(cursor.getColumnIndex("lat"));
      double lng = cursor.getDouble(cursor.getColumnIndex("lng"));
      int numOfBikes = cursor.getInt(cursor.getColumnIndex("numBikes"));
      int emptySlots = cursor.getInt(cursor.getColumnIndex("emptySlots"));
      boolean isFav = cursor.getInt(cursor.getColumnIndex("isFav")) > 0;
      float[] results = new float[1];
      // The distance is measured from the point fixed at construction, so it is not refreshed when
      // the location changes.
      Location.distanceBetween(this.latitude, this.longitude, lat, lng, results);
      // Metres to kilometres, e.g. 1500 m gives 1.5.
      float dist = results[0] / 1000.0F;
      distView.setText(this.activity.getString(2131296291, new Object[]{Float.valueOf(dist)}));
      // Kilometres times 14, rounded, e.g. 1.5 km gives 21.
      timeView.setText(this.activity.getString(2131296292, new Object[]{Integer.valueOf(Math.round(dist * 14.0F))}));
      bikesView.setText(Html.fromHtml(this.activity.getString(2131296289, new Object[]{Integer.valueOf(numOfBikes)})));
      slotsView.setText(Html.fromHtml(this.activity.getString(2131296289, new Object[]{Integer.valueOf(emptySlots)})));
      BikeStop.setFavIcon(icon, isFav);
      // The row position tag is read by MainActivity.onClick to find the stop.
      icon.setOnClickListener(this.activity);
      icon.setTag(Integer.valueOf(cursor.getPosition()));
   }

   private MainActivity activity;
   private double latitude;
   private double longitude;
}
