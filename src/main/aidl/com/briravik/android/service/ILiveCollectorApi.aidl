package com.briravik.android.service;

import com.briravik.android.service.IResultQuery;
import com.briravik.android.service.ILiveUpdateListener;
import com.briravik.android.tweetservice.TweetSearchResult;

/**
 * What ILiveUpdateService gives to the clients that bind to it.
 */
interface ILiveCollectorApi {
	IResultQuery getLatestSearchResult();
	void addListener(String key, ILiveUpdateListener listener);
	void removeListener(String key, ILiveUpdateListener listener);
	void forcedSync();
	void configDataUpdated();
	TweetSearchResult getTweetSearchResult();
}
