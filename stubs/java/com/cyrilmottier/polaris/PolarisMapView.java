// Stand-in for Polaris's PolarisMapView (annotations on the map renderer): it keeps the annotations and shows the selected one's callout; it draws no map.
package com.cyrilmottier.polaris;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.List;

public class PolarisMapView extends MapView {

	public interface OnAnnotationSelectionChangedListener {

		/**
		 * The selection is cleared.
		 */
		void onAnnotationDeselected();

		void onAnnotationSelected(MapCalloutView calloutView, Annotation annotation);

		/**
		 * The callout of the annotation at position is tapped.
		 */
		void onAnnotationClicked(int position, Annotation annotation);
	}

	private List<Annotation> annotations = new ArrayList<Annotation>();
	private int markerRes;
	private OnAnnotationSelectionChangedListener listener;
	private MapCalloutView callout;

	public PolarisMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows the user's location: the renderer's part.
	 */
	public void showUserLocation() {}

	public void onStart() {}

	public void onStop() {}

	public void setOnAnnotationSelectionChangedListener(OnAnnotationSelectionChangedListener listener) {
		this.listener = listener;
	}

	public void setAnnotations(List<Annotation> annotations, int markerRes) {
		this.annotations = annotations;
		this.markerRes = markerRes;
		if (callout != null) {
			removeView(callout);
			callout = null;
			listener.onAnnotationDeselected();
		}
	}

	/**
	 * Selects the annotation at position: centres on it and shows its callout.
	 */
	public void setSelectedAnnotation(final int position) {
		final Annotation annotation = annotations.get(position);
		getController().animateTo(annotation.point);
		if (callout != null)
			removeView(callout);
		callout = new MapCalloutView(getContext());
		callout.setText(annotation.title + "\n" + annotation.snippet);
		if (annotation.marker != null)
			callout.setBackground(annotation.marker);
		else
			callout.setBackgroundResource(markerRes);
		callout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				listener.onAnnotationClicked(position, annotation);
			}
		});
		callout.setClickable(false);
		addView(callout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		listener.onAnnotationSelected(callout, annotation);
	}
}
