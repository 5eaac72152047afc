/*
 * Handles a pushed chat message. onHandleIntent parses comma-separated "key:value" pairs from the
 * "teacher" extra and stores the message as an unread received row in ParentChat. It then posts
 * one inbox-style notification listing the unread messages for that sender id and type, and plays
 * the default notification sound. Parsing and storing share one try block and notifying has
 * another, so the notification is still tried after a failed parse or insert.
 */
package com.example.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.ease.my.life.R;

import java.io.IOException;
import java.util.ArrayList;

public class ClientIntentService extends IntentService {
	private NotificationManager mNotificationManager;
	private NotificationCompat.Builder mNotifyBuilder;
	/**
	 * Instance fields, so a key missing from a payload leaves the value from the previous intent
	 * this instance handled.
	 */
	private String rec_type, msg, id, type, name;
	/**
	 * Fixed at 1, so each new notification replaces the previous one instead of stacking.
	 */
	private int notifyID = 1;

	public ClientIntentService() {
		super("");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// This call sits outside the try, so the "teacher" extra must be present. Example:
		// "id:7,name:Ann,msg:Hi,type:t" gives id "7", name "Ann", msg "Hi", type "t".
		String[] fields = intent.getStringExtra("teacher").split(",");
		try {
			for (int i = 0; i < fields.length; i++) {
				// A value holding a colon or comma is cut there, e.g. "msg:a:b" keeps only "a"; a
				// pair with no colon throws at arrParams[1] and skips insertRecv.
				String[] arrParams = fields[i].split(":");
				if (arrParams[0].equals("id")) {
					id = arrParams[1];
				} else if (arrParams[0].equals("name")) {
					name = arrParams[1];
				} else if (arrParams[0].equals("msg")) {
					msg = arrParams[1];
				} else if (arrParams[0].equals("type")) {
					type = arrParams[1];
				}
			}
			insertRecv(id, name, msg, type);

		} catch (Exception e) {
			e.printStackTrace();

		}
		try {

			mNotificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);

			mNotifyBuilder = new NotificationCompat.Builder(this)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle("Event tracker")
					.setContentText("Events received");

			NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
			inboxStyle.setBigContentTitle(name + ":" + id);
			// A non-numeric id throws inside getList and is caught below, so no notification is
			// posted and no sound plays.
			ArrayList<String> arlist = getList(id);
			for (int i = 0; i < arlist.size(); i++) {

				inboxStyle.addLine(arlist.get(i));
			}

			// Moves the expanded layout object into the notification object.
			mNotifyBuilder.setStyle(inboxStyle);
			mNotificationManager.notify(notifyID, mNotifyBuilder.build());

			playSound();
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	private ArrayList<String> getList(String pid) {
		ArrayList<String> list = new ArrayList<String>();
		// Throws on a non-numeric id
		Integer.parseInt(pid);
		DB dbHelper = new DB(ClientIntentService.this);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Selects only unread rows for this sender id and type, newest first because ChID rises
		// with each insert; the row insertRecv just stored is included.
		String qry = "Select Mssg from ParentChat where ISREAD = 0 AND PID = ?"
				+ " and TYPE = ?" + " ORDER BY ChID DESC ";
		// type is the field set in onHandleIntent; a null type becomes the string "null", which
		// does not match rows stored with a null TYPE.
		Cursor cursor = db.rawQuery(qry, new String[] { pid, String.valueOf(type) });

		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			for (int y = 0; y < cursor.getCount(); y++) {
				String msg = cursor.getString(cursor.getColumnIndex("Mssg"));
				list.add(msg);
				cursor.moveToNext();
			}
		}
		cursor.close();
		db.close();
		return list;
	}

	private void playSound() {
		Uri alarmSound = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		final MediaPlayer mMediaPlayer = new MediaPlayer();
		try {
			mMediaPlayer.setDataSource(this, alarmSound);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
			// Prepares synchronously on the service's worker thread; the completion listener
			// releases the player once the sound ends.
			mMediaPlayer.prepare();

			mMediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mp.release();

						}
					});

			mMediaPlayer.start();
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

	}

	protected void insertRecv(String pid, String pname, String mssg, String type) {
		DB dbHelper = new DB(ClientIntentService.this);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("PID", pid);
		cv.put("Mssg", mssg);
		cv.put("NAME", pname);
		cv.put("TYPE", type);
		// INOROUT 0 and ISREAD 0 mark the row as a received, unread message, which is what getList
		// selects.
		cv.put("INOROUT", 0);
		cv.put("ISREAD", 0);
		long rowId = db.insert("ParentChat", null, cv);
		// insert returns -1 on failure, so the toast shows only when a row was stored.
		if (rowId != -1) {
			Toast.makeText(getApplicationContext(), "Inserted",
					Toast.LENGTH_LONG).show();
		}
		db.close();

	}
}
