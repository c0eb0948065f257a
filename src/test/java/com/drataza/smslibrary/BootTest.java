/*
 * Covers the boot path. BOOT_COMPLETED must start UpdateService with ACTION_START, and the service
 * is then built and run with that intent. The notifications are read once the service has stopped
 * itself. One test expects a notice that opens Main; the other raises the stored versions first
 * and expects none.
 */
package com.drataza.smslibrary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** The update check when the phone has started. */
public class BootTest extends AppTest {

	/** Sends BOOT_COMPLETED and runs the service that it starts until the service stops itself. */
	private static ShadowNotificationManager boot() {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The broadcast's receiver runs on the main looper, so the looper must run before the
		// started service can be read.
		idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.ACTION_START, started.getAction());
		// startCommand(0, 1) passes start id 1, which the service's thread hands back to stopSelf.
		final UpdateService service = Robolectric.buildService(UpdateService.class, started).create().startCommand(0, 1).get();
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void notifiesWhenTheServerHasNewerFiles() throws Exception {
		installLibrary();
		startServer();
		ShadowNotificationManager notifications = boot();
		assertEquals(1, notifications.size());
		Notification notification = notifications.getAllNotifications().get(0);
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Main.class.getName(), opens.getComponent().getClassName());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.updater_new_database_update),
				shadowOf(notification).getContentText().toString());
	}

	@Test
	public void staysQuietWhenTheLibraryIsUpToDate() throws Exception {
		installLibrary();
		// With these stored versions no notice may appear, so hasUpdates must see at most one
		// entry in both lists.
		library().setSmsVersion(3);
		new EcardManager(RuntimeEnvironment.getApplication(), LibraryManager.DB_PATH()).setVersion(2);
		startServer();
		assertEquals(0, boot().size());
	}
}
