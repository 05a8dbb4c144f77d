/*
 * Serves images, thumbnails, audio and video rows under the media authority from an in-memory
 * SQLite database, with one shared column set for every table. Each call maps its URI to a table
 * through table(). query and getType use byId() to turn a trailing id segment into an _id
 * selection. Tests insert rows through it and read back what the app changed.
 */
package com.norradex.appmarket.activity;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * The phone's media store for the tests: one SQLite table for each kind of media under
 * MediaStore's authority, filled by the test.
 */
public class MediaRows extends ContentProvider {

	/**
	 * Every table gets the same columns, so a row of any kind can hold any of these fields. Only
	 * _id has a declared type.
	 */
	private static final String COLUMNS = "(_id INTEGER PRIMARY KEY, _data, _display_name, bucket_display_name,"
			+ " date_modified, image_id, _size, title, mime_type, is_ringtone, is_notification, is_alarm, is_music)";

	private SQLiteDatabase db;

	/** Registers a new, empty media store and returns it. */
	public static MediaRows install() {
		// The authority equals MediaStore's, so resolver calls the app makes on MediaStore URIs
		// reach this provider.
		return Robolectric.setupContentProvider(MediaRows.class, "media");
	}

	@Override
	public boolean onCreate() {
		// create(null) gives an in-memory database, so each installed provider starts empty.
		db = SQLiteDatabase.create(null);
		for (String table : new String[] {"images", "thumbnails", "audio", "video"}) {
			db.execSQL("CREATE TABLE " + table + COLUMNS);
		}
		return true;
	}

	/** content://media/external/images/media → images, …/images/thumbnails → thumbnails. */
	private static String table(Uri uri) {
		String kind = uri.getPathSegments().get(1);
		return "images".equals(kind) && "thumbnails".equals(uri.getPathSegments().get(2)) ? "thumbnails" : kind;
	}

	private static String byId(Uri uri) {
		// More than three segments means an id follows. For example, external/audio/media/5 gives
		// _id=5.
		return uri.getPathSegments().size() > 3 ? "_id=" + ContentUris.parseId(uri) : null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		// An explicit selection wins over an id in the URI.
		return db.query(table(uri), projection, selection != null ? selection : byId(uri), args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The returned URI is the given one with the new row's id appended.
		return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update(table(uri), values, selection, args);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete(table(uri), selection, args);
	}

	@Override
	public String getType(Uri uri) {
		try (Cursor c = query(uri, new String[] {"mime_type"}, null, null, null)) {
			// Only a URI naming one row has a type; a collection URI returns null even though the
			// query ran.
			return byId(uri) != null && c.moveToFirst() ? c.getString(0) : null;
		}
	}
}
