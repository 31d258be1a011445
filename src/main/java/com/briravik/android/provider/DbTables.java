/*
 * Defines the contract shared by callers and IplContentProvider: for each table, a content URI
 * under one authority, the MIME types that getType returns, the SQLite table name and its column
 * names. Every CONTENT_URI path is the same string as its TABLE_NAME, so the provider can take the
 * first path segment of a URI as the table to touch. Nested classes that implement BaseColumns
 * inherit _ID and _COUNT, and _ID is the column that numeric item URIs such as Teams/7 select on.
 */
package com.briravik.android.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class DbTables {
	public static final Uri CONTENT_URI = Uri.parse("content://com.briravik.android.provider.ipl4");
	
	/**
	 * CONTENT_TYPE is returned for the Teams directory URI and CONTENT_ITEM_TYPE for a Teams/#
	 * URI.
	 */
	public static final class Teams implements BaseColumns {
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ipl.teams";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ipl.teams";
		public static final Uri CONTENT_URI = Uri.parse("content://com.briravik.android.provider.ipl4/Teams");
		/**
		 * Passed straight to SQLite as the table name, so it must stay identical to the path
		 * segment in CONTENT_URI and to the path registered in the provider.
		 */
		public static final String TABLE_NAME = "Teams";
		public static final String NAME = "name"; 
		public static final String SHORTNAME = "shortname";
		public static final String COACH = "coach";
		public static final String OWNER = "owner";
		public static final String COUNTRY = "country";
		public static final String MATCHES = "matches";
		public static final String WON = "won";
		public static final String LOST = "lost";
		public static final String TIED = "tied";
		public static final String NORESULT = "noresult";
		public static final String WINNER = "winner";
		public static final String SPAN = "span";
		public static final String RANKING = "ranking";
	}
	
	/**
	 * Only a directory MIME type is declared for Grounds.
	 */
	public static final class Grounds implements BaseColumns {
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ipl.grounds";
		public static final Uri CONTENT_URI = Uri.parse("content://com.briravik.android.provider.ipl4/Grounds");
		public static final String TABLE_NAME = "Grounds";
		public static final String NAME = "name";
		public static final String FIRSTMATCH = "firstmatch";
		public static final String ESTABLISHED = "established";
		public static final String CAPACITY = "capacity";
		public static final String TEST_MATCHES = "testmatches";
		public static final String ODI_MATCHES = "odimatches";
		public static final String COUNTRY = "country";
		public static final String STATE = "state";
	}
	
	/**
	 * Groups holds a single named column besides the inherited _ID and _COUNT.
	 */
	public static final class Groups implements BaseColumns {
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ipl.groups";
		public static final Uri CONTENT_URI = Uri.parse("content://com.briravik.android.provider.ipl4/Groups");
		public static final String TABLE_NAME = "Groups";
		public static final String NAME = "name";
	}
	
	/**
	 * The URI path and table name are the singular "Player" while the class is plural; the
	 * provider registers "Player", so code building URIs by hand must use that spelling.
	 */
	public static final class Players implements BaseColumns {
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ipl.players";
		public static final Uri CONTENT_URI = Uri.parse("content://com.briravik.android.provider.ipl4/Player");
		public static final String TABLE_NAME = "Player";
		public static final String NAME = "name"; 
		public static final String ROLE = "role";
		public static final String SPECIALROLE = "specialrole";
		public static final String AGE = "age";
		public static final String COUNTRY = "country";
		/**
		 * Unlike the other column names this one is mixed case.
		 */
		public static final String TEAMID = "teamId";
	}
	
	/**
	 * Fixture does not implement BaseColumns, so it gets no _ID constant; MATCH_NUMBER reuses
	 * BaseColumns._ID, which makes the match number the _id column that the provider's update
	 * selects on for Fixture/# URIs.
	 */
	public static final class Fixture {
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ipl.fixture";
		public static final Uri CONTENT_URI = Uri.parse("content://com.briravik.android.provider.ipl4/Fixture");
		public static final String TABLE_NAME = "Fixture";
		public static final String MATCH_NUMBER = BaseColumns._ID;
		public static final String TEAM_1 = "team1";
		public static final String TEAM_1_SCORE = "team1_score";
		public static final String TEAM_2 = "team2";
		public static final String TEAM_2_SCORE = "team2_score";
		public static final String COUNTRY_TEAM_1 = "country1";
		public static final String COUNTRY_TEAM_2 = "country2";
		public static final String RESULT = "result";
		public static final String DATE = "date";
		public static final String TIME = "time";
		/**
		 * The stored column is "groundname", not Grounds.NAME, so joins or copies between the two
		 * tables must map the names.
		 */
		public static final String GROUND = "groundname";
		public static final String COUNTRY = "country";
		public static final String STATE = "state";
		/**
		 * Stored as "groupname", which differs from Groups.NAME.
		 */
		public static final String GROUP = "groupname";
	}
	
	/**
	 * One row per tournament edition, keyed by YEAR and the inherited _ID.
	 */
	public static final class History implements BaseColumns {
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ipl.history";
		public static final Uri CONTENT_URI = Uri.parse("content://com.briravik.android.provider.ipl4/History");
		public static final String TABLE_NAME = "History";
		public static final String YEAR = "year";
		public static final String HOST_COUNTRY = "hostcountry";
		public static final String TOURNAMENT = "tournament";
		public static final String WINNER = "winner";
		public static final String RUNNERUP = "runnerup";
		public static final String FINAL_MATCH = "final";
		public static final String DURATION = "duration";
		public static final String RESULT = "result";
	}
	
	/**
	 * Holds fields similar to Fixture but under different column strings, so code that copies
	 * between the two tables must map each constant.
	 */
	public static final class Schedule implements BaseColumns {
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ipl.schedule";
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ipl.schedule";
		public static final Uri CONTENT_URI = Uri.parse("content://com.briravik.android.provider.ipl4/Schedule");
		public static final String TABLE_NAME = "Schedule";
		public static final String DATE = "date";
		/**
		 * Abbreviated column names; always refer to them through these constants rather than the
		 * literal strings.
		 */
		public static final String TEAM_1 = "t1";
		public static final String TEAM_1_SCORE = "t1s";
		public static final String TEAM_2 = "t2";
		public static final String TEAM_2_SCORE = "t2s";
		public static final String RESULT = "result";
		public static final String TIME = "time";
	}
	
	/**
	 * Columns use two-letter names except YEAR, which keeps its full name.
	 */
	public static final class Points implements BaseColumns {
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ipl.pointstable";
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ipl.pointstable";
		public static final Uri CONTENT_URI = Uri.parse("content://com.briravik.android.provider.ipl4/Points");
		public static final String TABLE_NAME = "Points";
		/**
		 * Two-letter column name, as with the other Points columns apart from YEAR.
		 */
		public static final String TEAM = "tm";
		public static final String PLAYED = "pd";
		public static final String WON = "wn";
		public static final String LOST = "lt";
		public static final String TIED = "td";
		public static final String NORESULT = "nr";
		public static final String POINTS = "pt";
		public static final String RUNRATE = "rr";
		public static final String GROUP = "gp";
		/**
		 * The only Points column stored under its full name.
		 */
		public static final String YEAR = "year"; 
	}
	
	/**
	 * Key/value rows: PARAMETER names a setting and VALUE holds it; the remaining columns describe
	 * it.
	 */
	public static final class AppConfig implements BaseColumns {
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ipl.appconfig";
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ipl.appconfig";
		public static final Uri CONTENT_URI = Uri.parse("content://com.briravik.android.provider.ipl4/AppConfig");
		public static final String TABLE_NAME = "AppConfig";
		public static final String PARAMETER = "param";
		public static final String VALUE = "value";
		public static final String DESCRIPTION = "description";
		public static final String TYPE = "type";
		public static final String POSSIBLE_VALUES = "pv";
		/**
		 * Column string is "configure" while the constant is CONFIGURABLE.
		 */
		public static final String CONFIGURABLE = "configure"; 
	}
	
	/**
	 * ROWID is an ordinary column named "rowId", separate from the inherited _id that Commentary/#
	 * URIs select on.
	 */
	public static final class Commentary implements BaseColumns {
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ipl.commentary";
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ipl.commentary";
		public static final Uri CONTENT_URI = Uri.parse("content://com.briravik.android.provider.ipl4/Commentary");
		public static final String TABLE_NAME = "Commentary";
		/**
		 * Stored as "rowId", a column of its own that is separate from _id.
		 */
		public static final String ROWID = "rowId";
		public static final String COMMENT = "comment"; 
	}
	
	/**
	 * Shares the "param", "value" and "description" column strings with AppConfig but is a
	 * separate table without the type and possible-value columns.
	 */
	public static final class AppData implements BaseColumns {
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ipl.appdata";
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ipl.appdata";
		public static final Uri CONTENT_URI = Uri.parse("content://com.briravik.android.provider.ipl4/AppData");
		public static final String TABLE_NAME = "AppData";
		public static final String PARAMETER = "param";
		public static final String VALUE = "value";
		public static final String DESCRIPTION = "description";
	}
	
	/**
	 * Column names are one to three letters; use these constants rather than the literal strings.
	 */
	public static final class MatchStats implements BaseColumns {
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.ipl.matchstats";
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.ipl.matchstats";
		public static final Uri CONTENT_URI = Uri.parse("content://com.briravik.android.provider.ipl4/MatchStats");
		public static final String TABLE_NAME = "MatchStats";
		public static final String PLAYERID = "pId"; 
		public static final String MATCHID = "mId";
		public static final String TEAMID = "tId";
		public static final String OVERS = "o";
		public static final String MAIDEN = "m";
		public static final String RUNS = "r";
		public static final String WICKETS = "w";
		public static final String RUNSGIVEN = "er";
		public static final String RESERVED = "res";
		public static final String OUT = "out";
	}
}
