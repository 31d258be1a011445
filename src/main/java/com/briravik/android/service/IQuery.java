/*
 * Carries one database change from the update file to DbUtility, and across a Binder call as a
 * Parcel. writeToParcel writes the command, table, where clause and values in that order, and
 * CREATOR reads them back in the same order, so the two must always change together.
 */
package com.briravik.android.service;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One change that an update brings: a DbUtility command (INSERT, UPDATE, DELETE or SELECT) on a
 * DbTables table, with its where clause and the row's values.
 */
public class IQuery implements Parcelable {

	/**
	 * The DbUtility command number, taken unchecked from the file's "command" key by
	 * UpdateManager.
	 */
	private int mCommand;
	private String mTable;
	private String mCond;

	/**
	 * The row's values; empty where the command takes none.
	 */
	public ContentValues mCv;

	public IQuery(int command, String table, String cond, ContentValues cv) {
		mCommand = command;
		mTable = table;
		mCond = cond;
		mCv = cv;
	}

	public int getCommand() {
		return mCommand;
	}

	/**
	 * @return the table's name, the last segment of its content URI
	 */
	public String getTable() {
		return mTable;
	}

	/**
	 * @return the where clause, or null
	 */
	public String getCond() {
		return mCond;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mCommand);
		dest.writeString(mTable);
		dest.writeString(mCond);
		// mCv must be non-null here, because its own writeToParcel is called; UpdateManager always
		// passes a ContentValues, which is empty when a query has no values.
		mCv.writeToParcel(dest, flags);
	}

	public static final Parcelable.Creator<IQuery> CREATOR = new Parcelable.Creator<IQuery>() {
		@Override
		public IQuery createFromParcel(Parcel in) {
			return new IQuery(in.readInt(), in.readString(), in.readString(),
					ContentValues.CREATOR.createFromParcel(in));
		}

		@Override
		public IQuery[] newArray(int size) {
			return new IQuery[size];
		}
	};
}
