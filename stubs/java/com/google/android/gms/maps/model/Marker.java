// Stands in for Google Maps' Marker (Google Play services, which the map needs, are not available here).
// showInfoWindow asks the map's InfoWindowAdapter for the window; for tests, getInfoWindow() is that view.
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

	private final GoogleMap map;
	private final MarkerOptions options;
	private boolean infoWindowShown;
	private View infoWindow;

	public Marker(GoogleMap map, MarkerOptions options) {
		this.map = map;
		this.options = options;
	}

	public LatLng getPosition() {
		return options.position;
	}

	public String getTitle() {
		return options.title;
	}

	public String getSnippet() {
		return options.snippet;
	}

	public void remove() {
		hideInfoWindow();
		map.getMarkers().remove(this);
	}

	public void showInfoWindow() {
		infoWindowShown = true;
		infoWindow = map.infoWindowOf(this);
	}

	public void hideInfoWindow() {
		infoWindowShown = false;
		infoWindow = null;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	public View getInfoWindow() {
		return infoWindow;
	}
}
