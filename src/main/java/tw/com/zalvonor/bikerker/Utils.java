/*
 * Wraps the app's default shared preferences. putString writes one key and commits it
 * synchronously, so the value is stored before the call returns.
 */
package tw.com.zalvonor.bikerker;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The account, password and session id share one preferences file.
 */
public class Utils {

	static SharedPreferences getPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	static SharedPreferences.Editor getEditor(Context context) {
		return getPreferences(context).edit();
	}

	static void putString(Context context, String key, String value) {
		getEditor(context).putString(key, value).commit();
	}
}
