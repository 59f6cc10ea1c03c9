/*
 * Keeps a private in-memory SQLite database with a channel table and a preview_program table, and
 * maps content URIs onto it: the first path segment names the table, and a second segment is a row
 * id. Inserts drop the browsable column, so it becomes 1 only when a test calls makeBrowsable
 * directly. openFile serves channel logos as files in the cache directory, keyed by channel id.
 */
package com.quanero.android.leanback.recommendation;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * The television's TV provider (android.media.tv), which Robolectric lacks: the app's home-screen
 * channels and their preview programs, kept in an SQLite database, plus channel logos as files. As
 * on a device the app cannot make its channel browsable; the user does (makeBrowsable).
 */
public class TvProviderDouble extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // create(null) opens an in-memory database, so every provider instance starts empty.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE channel (_id INTEGER PRIMARY KEY AUTOINCREMENT, input_id TEXT, type TEXT,"
                + " display_name TEXT, description TEXT, app_link_intent_uri TEXT, browsable INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE preview_program (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER, type INTEGER,"
                + " title TEXT, short_description TEXT, poster_art_uri TEXT, intent_uri TEXT)");
        return true;
    }

    /** The user accepts the app's channel on the home screen. */
    public void makeBrowsable(long channelId) {
        ContentValues browsable = new ContentValues();
        browsable.put(TvContract.Channels.COLUMN_BROWSABLE, 1);
        db.update("channel", browsable, "_id = ?", new String[]{String.valueOf(channelId)});
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    private static String[] idArgs(Uri uri) {
        return new String[]{uri.getPathSegments().get(1)};
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A URI with an id segment, such as channel/5, ignores the caller's selection and matches
        // only that row; a bare table URI passes selection and selectionArgs through.
        List<String> path = uri.getPathSegments();
        return path.size() > 1
                ? db.query(table(uri), projection, "_id = ?", idArgs(uri), null, null, sortOrder)
                : db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        // Copying the values first leaves the caller's ContentValues unchanged.
        row.remove(TvContract.Channels.COLUMN_BROWSABLE);
        // insertOrThrow throws on an SQLite error instead of returning -1; the new row id is
        // appended to the request URI, so channel with id 1 becomes channel/1.
        return ContentUris.withAppendedId(uri, db.insertOrThrow(table(uri), null, row));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Update and delete serve only id URIs: the row is chosen by the second path segment, and
        // the caller's selection is not used.
        return db.update(table(uri), values, "_id = ?", idArgs(uri));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), "_id = ?", idArgs(uri));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // channel/<id>/logo
        File logo = new File(getContext().getCacheDir(), "channel-logo-" + uri.getPathSegments().get(1) + ".png");
        // The logo file is named after the id segment, so channel/3/logo maps to
        // channel-logo-3.png; the mode string is converted by parseMode.
        return ParcelFileDescriptor.open(logo, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }
}
