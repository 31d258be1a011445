package com.briravik.android.service;

/**
 * Told by ILiveUpdateService when an update was applied to the database, and when new tweets
 * were found.
 */
interface ILiveUpdateListener {
	void handleLiveUpdated();
	void handleTweetsUpdated();
}
