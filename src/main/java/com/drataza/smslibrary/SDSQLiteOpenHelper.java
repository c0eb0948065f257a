/*
 * Keeps one open database per helper. getWritableDatabase opens or creates the file at mPath,
 * brings its stored version up to mNewVersion through the subclass's onCreate or onUpgrade, and
 * caches the handle; getReadableDatabase returns that same handle. Both methods are synchronized,
 * so two threads never open the file at the same time.
 */
package com.drataza.smslibrary;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

/**
 * Like SQLiteOpenHelper, but opens the database file at the absolute path it is given (on the SD
 * card or in the cache dir) instead of in the app's databases folder.
 */
public abstract class SDSQLiteOpenHelper {
	private final String mPath;
	private final CursorFactory mFactory;
	private final int mNewVersion;
	private SQLiteDatabase mDatabase = null;

	public SDSQLiteOpenHelper(Context context, String path, CursorFactory factory, int version) {
		mPath = path;
		mFactory = factory;
		mNewVersion = version;
	}

	/**
	 * Opens the file, creating it when missing, and runs onCreate or onUpgrade when its version
	 * differs. An open database is handed back again until it is closed.
	 */
	public synchronized SQLiteDatabase getWritableDatabase() {
		if (mDatabase != null && mDatabase.isOpen()) return mDatabase;
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(mPath, mFactory);
		int version = db.getVersion();
		if (version != mNewVersion) {
			// onCreate or onUpgrade and the new version number commit together. If either throws,
			// everything is rolled back, the version stays as it was, mDatabase is not set, and
			// the next call tries again. A fresh file reports version 0, which selects onCreate.
			db.beginTransaction();
			try {
				if (version == 0) onCreate(db);
				else onUpgrade(db, version, mNewVersion);
				db.setVersion(mNewVersion);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		mDatabase = db;
		return db;
	}

	public synchronized SQLiteDatabase getReadableDatabase() {
		return getWritableDatabase();
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
