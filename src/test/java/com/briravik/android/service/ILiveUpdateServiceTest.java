/*
 * Exercises ILiveUpdateService the way Android would use it. start points the dnfilelink setting
 * at an update file in a temporary folder, creates and binds the service, and registers a counting
 * listener. sync forces a sync and idles the service's handler looper, so the work is done before
 * the asserts. Tweet search stays off unless a test turns it on and points TweetSearcher's
 * property at a local file.
 */
package com.briravik.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;

import com.briravik.android.provider.DbTables.Fixture;
import com.briravik.android.tweetservice.TweetSearcher;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ILiveUpdateServiceTest {

	/**
	 * One INSERT into Fixture dated today, so applying it gives a live match and, with
	 * notifications on, a posted notification.
	 */
	private static final String MATCH_TODAY = "{\"command\": 0, \"table\": \"Fixture\", \"values\": {\"_id\": 1,"
			+ " \"team1\": \"Chennai\", \"country1\": \"CSK\", \"country2\": \"MI\", \"date\": \"" + DbUtilityTest.TODAY + "\"}}";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Context context = RuntimeEnvironment.getApplication();
	private final DbUtility db = new DbUtility(context);
	private final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	private ServiceController<ILiveUpdateService> controller;
	private ILiveCollectorApi api;
	private int liveCalls, tweetCalls;
	private Thread liveThread;
	private final ILiveUpdateListener listener = new ILiveUpdateListener.Stub() {
		@Override
		public void handleLiveUpdated() {
			liveCalls++;
			liveThread = Thread.currentThread();
		}

		@Override
		public void handleTweetsUpdated() {
			tweetCalls++;
		}
	};

	/**
	 * Writes the update file that dnfilelink points at, and answers its address.
	 */
	private String update(int version, String queries) throws Exception {
		File file = new File(tmp.getRoot(), "update.json");
		// The same file is rewritten each time, so a later call with another version changes what
		// the next sync downloads without touching dnfilelink.
		Files.writeString(file.toPath(), "{\"version\": " + version + ", \"queries\": [" + queries + "]}");
		return file.toURI().toString();
	}

	/**
	 * Creates and binds the service as Android does, with dnfilelink at the update file; the tweet
	 * search stays off unless a test turns it on.
	 */
	private void start(String dnfilelink) throws Exception {
		db.setConf("dnfilelink", dnfilelink);
		db.setConf(DbUtility.TWEETSERVICE, "0");
		Intent intent = new Intent(ILiveUpdateService.class.getName());
		controller = Robolectric.buildService(ILiveUpdateService.class, intent).create();
		api = ILiveCollectorApi.Stub.asInterface(controller.get().onBind(intent));
		api.addListener("test", listener);
	}

	private void sync() throws Exception {
		api.forcedSync();
		// forcedSync returns before the work runs; idling the handler's looper runs the queued
		// sync.
		shadowOf(controller.get().handler.getLooper()).idle();
	}

	private int storedVersion() {
		return new DbUtility(context).getVersion();
	}

	private int matches() {
		Cursor c = context.getContentResolver().query(Fixture.CONTENT_URI, null, null, null, null);
		int count = c.getCount();
		c.close();
		return count;
	}

	private void assertNothingApplied() {
		assertEquals(0, storedVersion());
		assertEquals(0, matches());
		assertEquals(0, liveCalls);
	}

	@After
	public void destroy() {
		if (controller != null)
			controller.destroy();
	}

	@Test
	public void bindsForItsActionAndCallsEachListenerKeyOnce() throws Exception {
		start(update(1, MATCH_TODAY));
		assertNotNull(api);
		assertNull(controller.get().onBind(new Intent("other")));
		// Adding the same key again must not double the callbacks: liveCalls stays at 1 after the
		// sync.
		api.addListener("test", listener);
		sync();
		assertEquals(1, liveCalls);

		api.removeListener("test", listener);
		// With the listener removed, this newer update is still applied (version 2) but brings no
		// further live callback.
		update(2, livestate("3"));
		sync();
		assertEquals(2, storedVersion());
		assertEquals(1, liveCalls);
	}

	@Test
	public void forcedSyncAppliesANewerUpdateAndNotifiesTheUser() throws Exception {
		start(update(2, MATCH_TODAY));
		sync();
		assertEquals(2, storedVersion());
		assertEquals(1, matches());
		assertEquals(1, liveCalls);
		// The live callback ran on the service's handler thread, not on the test's thread.
		assertNotSame(Thread.currentThread(), liveThread);
		assertEquals(2, api.getLatestSearchResult().getVersion());
		List<Notification> posted = shadowOf(notifications).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("Today's Live Score", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertNotNull(shadowOf(posted.get(0).contentIntent).getSavedIntent());

		// Once notifications are switched off and the service is told through configDataUpdated,
		// the next applied update posts nothing.
		notifications.cancelAll();
		db.setConf(DbUtility.NOTIFICATION, "0");
		api.configDataUpdated();
		update(3, livestate("3"));
		sync();
		assertEquals(3, storedVersion());
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
	}

	@Test
	public void anUpdateNotNewerOrSwitchedOffChangesNothing() throws Exception {
		// Version 0 is not newer than the stored 0; the second file is newer, but LIVESCOREUPDATE
		// is off, so neither sync changes anything.
		start(update(0, MATCH_TODAY));
		sync();
		db.setConf(DbUtility.LIVESCOREUPDATE, "0");
		update(1, MATCH_TODAY);
		sync();
		assertNothingApplied();
	}

	@Test
	public void aMalformedUpdateFileChangesNothing() throws Exception {
		// The second query has no "table", so UpdateManager throws while parsing and even the
		// valid first query is not applied.
		start(update(1, MATCH_TODAY + ", {\"command\": 0, \"values\": {\"_id\": 2}}"));
		sync();
		assertNothingApplied();
	}

	@Test
	public void tweetSearchFillsTheResultUnlessOffline() throws Exception {
		File tweets = tmp.newFile("tweets.json");
		Files.writeString(tweets.toPath(), "{\"results\": [{\"text\": \"Six!\"}, {\"text\": \"Rain\"}]}");
		System.setProperty(TweetSearcher.URL_PROPERTY, tweets.toURI().toString());
		try {
			// An update of version 0 is refused, so only the tweet search does work in this sync.
			start(update(0, ""));
			db.setConf(DbUtility.TWEETSERVICE, "1");
			sync();
			assertEquals(List.of("Six!", "Rain"), api.getTweetSearchResult().getTweets());
			assertEquals(1, tweetCalls);

			// Removing the mobile network leaves no connection, so the second sync skips the
			// search and tweetCalls stays at 1.
			shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
			sync();
			assertEquals(1, tweetCalls);
		} finally {
			// The property is global to the JVM, so it is cleared even when an assert fails.
			System.clearProperty(TweetSearcher.URL_PROPERTY);
		}
	}

	/**
	 * Builds an UPDATE (command 1) of the livestate row in AppConfig.
	 */
	private static String livestate(String state) {
		return "{\"command\": 1, \"table\": \"AppConfig\", \"cond\": \"param='livestate'\", \"values\": {\"value\": \"" + state + "\"}}";
	}

	@Test
	public void tournamentOverStopsUpdatesAndTheService() throws Exception {
		// livestate 0 ends the tournament: the service sets LIVESCOREUPDATE to "0" and stops
		// itself.
		start(update(1, livestate("0")));
		sync();
		assertEquals("0", db.getConf(DbUtility.LIVESCOREUPDATE));
		assertTrue(shadowOf(controller.get()).isStoppedBySelf());
	}

	@Test
	public void matchOverOrLiveGoesOnAtTheNewInterval() throws Exception {
		// The field is read by reflection, with access forced, because the test has no accessor
		// for it.
		Field interval = ILiveUpdateService.class.getDeclaredField("REFRESH_INTERVAL_INSEC");
		interval.setAccessible(true);
		db.setConf("sleeptime", "600");
		db.setConf("refreshtime", "30");
		start(update(1, livestate("1")));
		// livestate 1 leads to the sleeptime interval (600) and livestate 2 to refreshtime (30);
		// each time, the service leaves livestate at 3 after applying the update.
		sync();
		assertEquals("3", db.getConf("livestate"));
		assertEquals(600, interval.getInt(null));

		update(2, livestate("2"));
		sync();
		assertEquals("3", db.getConf("livestate"));
		assertEquals(30, interval.getInt(null));
		assertEquals(2, storedVersion());
	}
}
