/*
 * Checks the content provider through the application's resolver. It covers table and item URIs,
 * item URIs narrowing the caller's selection to their row, insert's row URI and change notices,
 * delete counts, MIME types and the rejection of unknown URIs. Each test starts with an empty
 * database, so the first row inserted gets _id 1.
 */
package com.briravik.android.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.briravik.android.provider.DbTables.AppData;
import com.briravik.android.provider.DbTables.History;
import com.briravik.android.provider.DbTables.Players;
import com.briravik.android.provider.DbTables.Teams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver.NotifiedUri;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IplContentProviderTest {

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
	/**
	 * The item URI of the first inserted team, valid only after insertTeams has run in the same
	 * test.
	 */
	private final Uri firstTeam = Uri.withAppendedPath(Teams.CONTENT_URI, "1");

	private void insertTeams() {
		ContentValues cv = new ContentValues();
		cv.put(Teams.NAME, "Chennai");
		cv.put(Teams.WON, 5);
		cv.put(Teams.LOST, 1);
		resolver.insert(Teams.CONTENT_URI, cv);
		cv.put(Teams.NAME, "Mumbai");
		cv.put(Teams.WON, 1);
		cv.put(Teams.LOST, 0);
		resolver.insert(Teams.CONTENT_URI, cv);
	}

	/**
	 * Projects only the name and orders by _id, so the list follows insertion order.
	 */
	private List<String> names(Uri uri, String selection) {
		List<String> names = new ArrayList<String>();
		Cursor c = resolver.query(uri, new String[] { Teams.NAME }, selection, null, "_id");
		while (c.moveToNext())
			names.add(c.getString(0));
		c.close();
		return names;
	}

	/**
	 * Robolectric records every notifyChange made through this resolver, which lets tests check
	 * which URIs the provider announced.
	 */
	private List<Uri> notified() {
		List<Uri> uris = new ArrayList<Uri>();
		for (NotifiedUri n : shadowOf(resolver).getNotifiedUris())
			uris.add(n.uri);
		return uris;
	}

	@Test
	public void queriesByTableUriAndByItemUriWithTheCallersSelection() {
		insertTeams();
		assertEquals(List.of("Chennai", "Mumbai"), names(Teams.CONTENT_URI, null));
		// The item URI and the selection both apply: Chennai is row 1 with 5 wins, so it matches,
		// and row 2 is never considered.
		assertEquals(List.of("Chennai"), names(firstTeam, "won > 2"));
		assertEquals(List.of(), names(firstTeam, "name = 'Mumbai'"));
	}

	@Test
	public void insertReturnsAndNotifiesTheRowUriUnderItsTable() {
		ContentValues cv = new ContentValues();
		cv.put(Players.NAME, "Dhoni");
		Uri uri = resolver.insert(Players.CONTENT_URI, cv);
		assertEquals(Uri.withAppendedPath(Players.CONTENT_URI, "1"), uri);
		assertTrue(notified().contains(uri));
	}

	@Test
	public void updateByItemUriKeepsAnOrSelectionToItsRow() {
		insertTeams();
		ContentValues cv = new ContentValues();
		cv.put(Teams.RANKING, 1);
		// If the selection were simply joined as "_id=1 AND won > 2 OR lost = 0", Mumbai (lost 0)
		// would also match and the count would be 2; the expected 1 needs the caller's selection
		// to be bracketed as a whole.
		assertEquals(1, resolver.update(firstTeam, cv, "won > 2 OR lost = 0", null));
		assertEquals(List.of("Chennai"), names(Teams.CONTENT_URI, "ranking = 1"));
	}

	@Test
	public void deleteRemovesTheSelectedRowsAndNotifies() {
		ContentValues cv = new ContentValues();
		for (String param : new String[] { "flipdata", "flipdata", "other" }) {
			cv.put(AppData.PARAMETER, param);
			resolver.insert(AppData.CONTENT_URI, cv);
		}
		// The ? is bound from the selection arguments; two of the three rows carry flipdata.
		assertEquals(2, resolver.delete(AppData.CONTENT_URI, AppData.PARAMETER + " = ?", new String[] { "flipdata" }));
		assertTrue(notified().contains(AppData.CONTENT_URI));
		Cursor c = resolver.query(AppData.CONTENT_URI, null, null, null, null);
		assertEquals(1, c.getCount());
		c.close();

		insertTeams();
		// A null selection on an item URI deletes only that row.
		assertEquals(1, resolver.delete(firstTeam, null, null));
		assertEquals(List.of("Mumbai"), names(Teams.CONTENT_URI, null));
	}

	@Test
	public void getTypeAnswersTableAndItemTypes() {
		assertEquals(History.CONTENT_TYPE, resolver.getType(History.CONTENT_URI));
		assertEquals(Teams.CONTENT_ITEM_TYPE, resolver.getType(firstTeam));
	}

	@Test
	public void unknownUrisAndUnregisteredItemUrisAreRejected() {
		ContentValues cv = new ContentValues();
		cv.put("value", "x");
		// The first URI names no table; the second is an item URI of AppData, which is expected to
		// fail even though AppData's table URI works.
		for (final Uri uri : new Uri[] { Uri.withAppendedPath(DbTables.CONTENT_URI, "Nothing"),
				Uri.withAppendedPath(AppData.CONTENT_URI, "1") }) {
			assertThrows(IllegalArgumentException.class, () -> resolver.query(uri, null, null, null, null));
			assertThrows(IllegalArgumentException.class, () -> resolver.insert(uri, cv));
			assertThrows(IllegalArgumentException.class, () -> resolver.update(uri, cv, null, null));
			assertThrows(IllegalArgumentException.class, () -> resolver.delete(uri, null, null));
		}
	}
}
