/*
 * Runs the update check for BootCompleted. onStartCommand accepts only ACTION_START and hands the
 * work to a new thread. That thread asks Updater for list type 1, and for type 2 only when type 1
 * has no news, then posts a single notification when either list names newer files. The thread
 * ends by calling stopSelf with the start id of its own command, so the service lasts only as long
 * as that check.
 */
package com.drataza.smslibrary;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by BootCompleted: checks the server for newer SMS and e-card files and, where there are
 * some, posts a notification that opens Main. It stops itself when the check is over.
 */
public class UpdateService extends Service {
	public static String ACTION_START = "com.drataza.smslibrary.UpdateService.START";
	public static int NOTIFICATION_ID = 1;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		if (intent != null && ACTION_START.equals(intent.getAction())) {
			new Thread(new Runnable() {
				public void run() {
					// Without a library there is no version to compare with.
					if (LibraryManager.DB_PATH().length() > 0 && (hasUpdates(1) || hasUpdates(2))) {
						notifyUpdates();
					}
					// stopSelf(int) stops the service only when startId is the latest start it
					// received, so a newer command keeps it running.
					stopSelf(startId);
				}
			}).start();
		} else {
			stopSelf(startId);
		}
		return START_NOT_STICKY;
	}

	/** A list longer than one entry names newer files (see Updater.getUpdateList). */
	private boolean hasUpdates(int type) {
		String[] list = Updater.getUpdateList(this, type);
		// A null list counts as no update.
		return list != null && list.length > 1;
	}

	private void notifyUpdates() {
		Intent intent = new Intent(this, Main.class);
		PendingIntent pending = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(R.string.updater_new_database_update))
				.setContentIntent(pending)
				.setAutoCancel(true)
				.getNotification();
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed id makes a later notice replace an earlier one rather than add a second.
		manager.notify(NOTIFICATION_ID, notification);
	}
}
