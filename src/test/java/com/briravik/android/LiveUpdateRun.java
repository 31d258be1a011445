/*
 * Drives the service end to end in one JVM. It binds, registers a listener that prints its
 * callbacks and forces a sync. It then drains every looper, so the service's queued work finishes
 * before the results are printed from the API, the database, the posted notifications and the
 * tweet result.
 */
package com.briravik.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.briravik.android.service.DbUtility;
import com.briravik.android.service.ILiveCollectorApi;
import com.briravik.android.service.ILiveUpdateListener;
import com.briravik.android.service.ILiveUpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start on this machine: Robolectric stands for Android, and this class does the host's
 * part. It creates ILiveUpdateService with its bind intent, binds to it, adds a listener, asks for
 * a sync and prints what the service gives back. Start the stand-in of stubs/ first (README). Its name
 * keeps it out of `mvn test`: `mvn -q test -Dtest=LiveUpdateRun` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveUpdateRun {

	@Test
	public void run() throws Exception {
		Intent intent = new Intent(ILiveUpdateService.class.getName());
		ServiceController<ILiveUpdateService> controller = Robolectric.buildService(ILiveUpdateService.class, intent).create();
		ILiveUpdateService service = controller.get();
		// onBind gives the Binder for this intent's action; in one process, asInterface hands back
		// that object itself, so calls on api run directly.
		ILiveCollectorApi api = ILiveCollectorApi.Stub.asInterface(service.onBind(intent));
		api.addListener("run", new ILiveUpdateListener.Stub() {
			@Override
			public void handleLiveUpdated() {
				System.out.println("Listener: live score updated");
			}

			@Override
			public void handleTweetsUpdated() {
				System.out.println("Listener: tweets updated");
			}
		});
		api.forcedSync();
		// forcedSync only queues work; idling every looper, including the service's handler
		// thread, runs it before anything is read back.
		for (Looper looper : ShadowLooper.getAllLoopers())
			shadowOf(looper).idle();

		DbUtility db = new DbUtility(service);
		// Shows the version the service reports applying next to the one DbUtility reads from the
		// database, so the two can be compared.
		System.out.println("Version applied: " + api.getLatestSearchResult().getVersion() + ", stored: " + db.getVersion());
		System.out.println("Live: " + db.getLive());
		System.out.println("Flipper: " + db.getFlipperData());
		NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications())
			System.out.println("Notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
					+ ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		System.out.println("Tweets: " + api.getTweetSearchResult().getTweets());
		// destroy runs the service's onDestroy, ending the run cleanly.
		controller.destroy();
	}
}
