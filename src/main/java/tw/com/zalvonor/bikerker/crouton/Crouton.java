/*
 * Builds a padded bar of white text on the style's colour and adds it at the top of the activity's
 * content frame. A static list records each shown crouton together with its activity, so hide and
 * clearCroutonsForActivity can remove it later. show also schedules an automatic hide unless the
 * duration is negative.
 */
package tw.com.zalvonor.bikerker.crouton;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A message shown as a bar over the top of an activity's content.
 */
public class Crouton {

	/**
	 * Shared across activities. Entries are removed only by hide, including the hide run by the
	 * timer.
	 */
	private static final List<Crouton> shown = new ArrayList<Crouton>();

	private final Activity activity;
	private final Style style;
	private final TextView view;

	private Crouton(Activity activity, CharSequence text, Style style) {
		this.activity = activity;
		this.style = style;
		view = new TextView(activity);
		view.setText(text);
		view.setTextColor(Color.WHITE);
		view.setBackgroundColor(style.backgroundColor);
		view.setGravity(style.gravity);
		view.setPadding(24, 24, 24, 24);
	}

	public static Crouton makeText(Activity activity, CharSequence text, Style style) {
		return new Crouton(activity, text, style);
	}

	public void setOnClickListener(View.OnClickListener listener) {
		view.setOnClickListener(listener);
	}

	/**
	 * Shows it; a duration of -1 keeps it until it is hidden.
	 */
	public void show() {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		// The content view is a FrameLayout, so these params pin the bar to the top over the
		// existing content. Showing the same crouton twice throws, because its view would already
		// have a parent.
		content.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP));
		shown.add(this);
		// Any negative duration skips the timer, not only -1. A duration of 0 still posts a hide
		// with no delay.
		if (style.configuration.duration >= 0) {
			view.postDelayed(new Runnable() {

				public void run() {
					hide(Crouton.this);
				}
			}, style.configuration.duration);
		}
	}

	/**
	 * Hides it.
	 */
	public static void hide(Crouton crouton) {
		// Calling this again after a removal does nothing, because the view has no parent and the
		// list has no entry.
		ViewGroup parent = (ViewGroup) crouton.view.getParent();
		if (parent != null)
			parent.removeView(crouton.view);
		shown.remove(crouton);
	}

	/**
	 * Hides all of the activity's croutons.
	 */
	public static void clearCroutonsForActivity(Activity activity) {
		// Iterates over a copy because hide removes entries from shown during the loop.
		for (Crouton crouton : new ArrayList<Crouton>(shown)) {
			if (crouton.activity == activity)
				hide(crouton);
		}
	}
}
