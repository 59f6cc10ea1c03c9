/*
 * Opens the SQLite database that holds video positions and program objects through ORMLite,
 * creating both tables on first use. Any version change in either direction drops both tables and
 * recreates them empty, so stored rows do not survive a schema change. Data access objects are
 * created lazily, cached per helper and cleared on close. Callers obtain the helper through
 * OpenHelperManager, which shares one instance and counts references to it.
 */
package com.quanero.android.videoplayer.persistance;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.quanero.android.common.ui.Logger;

import java.sql.SQLException;

import se.quanero.android.R;

public class VideoDatabaseHelper extends OrmLiteSqliteOpenHelper {

    private Dao<StoredVideo, String> videoDao = null;
    private RuntimeExceptionDao<StoredVideo, String> videoRuntimeDao = null;
    private RuntimeExceptionDao<StoredProgramObject, String> programObjectDao = null;

    public VideoDatabaseHelper(Context context) {
        // Version 3 is compared with the file on disk to decide on onUpgrade or onDowngrade. The
        // raw resource supplies the ORMLite table configuration.
        super(context, "videos.db", null, 3, R.raw.ormlite_config);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            Logger.info(VideoDatabaseHelper.class.getName(), "onCreate");
            TableUtils.createTable(connectionSource, StoredVideo.class);
            TableUtils.createTable(connectionSource, StoredProgramObject.class);
        } catch (SQLException e) {
            Logger.error(VideoDatabaseHelper.class.getName(), "Can't create database", e);
            // Rethrown unchecked because the override cannot throw SQLException.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            Log.i(VideoDatabaseHelper.class.getName(), "onUpgrade");
            // The third argument ignores errors such as a missing table, so an earlier partial
            // create does not block the rebuild.
            TableUtils.dropTable(connectionSource, StoredVideo.class, true);
            TableUtils.dropTable(connectionSource, StoredProgramObject.class, true);
            onCreate(sqLiteDatabase, connectionSource);
        } catch (SQLException e) {
            Log.e(VideoDatabaseHelper.class.getName(), "Can't drop databases", e);
            throw new RuntimeException(e);
        }
    }

    /*
    * If we get hold of a database that has a higher version than the database has been compiled with.
    * */
    @Override
    public void onDowngrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        try {
            Log.i(VideoDatabaseHelper.class.getName(), "onDowngrade");
            // Uses the helper's own connectionSource because this callback is not given one.
            TableUtils.dropTable(connectionSource, StoredVideo.class, true);
            TableUtils.dropTable(connectionSource, StoredProgramObject.class, true);
            onCreate(sqLiteDatabase, connectionSource);
        } catch (SQLException e) {
            Log.e(VideoDatabaseHelper.class.getName(), "Can't drop databases", e);
            throw new RuntimeException(e);
        }
    }

    public Dao<StoredVideo, String> getVideoDao() throws SQLException{
        if (videoDao == null) {
            videoDao = getDao(StoredVideo.class);
        }
        return videoDao;
    }

    /**
     * Same table as getVideoDao, but SQLException is wrapped in a runtime exception, so callers
     * need no try block.
     */
    public RuntimeExceptionDao<StoredVideo, String> getVideoRuntimeDao() {
        if (videoRuntimeDao == null) {
            videoRuntimeDao = getRuntimeExceptionDao(StoredVideo.class);
        }
        return videoRuntimeDao;
    }

    public RuntimeExceptionDao<StoredProgramObject, String> getProgramObjectDao() {
        if (programObjectDao == null) {
            programObjectDao = getRuntimeExceptionDao(StoredProgramObject.class);
        }
        return programObjectDao;
    }

    @Override
    public void close() {
        super.close();
        // Cleared so that DAOs bound to the closed connection are not reused if the helper is
        // opened again.
        videoDao = null;
        videoRuntimeDao = null;
        programObjectDao = null;
    }
}
