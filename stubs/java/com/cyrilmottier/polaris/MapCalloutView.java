// Stand-in for Polaris's MapCalloutView: the bubble over the selected annotation, with its title and snippet.
package com.cyrilmottier.polaris;

import android.content.Context;
import android.widget.TextView;

public class MapCalloutView extends TextView {

	MapCalloutView(Context context) {
		super(context);
	}

	/**
	 * Lets taps through to the callout's listener.
	 */
	public void enableTaps() {
		setClickable(true);
	}
}
