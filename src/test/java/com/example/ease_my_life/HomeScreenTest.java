/*
 * Each test signs in, gives the location service an enabled GPS provider and a last known network
 * position, and opens Home_Screen. The Geo shadow stands in for the geocoder: it names any point
 * after its latitude and places any searched name at one fixed point, except "Nowhere", which it
 * can't find. The tests check the single map marker as the point moves, the rules of book now and
 * book later, and the extras sent to After_HomeScreen. Book now's hour is steered by swapping the
 * default time zone around the click.
 */
package com.example.ease_my_life;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.ease.my.life.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

// The home map, and book now / book later.
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeScreenTest.Geo.class)
public class HomeScreenTest {
	// The app makes a new Geocoder for each look-up, so its answers are set here for every instance.
	@Implements(Geocoder.class)
	public static class Geo {
		/**
		 * The expected titles, such as "Near 28.6315,", are this line followed by a comma.
		 */
		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			return address("Near " + lat, lat, lng);
		}

		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			// An empty list is how the geocoder reports an address it can't find; every other name
			// lands at the one fixed point.
			return name.equals("Nowhere") ? Collections.emptyList() : address(name, 28.62, 77.21);
		}

		static List<Address> address(String line, double lat, double lng) {
			Address a = new Address(Locale.US);
			a.setAddressLine(0, line);
			a.setLatitude(lat);
			a.setLongitude(lng);
			return Collections.singletonList(a);
		}
	}

	private Home_Screen open() {
		Wait.signIn("1", "demo@example.com", "Demo User", "9876543210");
		ActivityController<Home_Screen> c = Robolectric.buildActivity(Home_Screen.class);
		// The provider and last known position are set through the controller's activity before
		// setup, so they are already in place when the screen is created.
		LocationManager lm = (LocationManager) c.get().getBaseContext().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(28.6315);
		here.setLongitude(77.2167);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
		return c.setup().get();
	}

	private static Marker onlyMarker(Home_Screen a) {
		List<Marker> markers = ((MapFragment) a.getFragmentManager().findFragmentById(R.id.map)).getMap().getMarkers();
		// Exactly one marker, so a tap or a search must move the marker rather than add another.
		assertEquals(1, markers.size());
		return markers.get(0);
	}

	private static void click(Home_Screen a, int id) {
		a.findViewById(id).performClick();
		Wait.until(() -> !ShadowDialog.getLatestDialog().isShowing()); // Async_location's progress dialog
	}

	@Test
	public void mapMarksLocationThenTapAndSearchMoveIt() {
		Home_Screen a = open();
		Marker m = onlyMarker(a);
		assertEquals(new LatLng(28.6315, 77.2167), m.getPosition());
		assertEquals("Near 28.6315,", m.getTitle());

		GoogleMap map = ((MapFragment) a.getFragmentManager().findFragmentById(R.id.map)).getMap();
		// A tap on the map moves the marker there and titles it from the new point.
		map.click(new LatLng(28.64, 77.22));
		assertEquals(new LatLng(28.64, 77.22), onlyMarker(a).getPosition());
		assertEquals("Near 28.64,", onlyMarker(a).getTitle());

		EditText search = a.findViewById(R.id.editText1);
		search.setText("Karol Bagh");
		// The search runs on the editor's search action and moves the marker to where the shadow
		// puts the name.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(new LatLng(28.62, 77.21), onlyMarker(a).getPosition());
		assertEquals("Karol Bagh", onlyMarker(a).getTitle());

		// an address the geocoder can't find leaves the point and its address as they were
		search.setText("Nowhere");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("Address not found.", ShadowToast.getTextOfLatestToast());
		click(a, R.id.driver);
		a.findViewById(R.id.book_now).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		// The booking still carries the last found address and its latitude, joined into one
		// string to compare both at once.
		assertEquals("Karol Bagh 28.62", i.getStringExtra("location") + " " + i.getDoubleExtra("lat", 0));
	}

	// Picks the day (days from today) and hour in book later's date-time dialog and sets it.
	private static void bookLater(Home_Screen a, int days, int hour) {
		a.findViewById(R.id.book_later).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		Calendar c = Calendar.getInstance();
		// Today plus days in the default zone: -1 gives yesterday and 1 gives tomorrow. Calendar's
		// months start at 0, as DatePicker.updateDate expects.
		c.add(Calendar.DAY_OF_MONTH, days);
		((DatePicker) d.findViewById(R.id.date_picker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		((TimePicker) d.findViewById(R.id.time_picker)).setHour(hour);
		((TimePicker) d.findViewById(R.id.time_picker)).setMinute(0);
		// An accepted pick starts After_HomeScreen; a refused one only shows a toast.
		d.findViewById(R.id.date_time_set).performClick();
	}

	@Test
	public void bookingRules() {
		Home_Screen a = open();
		a.findViewById(R.id.book_now).performClick();
		assertEquals("Select service first.", ShadowToast.getTextOfLatestToast());

		click(a, R.id.maid);
		bookLater(a, -1, 10);
		// Yesterday at 10:00 is refused whatever the service.
		assertEquals("You cannot select previous date & time.", ShadowToast.getTextOfLatestToast());
		bookLater(a, 1, 20);
		// Tomorrow at 20:00 falls outside the maid's 8am to 4pm.
		assertEquals("Maid is available between 8am to 4pm only !", ShadowToast.getTextOfLatestToast());
		// getNextStartedActivity removes what it returns, so null here means neither refused pick
		// started a screen.
		assertNull(shadowOf(a).getNextStartedActivity());

		// book now takes the maid from 8am to 4pm, as the toast says
		assertNull(bookNowAt(a, 7));
		assertEquals("Maid is available between 8am to 4pm only !", ShadowToast.getTextOfLatestToast());
		// 15:30 is inside the maid's hours, so a screen starts; 7:30 above was before 8am and was
		// refused.
		assertNotNull(bookNowAt(a, 15));
	}

	// Taps book now at half past the hour of the day, local time, and answers the screen it opens.
	private static Intent bookNowAt(Home_Screen a, int hour) {
		TimeZone zone = TimeZone.getDefault();
		// The zone offset that makes the local time hour:30 now. For example, at 12:00 UTC with
		// hour 7: 27,000,000 − 43,200,000 + 86,400,000 = 70,200,000 ms.
		long day = 86400000L, offset = ((hour * 60 + 30) * 60000L - Calendar.getInstance().getTimeInMillis() % day + day) % day;
		// An offset over half a day is taken one day back, keeping it between −12 and +12 hours.
		// For example, 70,200,000 becomes −16,200,000 (−4:30), and 12:00 UTC then reads 7:30.
		TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "Test"));
		// The test zone is set only around the click, and the finally restores the real zone even
		// when the click throws.
		try {
			a.findViewById(R.id.book_now).performClick();
		} finally {
			TimeZone.setDefault(zone);
		}
		// null when book now was refused.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void bookNowAndLaterOpenTheBooking() {
		Home_Screen a = open();
		click(a, R.id.driver);
		a.findViewById(R.id.book_now).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(After_HomeScreen.class.getName(), i.getComponent().getClassName());
		assertEquals("book_now", i.getStringExtra("type"));
		assertEquals("Driver", i.getStringExtra("service"));
		assertEquals("4", i.getStringExtra("service_id"));
		assertNotNull(i.getStringExtra("date_time"));
		assertEquals(28.6315, i.getDoubleExtra("lat", 0), 1e-9);
		assertEquals(77.2167, i.getDoubleExtra("long", 0), 1e-9);
		// The location extra is the starting point's geocoded title.
		assertEquals("Near 28.6315,", i.getStringExtra("location"));

		click(a, R.id.maid);
		bookLater(a, 1, 10);
		i = shadowOf(a).getNextStartedActivity();
		assertEquals("book_later", i.getStringExtra("type"));
		assertEquals("Maid", i.getStringExtra("service"));
		assertEquals("3", i.getStringExtra("service_id"));
		// The minute is sent unpadded, so 10:00 appears as "10:0".
		assertTrue(i.getStringExtra("date_time").endsWith(" 10:0"));
	}
}
