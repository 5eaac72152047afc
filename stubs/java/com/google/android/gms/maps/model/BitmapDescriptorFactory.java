// Stands in for Google Maps' BitmapDescriptorFactory (Google Play services, which the map needs, are not available here).
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	public static final float HUE_BLUE = 240.0f;

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(0, hue);
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId, 0);
	}
}
