/*
 * Fetches the search answer from a URL chosen at call time and copies the "text" of each result,
 * in order, into a TweetSearchResult.
 */
package com.briravik.android.tweetservice;

import com.briravik.android.utils.PiiUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URL;

/**
 * Runs the tournament's tweet search. Its address is the system property ipl4.tweets.url, by
 * default the stand-in server of stubs/ on this machine. The answer is JSON:
 * {"results": [{"text": "..."}, ...]}
 */
public class TweetSearcher {

	public static final String URL_PROPERTY = "ipl4.tweets.url";
	private static final String DEFAULT_URL = "http://localhost:8765/search?q=ipl";

	/**
	 * @return the texts of the tweets found
	 */
	public TweetSearchResult search() throws Exception {
		// The property is read on every call, so a test can point the search at a file URL by
		// setting it before a sync.
		String url = System.getProperty(URL_PROPERTY, DEFAULT_URL);
		JSONArray found = new JSONObject(PiiUtils.read(new URL(url).openStream())).getJSONArray("results");
		TweetSearchResult result = new TweetSearchResult();
		for (int i = 0; i < found.length(); i++)
			result.getTweets().add(found.getJSONObject(i).getString("text"));
		return result;
	}
}
