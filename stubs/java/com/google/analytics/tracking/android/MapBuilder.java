// Stand-in for the Google Analytics v3 MapBuilder: builds a hit's fields.
package com.google.analytics.tracking.android;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

	private final Map<String, String> map = new HashMap<String, String>();

	public static MapBuilder createAppView() {
		return new MapBuilder().set("&t", "appview");
	}

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		// A null value becomes the text "null" here, while the library's MapBuilder stores null
		// for it.
		return new MapBuilder().set("&t", "event").set("&ec", category).set("&ea", action).set("&el", label).set("&ev", String.valueOf(value));
	}

	public static MapBuilder createTiming(String category, Long intervalMillis, String name, String label) {
		return new MapBuilder().set("&t", "timing").set("&utc", category).set("&utt", String.valueOf(intervalMillis)).set("&utv", name).set("&utl", label);
	}

	public MapBuilder set(String key, String value) {
		map.put(key, value);
		return this;
	}

	public MapBuilder setAll(Map<String, String> params) {
		map.putAll(params);
		return this;
	}

	public MapBuilder setCampaignParamsFromUrl(String url) {
		Uri uri = Uri.parse(url);
		return set("&cs", uri.getQueryParameter("utm_source")).set("&cm", uri.getQueryParameter("utm_medium")).set("&cn", uri.getQueryParameter("utm_campaign"));
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(map);
	}
}
