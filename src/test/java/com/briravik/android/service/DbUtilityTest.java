/*
 * Checks DbUtility against the real provider with a new database in each test. It relies on the
 * AppConfig values a new database starts with (tweetservice "1", service and notifications on) and
 * on an empty Fixture table. The service test reuses TODAY and match.
 */
package com.briravik.android.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.briravik.android.provider.DbTables.AppConfig;
import com.briravik.android.provider.DbTables.AppData;
import com.briravik.android.provider.DbTables.Fixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DbUtilityTest {

	/**
	 * The date format used for Fixture dates, e.g. "Sat Apr 9"; match rows dated TODAY count as
	 * today's, while "Mon Feb 30" never does.
	 */
	static final String TODAY = new SimpleDateFormat("EEE MMM d", Locale.US).format(new Date());

	private final Context context = RuntimeEnvironment.getApplication();
	private final DbUtility db = new DbUtility(context);

	/**
	 * Takes alternating keys and values, e.g. values("a", "1", "b", "2"); an odd count throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static ContentValues values(String... pairs) {
		ContentValues cv = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2)
			cv.put(pairs[i], pairs[i + 1]);
		return cv;
	}

	static ContentValues match(String id, String date, String result) {
		return values(Fixture.MATCH_NUMBER, id, Fixture.TEAM_1, "Chennai", Fixture.TEAM_2, "Mumbai",
				Fixture.COUNTRY_TEAM_1, "CSK", Fixture.COUNTRY_TEAM_2, "MI", Fixture.TEAM_1_SCORE, "182/4",
				Fixture.TEAM_2_SCORE, "95/2", Fixture.RESULT, result, Fixture.DATE, date, Fixture.TIME, "20:00");
	}

	private IResultQuery update(IQuery... queries) {
		return new IResultQuery(1, new ArrayList<IQuery>(List.of(queries)));
	}

	private List<String> results() {
		List<String> results = new ArrayList<String>();
		Cursor c = context.getContentResolver().query(Fixture.CONTENT_URI, new String[] { Fixture.RESULT }, null, null, "_id");
		while (c.moveToNext())
			results.add(c.getString(0));
		c.close();
		return results;
	}

	@Test
	public void readsTheVersionWhenMadeAndStoresANewOne() {
		assertEquals(0, db.getVersion());
		// setVersion answers the version it stored, and a new DbUtility reads that value back from
		// the database.
		assertEquals(7, db.setVersion(7));
		assertEquals(7, new DbUtility(context).getVersion());
	}

	@Test
	public void getsAndSetsConfAndExtraData() {
		assertEquals("1", db.getConf(DbUtility.TWEETSERVICE));
		assertTrue(db.setConf(DbUtility.TWEETSERVICE, "0"));
		assertEquals("0", db.getConf(DbUtility.TWEETSERVICE));
		// For a parameter with no row, setConf answers false and creates nothing, as the null read
		// after it shows.
		assertFalse(db.setConf("missing", "1"));
		assertNull(db.getConf("missing"));

		assertNull(db.getExtraData("flipdata"));
		context.getContentResolver().insert(AppData.CONTENT_URI, values(AppData.PARAMETER, "flipdata", AppData.VALUE, "a"));
		db.setExtraData("flipdata", "b");
		assertEquals("b", db.getExtraData("flipdata"));
	}

	@Test
	public void executesABatchOfInsertUpdateAndDelete() {
		// All four queries succeed, so execute answers 4; the delete of row 2 leaves one row,
		// whose result the update set to "CSK won".
		assertEquals(4, db.execute(update(new IQuery(DbUtility.INSERT, Fixture.TABLE_NAME, null, match("1", TODAY, "")),
				new IQuery(DbUtility.INSERT, Fixture.TABLE_NAME, null, match("2", TODAY, "")),
				new IQuery(DbUtility.UPDATE, Fixture.TABLE_NAME, "_id=1", values(Fixture.RESULT, "CSK won")),
				new IQuery(DbUtility.DELETE, Fixture.TABLE_NAME, "_id=2", new ContentValues()))));
		assertEquals(List.of("CSK won"), results());
	}

	@Test
	public void answersZeroWhenAnyQueryOfABatchFails() {
		// The update of a missing row (_id=9) counts as a failure and the whole batch answers 0; a
		// SELECT is not a change and also answers 0.
		assertEquals(0, db.execute(update(new IQuery(DbUtility.INSERT, Fixture.TABLE_NAME, null, match("1", TODAY, "")),
				new IQuery(DbUtility.UPDATE, Fixture.TABLE_NAME, "_id=9", values(Fixture.RESULT, "none")))));
		assertEquals(0, db.execute(update(new IQuery(DbUtility.SELECT, Fixture.TABLE_NAME, null, new ContentValues()))));
	}

	@Test
	public void serviceIsEnabledByLiveScoreUpdate() {
		assertTrue(db.isServiceEnabled());
		db.setConf(DbUtility.LIVESCOREUPDATE, "0");
		assertFalse(db.isServiceEnabled());
	}

	@Test
	public void todaysMatchesMakeTheLiveTextNotificationAndFlipper() {
		context.getContentResolver().insert(Fixture.CONTENT_URI, match("1", TODAY, ""));
		context.getContentResolver().insert(Fixture.CONTENT_URI, match("2", TODAY, "MI won"));
		context.getContentResolver().insert(Fixture.CONTENT_URI, match("3", "Mon Feb 30", ""));
		// Each of today's matches becomes "N.  short1-score1  v  short2-score2", then <br>, then a
		// second line. That line is the result, or, while the result is empty, the date and time
		// followed by IST. Match 3 is not today and is left out.
		assertEquals("1.  CSK-182/4  v  MI-95/2<br>" + TODAY + ", 20:00 IST<br>2.  CSK-182/4  v  MI-95/2<br>MI won", db.getLive());
		// The notification uses full team names, leaves out results and dates, and ends each match
		// with <br>.
		assertArrayEquals(new String[] { "Today's Live Match(s)", "Chennai-182/4 v Mumbai-95/2<br>Chennai-182/4 v Mumbai-95/2<br>" },
				db.getNotiContent());
		assertEquals(List.of("1.  CSK-182/4  v  MI-95/2", TODAY + ", 20:00 IST", "2.  CSK-182/4  v  MI-95/2", "MI won"),
				db.getFlipperData());
	}

	@Test
	public void withNoMatchTodayTheFlipperReadsTheFlipData() {
		context.getContentResolver().insert(Fixture.CONTENT_URI, match("3", "Mon Feb 30", ""));
		for (String line : new String[] { "Final on May 28", "Tickets on sale" })
			context.getContentResolver().insert(AppData.CONTENT_URI, values(AppData.PARAMETER, "flipdata", AppData.VALUE, line));
		// With no match today, the live text and notification content are null, and the flipper
		// falls back to the flipdata rows in the order they were inserted.
		assertNull(db.getLive());
		assertNull(db.getNotiContent());
		assertEquals(List.of("Final on May 28", "Tickets on sale"), db.getFlipperData());
	}

	@Test
	public void notificationStateChangesOnRefresh() {
		assertTrue(db.getNotiState());
		db.setConf(DbUtility.NOTIFICATION, "0");
		// The notification setting is cached: a change in the database shows only after refresh,
		// or in a new DbUtility.
		assertTrue(db.getNotiState());
		db.refresh();
		assertFalse(db.getNotiState());

		// With the row deleted, a new DbUtility treats notifications as off.
		context.getContentResolver().delete(AppConfig.CONTENT_URI, "param='" + DbUtility.NOTIFICATION + "'", null);
		assertFalse(new DbUtility(context).getNotiState());
	}
}
