// Stands in for Google Maps' MapFragment (Google Play services, which the map needs, are not available here).
// Only what Home_Screen calls: a plain view, and one GoogleMap per fragment.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapFragment extends Fragment {

	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new FrameLayout(inflater.getContext());
	}

	public final GoogleMap getMap() {
		// Never null here; Google Maps gives null before the view is ready.
		if (map == null) {
			map = new GoogleMap();
		}
		return map;
	}
}
