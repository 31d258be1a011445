/*
 * Reads and writes key/value settings and match rows through the app's content provider for the
 * background service. Two param/value tables are used: a configuration table (version, service
 * switches, notification switch) and an extra-data table. The version and the notification switch
 * are read once in the constructor and cached, so later changes only show up after setVersion or
 * refresh. execute applies batches of insert, update and delete queries to tables addressed under
 * one shared content URI. Today's fixture rows are read to build notification text and flipper
 * lines, joined with HTML line breaks.
 */
package com.briravik.android.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.briravik.android.provider.DbTables;
import com.briravik.android.utils.Log;
import com.briravik.android.utils.PiiUtils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * This utility class provides a handy API for processing database entries.
 */

public class DbUtility {
	/**
	 * Keys matched against the param column of the configuration table; the matching row's value
	 * column holds a string.
	 */
	public static final String VERSION = "version";	
	public static final String LIVESCOREUPDATE = "livescoreupdate";
	public static final String TWEETSERVICE = "tweetservice";
	public static final String NOTIFICATION = "notification";	

	/**
	 * Command codes compared with IQuery.getCommand in execute(IQuery); SELECT is 4, not 3, and is
	 * rejected there.
	 */
	public static final int INSERT = 0;
	public static final int UPDATE = 1;
	public static final int DELETE = 2;
	public static final int SELECT = 4;
	
	private static final String TAG = DbUtility.class.getSimpleName();
	private Context mContext;
	/**
	 * Cached data version; stays 0 when the version row is missing or its value is not a number.
	 */
	private int mVersion;
	/**
	 * Cached notification switch, true only when the stored value is exactly "1".
	 */
	private boolean mNotiStat;
	
	/**
	 * Constructor 
	 * @param context
	 */
	public DbUtility(Context context) {
		mContext = context;
		// Construction issues two provider queries, one per cached value.
		mVersion = readVersion();
		mNotiStat = "1".equals(getConf(NOTIFICATION));	
	}
	
	private int readVersion() {
		int ver = 0;		
		Cursor c = null;
		try {
			c = mContext.getContentResolver().query(DbTables.AppConfig.CONTENT_URI,
	      			new String[]{"param", "value"}, "param='" + VERSION + "'", null, null);
			if(c != null) {
				// The moveToFirst result is not checked: with no matching row getString throws,
				// and the catch leaves ver at 0; a null or non-numeric value makes Integer.valueOf
				// throw with the same outcome.
				c.moveToFirst();
				ver = Integer.valueOf(c.getString(c.getColumnIndex("value")));
			}
		} catch (Exception ex) {
			Log.e(TAG, "ERROR: Row not found in table");
			ex.printStackTrace();
		} finally {
			if(c != null)
				c.close();
		}	
		return ver;
	}
	
	/**
	 * Return the version of data maintained in the DB
	 * @return
	 */
	public int getVersion() {
		return mVersion;
	}	

	/**
	 * Set the new version; returns the version stored afterwards
	 * @param version
	 */
	public int setVersion(int version) {
		// retVal starts as the old cached version, so when no row is updated the caller gets the
		// unchanged value back, for example cached 5 and setVersion(6) with no version row returns
		// 5.
		int retVal = mVersion;
		ContentValues cv = new ContentValues();
		cv.put("value", version);
		if(mContext.getContentResolver().update(DbTables.AppConfig.CONTENT_URI, cv, "param='" + VERSION + "'", null) != 0) {
			retVal = mVersion = version;
		}		
		return retVal;
	}	
	
	/**
	 * Method to execute the queries returned by update manager. 
	 * @param resQ - Handle to IResultQuery (which is a list of IQuery)
	 * @return - number of queries executed, or 0 if any of them failed
	 */
	public int execute(IResultQuery resQ) {
		// counter first counts failures; every query is attempted even after one fails, and
		// earlier successes are not undone. Example: three queries with one failing gives 0, all
		// three succeeding gives 3, and an empty list gives 0 because its size is 0.
		int counter = 0;
		ArrayList<IQuery> qList = resQ.getQueries();

		for (IQuery q: qList) {
			if(execute(q) == 0) {
				Log.e(TAG, "FAILED: execute() - update failed");
				counter++;
			}
		}
		if(counter == 0) {
			Log.d(TAG, "SUCCESS: execute() - All queries executed");
			counter = qList.size();
		} else {
			Log.d(TAG, "FAILED: execute() - " + counter + " queries failed");
			counter = 0;
		}
		return counter;
	}
	
	/**
	 * Executes a single query
	 * @param q
	 * @return
	 */
	public int execute(IQuery q) {
		int result = 0;
		// The query's table name becomes the last path segment of the shared provider URI.
		Uri uri = Uri.withAppendedPath(DbTables.CONTENT_URI, q.getTable());
		Log.d(TAG, "execute() - " + q.getCommand() + ", " + q.getTable() + ", " + q.getCond());
		switch (q.getCommand()) {
			case INSERT:
				// An insert counts as 1 row when the provider returns a URI for the new row.
				Uri u = mContext.getContentResolver().insert(uri, q.mCv);
				if(u!= null)
					result = 1;
				break;
			case UPDATE:
				// Update and delete return the affected row count, which can exceed 1; zero rows
				// is treated as failure.
				result = mContext.getContentResolver().update(uri, q.mCv, q.getCond(), null);
				break;
			case DELETE:
				result = mContext.getContentResolver().delete(uri, q.getCond(), null);
				break;
			// SELECT leaves result at 0, so inside a batch it counts as a failed query.
			case SELECT:
				Log.e(TAG, "SELECT is not valid here.....");				
				break;
			// Unknown command codes return 0 without logging the failure line below.
			default:
				return 0;
		}
		if(result == 0) 
			Log.d(TAG, "FAILED: execute() - Failed " + q.getTable() + ", " + q.getCond());
		return result;
	}

	/**
	 * Any non-zero integer enables the service; a missing row, null or non-numeric value ends in
	 * the catch with servicestate 0 and so returns false.
	 */
	public boolean isServiceEnabled() {
		Log.d(TAG, "isServiceEnabled() - AppConfig, ");
		int servicestate = 0;
		Cursor c = null;
		try {
			c = mContext.getContentResolver().query(DbTables.AppConfig.CONTENT_URI,
	          			new String[]{"param", "value"},
	          			"param='" + LIVESCOREUPDATE + "'", null, null);
			if(c != null) {
				c.moveToFirst();
				servicestate = Integer.valueOf(c.getString(c.getColumnIndex("value")));
			}
		} catch (Exception ex) {
			Log.e(TAG, "ERROR: Row not found in table");
			ex.printStackTrace();
		} finally {
			if(c != null)
				c.close();
		}
		if(servicestate == 0) {
			Log.d(TAG, "Tournament is over. Stop service forever...");
			return false;
		} else
			return true;
	}

	
	/**
	 * Returns the value of the first extra-data row whose param equals key, or null when there is
	 * none.
	 */
	public String getExtraData(String key) {
		String s= null;
		Cursor c = null;
		try {
			c = mContext.getContentResolver().query(DbTables.AppData.CONTENT_URI,
	          			new String[]{"param", "value"},
	          			"param='" + key + "'", null, null);
			if(c != null) {
				c.moveToFirst();
				s = c.getString(c.getColumnIndex("value"));
			}
		} catch (Exception ex) {
			Log.e(TAG, "ERROR: Row not found in table");
			ex.printStackTrace();
		} finally {
			if(c != null)
				c.close();
		}	
		return s;
	}
	
	/**
	 * Only updates an existing row and never inserts, so an unknown key writes nothing and only
	 * logs.
	 */
	public void setExtraData(String key, String value) {
	    ContentValues cv = new ContentValues();
	    cv.put("value", value);
	    if(mContext.getContentResolver().update(DbTables.AppData.CONTENT_URI, 
	    		cv, "param='" + key + "'", null) != 0) {
	    	Log.d(TAG, "setExtra(): SUCCESS");
	    } else {
	    	Log.e(TAG, "setExtra(): FAILED [" + key + ", " + value + "]");
	    }
	}

	/**
	 * Same lookup as getExtraData but against the configuration table; returns null when the key
	 * is absent.
	 */
	public String getConf(String key) {
		String s= null;
		Cursor c = null;
		try {
			c = mContext.getContentResolver().query(DbTables.AppConfig.CONTENT_URI,
	          			new String[]{"param", "value"},
	          			"param='" + key + "'", null, null);
			if(c != null) {
				c.moveToFirst();
				s = c.getString(c.getColumnIndex("value"));
			}
		} catch (Exception ex) {
			Log.e(TAG, "ERROR: Row not found in table");
			ex.printStackTrace();
		} finally {
			if(c != null)
				c.close();
		}	
		return s;
	}
	
	/**
	 * Returns true only when at least one existing row changed; like setExtraData it never
	 * inserts.
	 */
	public boolean setConf(String key, String value) {
	    ContentValues cv = new ContentValues();
	    boolean retVal = false;
	    cv.put("value", value);
	    if(mContext.getContentResolver().update(DbTables.AppConfig.CONTENT_URI, cv, "param='" + key + "'",
	    		null) != 0) {
	    	Log.d(TAG, "setExtra(): SUCCESS");
	    	retVal = true;
	    } else {
	    	Log.e(TAG, "setExtra(): FAILED [" + key + ", " + value + "]");
	    }
	    return retVal;
	}
	
	public String[] getNotiContent() {
	  	String notiData[] = null;
		// Day name, month name and day of month are formatted by the PiiUtils helpers; rows are
		// found only when the fixture date column holds exactly this text.
		String today = PiiUtils.getDayStr(Calendar.getInstance().get(Calendar.DAY_OF_WEEK), 0)
				+ " " + PiiUtils.getMonStr(Calendar.getInstance().get(Calendar.MONTH), 0)
				+ " " + String.valueOf(Calendar.getInstance().get(Calendar.DATE));

		String[] projection = new String[] { "_id", "team1", "team2",
				"team1_score", "team2_score", "result",
				"date", "time" };
				
		Cursor c = mContext.getContentResolver().query(DbTables.Fixture.CONTENT_URI,
						projection, "date='" + today + "'", null, null);
	
		// Null means no cursor or no fixtures today.
		if (c == null ) {
			notiData = null;
		} else if (c.getCount() == 0) {
			notiData = null;
			c.close();
		} else {
			// Element 0 is the title; element 1 starts empty and gains one line per match, each
			// ending with "<br>".
			notiData = new String[]{"", ""};
			notiData[0] = "Today's Live Match(s)";
			c.moveToFirst();
			do { 
				notiData[1]+=c.getString(c.getColumnIndex("team1")) + "-" + 
				c.getString(c.getColumnIndex("team1_score")) + " v " +
				c.getString(c.getColumnIndex("team2")) + "-" + 
				c.getString(c.getColumnIndex("team2_score")) + "<br>";
			} while (c.moveToNext());
			c.close();
		}
		return notiData;
	}
	
	/**
	 * Builds one entry per fixture today: "<br>" + id + ".  " + country1-score + "  v  " +
	 * country2-score + "<br>" + result, with date and time appended when result is empty. Returns
	 * null when there are no rows or anything throws.
	 */
	public String getLive() {
		String liveStr = null, live = null;
		String today = PiiUtils.getDayStr(Calendar.getInstance().get(Calendar.DAY_OF_WEEK), 0)
				+ " " + PiiUtils.getMonStr(Calendar.getInstance().get(Calendar.MONTH), 0)
				+ " " + String.valueOf(Calendar.getInstance().get(Calendar.DATE));
		
		try {
			Cursor c = mContext.getContentResolver().query(DbTables.Fixture.CONTENT_URI,
	         			new String[] { "_id", "country1", "country2", "team1_score", "team2_score",
	         							"result", "date", "time" },
	         			"date='" + today + "'", null, null);
			if(c != null) {
				if(c.getCount() == 0) {
					c.close();
				} else {
					live = "";
					c.moveToFirst();
					do {
						live += "<br>" + c.getInt(c.getColumnIndex("_id"))
								+ ".  " + c.getString(c.getColumnIndex("country1"))
								+ "-" + c.getString(c.getColumnIndex("team1_score"))
								+ "  v  " + c.getString(c.getColumnIndex("country2"))
								+ "-" + c.getString(c.getColumnIndex("team2_score"))
								+ "<br>" + c.getString(c.getColumnIndex("result"));
						// The date and time are appended right after the empty result text, so
						// they land on the line that follows the second "<br>".
						if(c.getString(c.getColumnIndex("result")).length() == 0) 
							live+= c.getString(c.getColumnIndex("date"))
									+ ", " + c.getString(c.getColumnIndex("time")) + " IST";
					} while (c.moveToNext());
					// substring(4) drops the leading "<br>" of the first entry, for example
					// "<br>1.  A-10  v  B-5<br>Won" becomes "1.  A-10  v  B-5<br>Won".
					liveStr = live.substring(4);
					c.close();
				}
			}
		} catch (Exception ex) {
			liveStr = null;
		}
		return liveStr;
	}
	
	/**
	 * Needed because the constructor caches the notification switch; without this call a changed
	 * setting is not seen.
	 */
	public void refresh() {
		mNotiStat = "1".equals(getConf(NOTIFICATION));
	}
	
	public boolean getNotiState () {
		return mNotiStat;
	}
	
	/**
	 * Returns the lines for the flipper: today's live matches, or the stored flip data if there are none
	 * @return
	 */
	public ArrayList<String> getFlipperData() {
		// With live text, splitting on "<br>" and dropping empty pieces makes every score line and
		// every result or date line its own entry; otherwise the flipdata rows are returned in _id
		// order. The list is empty when neither source has data.
		ArrayList<String> fData = new ArrayList<String>();
		String tmpStr = getLive();
		if (tmpStr == null) {
			// Read from the db
			Cursor c = mContext.getContentResolver().query(DbTables.AppData.CONTENT_URI,
							new String[] { "value" }, 
							"param='flipdata'", 
							null, "_id");
			if (c != null) {
				if (c.moveToFirst()) {
					do {
						fData.add(c.getString(0));
					} while (c.moveToNext());
				}
				c.close();
			}
			
		} else {
			String tL[] = tmpStr.split("<br>");
			for (String t: tL) {
				if (t.length() != 0) 
					fData.add(t);
			}
		}
		return fData;
	}
	
}
