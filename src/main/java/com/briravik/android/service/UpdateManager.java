/*
 * Turns the score update file into an IResultQuery. checkUpdate downloads the text and keeps a
 * copy as update.json in the given directory. It then compares the file's version with the
 * caller's, and only if the file is newer does it convert each JSON query into an IQuery. Any
 * parsing error ends the whole call, so the caller gets either every query or none.
 */
package com.briravik.android.service;

import android.content.ContentValues;

import com.briravik.android.utils.PiiUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Fetches the score update file and reads the queries that DbUtility.execute applies. The file is
 * one JSON document:
 * {"version": 2, "queries": [{"command": 0, "table": "Fixture", "cond": null, "values": {"_id": 1}}]}
 * where command is DbUtility's number, and cond and values may be left out.
 */
public class UpdateManager {

	private static final String FILE_NAME = "update.json";

	private String mDestDir;

	/**
	 * @param destDir the directory that the update file is downloaded into
	 */
	public UpdateManager(String destDir) {
		mDestDir = destDir;
	}

	/**
	 * Downloads the update file at url and reads it whole before anything is applied.
	 * @throws Exception "Update not required" when the file's version is not newer than
	 *         currentVersion; the download's or the JSON's error when it fails
	 */
	public IResultQuery checkUpdate(String url, int currentVersion) throws Exception {
		String text = PiiUtils.read(new URL(url).openStream());
		// The copy is written before the version check, so an existing update.json is replaced
		// even when the update is then refused.
		FileOutputStream out = new FileOutputStream(new File(mDestDir, FILE_NAME));
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
		JSONObject update = new JSONObject(text);
		int version = update.getInt("version");
		// An equal version counts as old: with currentVersion 2, a file of version 2 is refused
		// and a file of version 3 is taken.
		if (version <= currentVersion)
			throw new Exception("Update not required");

		ArrayList<IQuery> queries = new ArrayList<IQuery>();
		JSONArray list = update.getJSONArray("queries");
		for (int i = 0; i < list.length(); i++) {
			JSONObject q = list.getJSONObject(i);
			ContentValues cv = new ContentValues();
			JSONObject values = q.optJSONObject("values");
			if (values != null) {
				Iterator<String> keys = values.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					// Every non-null value is stored as a string, so {"_id": 1} becomes "_id" ->
					// "1"; a JSON null becomes a null column value.
					if (values.isNull(key))
						cv.putNull(key);
					else
						cv.put(key, values.getString(key));
				}
			}
			queries.add(new IQuery(q.getInt("command"), q.getString("table"),
					q.isNull("cond") ? null : q.getString("cond"), cv));
		}
		return new IResultQuery(version, queries);
	}
}
