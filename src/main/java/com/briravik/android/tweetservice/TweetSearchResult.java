/*
 * Carries the tweet texts of one search across a Binder call; the list is parcelled as a plain
 * string list and refilled into a new instance on the other side.
 */
package com.briravik.android.tweetservice;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The texts of the tweets that one search found.
 */
public class TweetSearchResult implements Parcelable {

	private ArrayList<String> mTweets = new ArrayList<String>();

	public ArrayList<String> getTweets() {
		return mTweets;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeStringList(mTweets);
	}

	public static final Parcelable.Creator<TweetSearchResult> CREATOR = new Parcelable.Creator<TweetSearchResult>() {
		@Override
		public TweetSearchResult createFromParcel(Parcel in) {
			TweetSearchResult result = new TweetSearchResult();
			// readStringList fills the list it is given, so mTweets must already exist when
			// CREATOR runs; its field initializer ensures that.
			in.readStringList(result.mTweets);
			return result;
		}

		@Override
		public TweetSearchResult[] newArray(int size) {
			return new TweetSearchResult[size];
		}
	};
}
