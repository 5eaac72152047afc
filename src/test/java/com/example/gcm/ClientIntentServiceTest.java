/*
 * Runs the push-message service directly and checks its three effects: the database row, the
 * notification shown with id 1, and the started sound. Media info for the default notification URI
 * is registered before the message so the shadow player can play it, and a create listener
 * collects every player the service makes.
 */
package com.example.gcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

// A push message is stored in Chat.db, its sender's unread messages are posted as the inbox
// notification, and the notification sound plays.
@RunWith(RobolectricTestRunner.class)
public class ClientIntentServiceTest {
	@Test
	public void pushMessageIsStoredNotifiedAndSounded() {
		ClientIntentService service = Robolectric.setupService(ClientIntentService.class);
		// Without registered media info the shadow player cannot prepare this URI; 1000 is the
		// duration and 0 the preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(service, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

		// Called directly, so all the work runs synchronously on the test thread; the extra packs
		// id, name, message and type as comma-separated key:value pairs.
		service.onHandleIntent(new Intent().putExtra("teacher", "id:7,name:Ravi,msg:On my way,type:booking"));

		SQLiteDatabase db = new DB(service).getReadableDatabase();
		Cursor row = db.rawQuery("select PID, NAME, Mssg, TYPE, ISREAD from ParentChat", null);
		row.moveToFirst();
		// The columns are joined so one assertion checks them all; ISREAD is 0 for a new message.
		assertEquals("7 Ravi On my way booking 0", row.getString(0) + " " + row.getString(1) + " " + row.getString(2) + " " + row.getString(3) + " " + row.getString(4));
		row.close();
		db.close();
		Notification n = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
		// The big title is the sender's name, then ':', then the id.
		assertEquals("Ravi:7", n.extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());
		assertEquals("On my way", n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)[0].toString());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
	}
}
