/*
 * Opens the app's SQLite database through SQLiteOpenHelper, taking the schema version from a
 * string resource. Both a first open and an upgrade run every statement of the ipl4.sql asset.
 * onUpgrade drops nothing itself, so that script has to work on an existing database as well as on
 * a new one.
 */
package com.briravik.android.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

/**
 * Opens the app's database. A new database gets its tables and settings from the script in the
 * assets; an older version is built again from it.
 */
public class PiiDatabaseHelper extends SQLiteOpenHelper {

	private static final String TAG = "PiiDatabaseHelper";
	private static final String SCRIPT = "ipl4.sql";

	private Context mContext;

	/**
	 * @param versionId id of the string resource that holds the database's version
	 */
	public PiiDatabaseHelper(Context context, String name, int versionId) {
		// The resource must hold a whole number, or parseInt throws. A value such as "4" gives
		// version 4, and a higher value than the stored one makes the next open call onUpgrade.
		super(context, name, null, Integer.parseInt(context.getString(versionId)));
		mContext = context;
	}

	/**
	 * Creates the database, or brings it to the current version, before it is opened for use.
	 */
	public void initializeDataBase() {
		getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		runScript(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(TAG, "Upgrading database from " + oldVersion + " to " + newVersion);
		runScript(db);
	}

	private void runScript(SQLiteDatabase db) {
		String script;
		try {
			script = PiiUtils.read(mContext.getAssets().open(SCRIPT));
		} catch (IOException ex) {
			throw new SQLiteException("Cannot read " + SCRIPT + ": " + ex.getMessage());
		}
		// The script is cut at every ";" and each piece is run alone, because execSQL takes one
		// statement; whitespace after the last ";" gives a blank piece, which is skipped.
		for (String statement : script.split(";")) {
			if (statement.trim().length() != 0)
				db.execSQL(statement);
		}
	}
}
