/*
 * Routes ContentResolver calls to one SQLite database: each method maps the URI through
 * sUriMatcher to a table, narrows to the row named by the second path segment for item URIs, runs
 * the operation on the db field and notifies observers of the changed URI. onCreate must succeed
 * first, because every other method uses db directly. The accepted item URIs differ from method to
 * method; an item code that has no case in a method's switch reaches its default branch and throws
 * IllegalArgumentException. query registers each cursor on the requested URI so that later
 * notifyChange calls from insert, update and delete can reach it.
 */
package com.briravik.android.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.briravik.android.ipl4.R;
import com.briravik.android.provider.DbTables.AppConfig;
import com.briravik.android.provider.DbTables.AppData;
import com.briravik.android.provider.DbTables.Commentary;
import com.briravik.android.provider.DbTables.Fixture;
import com.briravik.android.provider.DbTables.Grounds;
import com.briravik.android.provider.DbTables.Groups;
import com.briravik.android.provider.DbTables.History;
import com.briravik.android.provider.DbTables.MatchStats;
import com.briravik.android.provider.DbTables.Players;
import com.briravik.android.provider.DbTables.Points;
import com.briravik.android.provider.DbTables.Schedule;
import com.briravik.android.provider.DbTables.Teams;
import com.briravik.android.utils.Log;
import com.briravik.android.utils.PiiDatabaseHelper;
import com.briravik.android.utils.PiiUtils;

import java.util.List;

/**
 * Single provider for every table in DbTables, all served from the one writable database opened in
 * onCreate. A URI whose path is not registered in sUriMatcher is rejected with
 * IllegalArgumentException by getType, insert, query, update and delete.
 */
public class IplContentProvider extends ContentProvider {
	
	private static final String TAG = "IplContentProvider";
	/**
	 * Must equal the authority in every DbTables CONTENT_URI, or their paths will never match.
	 */
	public static final String AUTHORITY = "com.briravik.android.provider.ipl4";
	
	/**
	 * Database file name handed to PiiDatabaseHelper in onCreate.
	 */
	private static final String DB_NAME = "piipl4.db";
	
	/**
	 * Directory codes are 1 to 10, plus 21 and 22; the item codes 11 to 20 each pair with the
	 * directory code ten below them.
	 */
	private static final int TEAMS = 1;
	private static final int GROUNDS = 2;
	private static final int PLAYERS = 3;
	private static final int GROUPS = 4;
	private static final int HISTORY = 5;
	private static final int FIXTURES = 6;
	private static final int POINTS = 7;
	private static final int APPCONFIG = 8;
	private static final int SCHEDULE = 9;
	private static final int COMMENTARY = 10;
	
	private static final int TEAMS_ITEM = 11;
	private static final int GROUNDS_ITEM = 12;
	private static final int PLAYERS_ITEM = 13;
	private static final int GROUPS_ITEM = 14;
	private static final int HISTORY_ITEM = 15;
	private static final int FIXTURES_ITEM = 16;
	private static final int POINTS_ITEM = 17;
	private static final int APPCONFIG_ITEM = 18;
	private static final int SCHEDULE_ITEM = 19;
	private static final int COMMENTARY_ITEM = 20;
	/**
	 * APPDATA and MATCHSTATS are registered only as directories, with no item form.
	 */
	private static final int APPDATA = 21;
	private static final int MATCHSTATS = 22;
	
	/**
	 * Returns NO_MATCH (-1) for any path not added below; delete relies on that value to reject
	 * unknown URIs.
	 */
	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	
	static {
		sUriMatcher.addURI(AUTHORITY, "Teams", TEAMS);
		sUriMatcher.addURI(AUTHORITY, "Grounds", GROUNDS);
		sUriMatcher.addURI(AUTHORITY, "Player", PLAYERS);
		sUriMatcher.addURI(AUTHORITY, "Fixture", FIXTURES);
		sUriMatcher.addURI(AUTHORITY, "Groups", GROUPS);
		sUriMatcher.addURI(AUTHORITY, "History", HISTORY);
		sUriMatcher.addURI(AUTHORITY, "Points", POINTS);
		sUriMatcher.addURI(AUTHORITY, "AppConfig", APPCONFIG);
		sUriMatcher.addURI(AUTHORITY, "Schedule", SCHEDULE);
		sUriMatcher.addURI(AUTHORITY, "Commentary", COMMENTARY);
		sUriMatcher.addURI(AUTHORITY, "AppData", APPDATA);
		sUriMatcher.addURI(AUTHORITY, "MatchStats", MATCHSTATS);
		
		// "#" matches only a numeric segment, so Teams/7 gives TEAMS_ITEM while Teams/abc gives
		// NO_MATCH.
		sUriMatcher.addURI(AUTHORITY, "Teams/#", TEAMS_ITEM);
		sUriMatcher.addURI(AUTHORITY, "Grounds/#", GROUNDS_ITEM);
		sUriMatcher.addURI(AUTHORITY, "Player/#", PLAYERS_ITEM);
		sUriMatcher.addURI(AUTHORITY, "Groups/#", GROUPS_ITEM);
		sUriMatcher.addURI(AUTHORITY, "History/#", HISTORY_ITEM);
		sUriMatcher.addURI(AUTHORITY, "Fixture/#", FIXTURES_ITEM);
		sUriMatcher.addURI(AUTHORITY, "Points/#", POINTS_ITEM);
		sUriMatcher.addURI(AUTHORITY, "Schedule/#", FIXTURES_ITEM);
		sUriMatcher.addURI(AUTHORITY, "AppConfig/#", APPCONFIG_ITEM);
		sUriMatcher.addURI(AUTHORITY, "Schedule/#", SCHEDULE_ITEM);
		sUriMatcher.addURI(AUTHORITY, "Commentary/#", COMMENTARY_ITEM);
	}
	
	/**
	 * Assigned only in onCreate and shared by every operation; it stays null if opening the
	 * database failed.
	 */
	private SQLiteDatabase db;
	/**
	 * Kept as a field after onCreate opens the database through it.
	 */
	private PiiDatabaseHelper openHelper;

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (sUriMatcher.match(uri) == UriMatcher.NO_MATCH)
			throw new IllegalArgumentException("Unknown URI " + uri);
		// Every registered path starts with its table's name; an item URI deletes only its row.
		List<String> segments = uri.getPathSegments();
		// For Teams/7 with selection "won > 2" this gives "_id = 7 AND (won > 2)"; for Teams/7
		// with no selection it gives "_id = 7"; a directory URI passes the caller's selection
		// through unchanged.
		String lSelection = segments.size() == 1 ? selection : "_id = " + segments.get(1) + (!PiiUtils.empty(selection) ? " AND (" + selection + ")" : "");
		int count = db.delete(segments.get(0), lSelection, selectionArgs);
		// Observers are notified even when no row was deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		switch (sUriMatcher.match(uri)) {
		case TEAMS:
			return Teams.CONTENT_TYPE;
			
		case GROUNDS:
			return Grounds.CONTENT_TYPE;

		case PLAYERS:
			return Players.CONTENT_TYPE;

		case GROUPS:
			return Groups.CONTENT_TYPE;
		
		case HISTORY:
			return History.CONTENT_TYPE;
			
		case FIXTURES:
			return Fixture.CONTENT_TYPE;
		
		case POINTS:
			return Points.CONTENT_TYPE;
		
		case APPCONFIG:
			return AppConfig.CONTENT_TYPE;
		
		case SCHEDULE:
			return Schedule.CONTENT_TYPE;
		
		case COMMENTARY:
			return Commentary.CONTENT_TYPE;
		
		case APPDATA:
			return AppData.CONTENT_TYPE;
		
		case MATCHSTATS:
			return MatchStats.CONTENT_TYPE;
			
		case TEAMS_ITEM:
			return Teams.CONTENT_ITEM_TYPE;
					
		case POINTS_ITEM:
			return Points.CONTENT_ITEM_TYPE;
			
		case APPCONFIG_ITEM:
			return AppConfig.CONTENT_ITEM_TYPE;
		
		case SCHEDULE_ITEM:
			return Schedule.CONTENT_ITEM_TYPE;
			
		case COMMENTARY_ITEM:
			return Commentary.CONTENT_ITEM_TYPE;
		
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The returned URI is built from the root rather than from the incoming URI, so it always
		// has the form root/table/rowId.
		Uri tableUri = DbTables.CONTENT_URI;
		String tableName = "";
		switch (sUriMatcher.match(uri)) {
			case TEAMS:
				tableName = Teams.TABLE_NAME;
			break;
				
			case GROUNDS:
				tableName = Grounds.TABLE_NAME;
			break;
				
			case PLAYERS:
				tableName = Players.TABLE_NAME;
			break;
				
			case GROUPS:
				tableName = Groups.TABLE_NAME;
			break;
				
			case HISTORY:
				tableName = History.TABLE_NAME;
			break;
				
			case FIXTURES:
				tableName = Fixture.TABLE_NAME;
			break;
	
			case POINTS:
				tableName = Points.TABLE_NAME;
			break;
			
			case APPCONFIG:
				tableName = AppConfig.TABLE_NAME;
			break;
		
			case SCHEDULE:
				tableName = Schedule.TABLE_NAME;
			break;
		
			case COMMENTARY:
				tableName = Commentary.TABLE_NAME;
			break;
			
			case COMMENTARY_ITEM:
				tableName = Commentary.TABLE_NAME;
			break;
			
			case APPDATA:
				tableName = AppData.TABLE_NAME;
			break;
			
			case MATCHSTATS:
				tableName = MatchStats.TABLE_NAME;
			break;
	
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		
		tableUri = Uri.withAppendedPath(tableUri, tableName);
		// SQLiteDatabase.insert returns -1 when the row cannot be inserted.
		long rowId = db.insert(tableName,  "", values);
		// Only a positive row id counts as success; otherwise the method throws instead of
		// returning null.
		if (rowId > 0) {
			// A row id of 12 gives .../ipl4/Teams/12, which is also the URI whose observers are
			// notified.
			Uri rowUri = ContentUris.withAppendedId(tableUri, rowId);
			getContext().getContentResolver().notifyChange(rowUri, null);
			return rowUri;
		}
		throw new SQLException("Failed to insert row into " + uri);
	}

	@Override
	public boolean onCreate() {
		Log.t(TAG, "onCreate()");
		try {
			// The third argument is the resource id R.string.databaseVersion, passed as-is to the
			// helper.
			openHelper = new PiiDatabaseHelper(getContext(), DB_NAME, R.string.databaseVersion);
			// Runs before getWritableDatabase, so the database is opened only after the helper's
			// initialization step has finished.
			openHelper.initializeDataBase();
			db = openHelper.getWritableDatabase();
			return true;
		} catch (SQLiteException ex) {
			Log.e(TAG, "Exception in opening Database " + ex.getMessage());
			ex.getStackTrace();
			return false;
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        switch (sUriMatcher.match(uri)) {
            case TEAMS:
                qb.setTables(Teams.TABLE_NAME);
                break; 
            
            case GROUNDS:
                qb.setTables(Grounds.TABLE_NAME);
                break;   
             
            case PLAYERS:
                qb.setTables(Players.TABLE_NAME);
                break;   
            
            case GROUPS:
                qb.setTables(Groups.TABLE_NAME);
                break;   
            
            case HISTORY:
                qb.setTables(History.TABLE_NAME);
                break;   
            
            case FIXTURES:
                qb.setTables(Fixture.TABLE_NAME);
                break;
            
            case POINTS:
                qb.setTables(Points.TABLE_NAME);
                break;
            
            case APPCONFIG:
                qb.setTables(AppConfig.TABLE_NAME);
                break;
            
            case SCHEDULE:
                qb.setTables(Schedule.TABLE_NAME);
                break;
            
            case COMMENTARY:
                qb.setTables(Commentary.TABLE_NAME);
                break;
                
            case APPDATA:
                qb.setTables(AppData.TABLE_NAME);
                break;
            
            case MATCHSTATS:
                qb.setTables(MatchStats.TABLE_NAME);
                break;
                
            case TEAMS_ITEM:
                qb.setTables(Teams.TABLE_NAME);
                // appendWhere is combined with the caller's selection, so Teams/3 with "won > 2"
                // returns at most the row whose _id is 3 and only if won is above 2.
                qb.appendWhere("_id = " + uri.getPathSegments().get(1));
                break;
                
            case POINTS_ITEM:
                qb.setTables(Points.TABLE_NAME);
                qb.appendWhere("_id = " + uri.getPathSegments().get(1));
                break;
                
            case APPCONFIG_ITEM:
                qb.setTables(AppConfig.TABLE_NAME);
                qb.appendWhere("_id = " + uri.getPathSegments().get(1));
                break;
            
            case SCHEDULE_ITEM:
                qb.setTables(Schedule.TABLE_NAME);
                qb.appendWhere("_id = " + uri.getPathSegments().get(1));
                break;
            
            case COMMENTARY_ITEM:
                qb.setTables(Commentary.TABLE_NAME);
                qb.appendWhere("_id = " + uri.getPathSegments().get(1));
                break;
                
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        
        Cursor cursor = qb.query(db, projection, selection, selectionArgs,
                null, null, sortOrder);
        // Registers the cursor on the requested URI so notifyChange calls from the write methods
        // can trigger a requery.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        
        return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int count = 0;
		// Directory URIs keep the caller's selection unchanged; item cases below replace it with
		// an _id condition.
		String table = "", lSelection = selection;
		switch (sUriMatcher.match(uri)) {
			case TEAMS:
				table = Teams.TABLE_NAME;
			break;
				
			case GROUNDS:
				table = Grounds.TABLE_NAME;
			break;
				
			case PLAYERS:
				table = Players.TABLE_NAME;
			break;
				
			case GROUPS:
				table = Groups.TABLE_NAME;
			break;
				
			case HISTORY:
				table = History.TABLE_NAME;
			break;
				
			case FIXTURES:
				table = Fixture.TABLE_NAME;
			break;
	
			case POINTS:
				table = Points.TABLE_NAME;
			break;
			
			case APPCONFIG:
				table = AppConfig.TABLE_NAME;
			break;
		
			case SCHEDULE:
				table = Schedule.TABLE_NAME;
			break;
		
			case COMMENTARY:
				table = Commentary.TABLE_NAME;
			break;					
			
			case APPDATA:
				table = AppData.TABLE_NAME;
			break;
			
			case MATCHSTATS:
				table = MatchStats.TABLE_NAME;
			break;
	
			case TEAMS_ITEM:
				table = Teams.TABLE_NAME;
				// For Teams/4 with selection "lost = 0" this becomes "_id = 4 AND (lost = 0)"; an
				// empty selection leaves just "_id = 4".
				lSelection = "_id = " + uri.getPathSegments().get(1) + (!PiiUtils.empty(selection) ? " AND (" + selection + ")" : "");
			break;
				
			case FIXTURES_ITEM:
				table = Fixture.TABLE_NAME;
				lSelection = "_id = " + uri.getPathSegments().get(1) + (!PiiUtils.empty(selection) ? " AND (" + selection + ")" : "");
			break;	
				
			case POINTS_ITEM:
				table = Points.TABLE_NAME;
				lSelection = "_id = " + uri.getPathSegments().get(1) + (!PiiUtils.empty(selection) ? " AND (" + selection + ")" : "");
			break;	
			
			case APPCONFIG_ITEM:
				table = AppConfig.TABLE_NAME;
				lSelection = "_id = " + uri.getPathSegments().get(1) + (!PiiUtils.empty(selection) ? " AND (" + selection + ")" : "");
			break;	
			
			case SCHEDULE_ITEM:
				table = Schedule.TABLE_NAME;
				lSelection = "_id = " + uri.getPathSegments().get(1) + (!PiiUtils.empty(selection) ? " AND (" + selection + ")" : "");
			break;	
			
			case COMMENTARY_ITEM:
				table = Commentary.TABLE_NAME;
				lSelection = "_id = " + uri.getPathSegments().get(1) + (!PiiUtils.empty(selection) ? " AND (" + selection + ")" : "");
			break;	
	
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// selectionArgs are bound only to placeholders in the caller's part of lSelection, since
		// the _id condition is written in as a literal.
		count = db.update(table, values, lSelection, selectionArgs);
		// Notifies observers even when count is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
