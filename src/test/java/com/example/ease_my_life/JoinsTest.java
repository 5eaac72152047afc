/*
 * Drives Home_Screen's service buttons from a fixed last-known network location and checks which
 * markers the map then carries. It also checks the booking history's accepted tab against bookings
 * made through BookingHistoryTest's helpers. The providers helper clicks a service, waits for the
 * loading dialog to close and collects marker titles. The map test also checks that the location
 * listener is released when the activity is destroyed. Wait.signIn must run before the activity is
 * built.
 */
package com.example.ease_my_life;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import com.ease.my.life.R;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

// The providers near the client on the map, and the booking history's accepted tab.
@RunWith(RobolectricTestRunner.class)
public class JoinsTest {
	/**
	 * Only markers that carry a snippet are collected, in the map's own order, so the list
	 * assertions compare titles and their order exactly.
	 */
	private static List<String> providers(Home_Screen a, int service) {
		a.findViewById(service).performClick();
		// The search is taken as finished once the latest dialog stops showing, so the click is
		// assumed to show a dialog.
		Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		List<String> names = new ArrayList<>();
		for (Marker m : ((MapFragment) a.getFragmentManager().findFragmentById(R.id.map)).getMap().getMarkers()) {
			if (m.getSnippet() != null) names.add(m.getTitle());
		}
		return names;
	}

	@Test
	public void electriciansThenPlumbersNearTheClientAreMarked() {
		Wait.signIn("1", "demo@example.com", "Demo User", "9876543210");
		ActivityController<Home_Screen> c = Robolectric.buildActivity(Home_Screen.class);
		// The location manager is taken from the built but not yet created activity, so the
		// enabled provider and the last-known location are in place before setup runs onCreate.
		LocationManager lm = (LocationManager) c.get().getBaseContext().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(28.6315);
		here.setLongitude(77.2167);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		Home_Screen a = c.setup().get();

		assertEquals(List.of("Vijay Electricals", "Anil Singh"), providers(a, R.id.electician));
		assertEquals(List.of("Raju Plumber"), providers(a, R.id.plumber));
		// Index 0 is expected to be the plumber from the second search, and showInfoWindow
		// inflates its info window before the fields are read.
		Marker m = ((MapFragment) a.getFragmentManager().findFragmentById(R.id.map)).getMap().getMarkers().get(0);
		m.showInfoWindow();
		assertEquals("Name: Raju Plumber", BookingHistoryTest.text(m.getInfoWindow(), R.id.name));
		assertEquals("Rating: 4.2/Booking: 66", BookingHistoryTest.text(m.getInfoWindow(), R.id.book_rate));
		// the second search located the client again with one listener, which goes with the screen
		assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
		// Taking the activity through pause, stop and destroy is what must drop the listener
		// counted just below.
		c.pause().stop().destroy();
		assertEquals(0, shadowOf(lm).getLocationUpdateListeners().size());
	}

	@Test
	public void acceptedTabListsThePaidBookings() throws Exception {
		String c = Wait.newClient()[0];
		// The client gets one unpaid and one paid booking, so the accepted tab must list only the
		// paid one, matched by its booking id.
		BookingHistoryTest.book(c, false);
		String paid = BookingHistoryTest.book(c, true);
		ListView lv = BookingHistoryTest.open(R.id.accepted).findViewById(R.id.listView1);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals(paid, BookingHistoryTest.text(BookingHistoryTest.row(lv, 0), R.id.booking_id));
	}
}
