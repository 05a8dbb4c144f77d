package com.norradex.appmarket.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app market's database and creates its tables, with the columns BaseDbAdapter reads
 * and writes. The adapter is one instance for the whole process and uses db again after every
 * close(), so the connection stays open for the process's life.
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "appmarket.db";
	private static final int DB_VERSION = 1;

	/** The columns of an app row, shared by the download, list and app-wall tables. */
	private static final String APP_COLUMNS = "id TEXT, name TEXT, description TEXT, icon TEXT, "
			+ "packageId TEXT, totalBytes TEXT, downLoadCount TEXT, appStatus INTEGER, "
			+ "downloadProgress REAL, downloadTime TEXT, versionCode INTEGER, version TEXT, "
			+ "packageName TEXT";

	private static final String[] TABLES = {
			"T_DOWNLOADAPPINFO (" + APP_COLUMNS + ", downUrl TEXT, appflag INTEGER, "
					+ "savedfilepath TEXT, appdownurl TEXT)",
			"T_JINPINAPPINFO (" + APP_COLUMNS + ", CategoryId TEXT)",
			"T_APPWALLINFO (" + APP_COLUMNS + ", CategoryId TEXT, goldCount INTEGER, adId TEXT)",
			"T_ROUNDdIMGINFO (id TEXT, ImgUrl TEXT, link TEXT, linkType INTEGER, appInfoOrTopic TEXT)",
			"T_SPECIALAPKINFO (id TEXT, topicImg TEXT, name TEXT, description TEXT)",
			"T_COLLECTION_INFO (collectionid TEXT, collectionname TEXT)",
			"T_SORTAPPINFO (id TEXT, name TEXT, icon TEXT)",
			"T_CHILDSORTAPPINFO (id TEXT, name TEXT, CategoryId TEXT)",
			"T_GAMEAPPINFO (id TEXT, name TEXT, icon TEXT)",
			"T_CHILDGAMEAPPINFO (id TEXT, name TEXT, CategoryId TEXT)" };

	protected SQLiteDatabase db;

	public DBHelper(Context context) {
		super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
		db = getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String table : TABLES) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + table);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Ends a read. The shared connection stays open: the next call on this instance uses db again.
	 */
	@Override
	public synchronized void close() {
	}
}
