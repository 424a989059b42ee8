/*
 * Builds each list row for stops fetched from the server. A row shows the name, the address, the
 * distance in kilometres, a time estimate, the bike and slot counts, and a favourite star. Clicks
 * on the star go to the hosting activity, which finds the stop by reading the row position from
 * the icon's tag.
 */
package tw.com.zalvonor.bikerker;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the server's stops, bound as MainActivity.MyCursorAdapter binds the database's.
 */
public class BikeStopAdapter extends ArrayAdapter<BikeStop> {

	public BikeStopAdapter(Context context, List<BikeStop> stops) {
		super(context, R.layout.stop_row, stops);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row still holds the previous stop's values, so every field below has to be
		// set on each call.
		View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.stop_row, parent, false);
		Context context = getContext();
		BikeStop stop = getItem(position);
		// The distance is stored in metres. For example, 1150 m becomes 1.15 km, and the time
		// shown is round(1.15 * 14) = round(16.1) = 16.
		float dist = stop.distance / 1000;
		((TextView) view.findViewById(R.id.textView1)).setText(stop.name);
		((TextView) view.findViewById(R.id.textView2)).setText(stop.address);
		((TextView) view.findViewById(R.id.distance)).setText(context.getString(R.string.stop_distance, dist));
		((TextView) view.findViewById(R.id.time)).setText(context.getString(R.string.stop_time, Math.round(dist * 14)));
		((TextView) view.findViewById(R.id.bikes)).setText(Html.fromHtml(context.getString(R.string.stop_count, stop.numBikes)));
		((TextView) view.findViewById(R.id.slots)).setText(Html.fromHtml(context.getString(R.string.stop_count, stop.emptySlots)));
		// The star follows isFav. The adapter's context must implement View.OnClickListener,
		// otherwise the cast below throws a ClassCastException.
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		BikeStop.updateFavIcon(icon, stop);
		// The row position tag is read by MainActivity.onClick to find the stop.
		icon.setOnClickListener((View.OnClickListener) context);
		icon.setTag(position);
		return view;
	}
}
