/*
 * Holds the version that an update file declares together with its parsed queries, so a whole
 * update crosses a Binder call as one Parcelable; the no-argument instance means nothing has been
 * applied yet.
 */
package com.briravik.android.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The queries of one update, and the version of the data that they bring.
 */
public class IResultQuery implements Parcelable {

	private int mVersion;
	private ArrayList<IQuery> mQueries;

	/**
	 * No update yet: version 0 and no queries.
	 */
	public IResultQuery() {
		this(0, new ArrayList<IQuery>());
	}

	public IResultQuery(int version, ArrayList<IQuery> queries) {
		mVersion = version;
		mQueries = queries;
	}

	public ArrayList<IQuery> getQueries() {
		return mQueries;
	}

	public int getVersion() {
		return mVersion;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mVersion);
		// writeTypedList writes a count and then each IQuery through its own writeToParcel;
		// createTypedArrayList in CREATOR reads that layout back after the version int.
		dest.writeTypedList(mQueries);
	}

	public static final Parcelable.Creator<IResultQuery> CREATOR = new Parcelable.Creator<IResultQuery>() {
		@Override
		public IResultQuery createFromParcel(Parcel in) {
			return new IResultQuery(in.readInt(), in.createTypedArrayList(IQuery.CREATOR));
		}

		@Override
		public IResultQuery[] newArray(int size) {
			return new IResultQuery[size];
		}
	};
}
