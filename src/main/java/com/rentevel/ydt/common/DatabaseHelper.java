/*
 * Keeps one ORMLite helper over the SQLite file ydt.db, holding the tables for users, games and
 * the links between them. init must run before getInstance, which returns null until then. It
 * keeps only the application context, so the helper holds no activity. On first open onCreate
 * builds all three tables, and a failure there surfaces as a RuntimeException.
 */
package com.rentevel.ydt.common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.rentevel.ydt.logic.data.GameDataItem;
import com.rentevel.ydt.logic.data.UserDataItem;
import com.rentevel.ydt.logic.data.UserGameConnection;

import java.sql.SQLException;

/**
 * The app's ORMLite database of friends, games and their links; made once by the application.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "ydt.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Null until init runs; each later init replaces it with a new helper.
     */
    private static DatabaseHelper gInstance;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static void init(Context context) {
        gInstance = new DatabaseHelper(context.getApplicationContext());
    }

    public static DatabaseHelper getInstance() {
        return gInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, UserDataItem.class);
            TableUtils.createTable(connectionSource, GameDataItem.class);
            TableUtils.createTable(connectionSource, UserGameConnection.class);
        } catch (SQLException e) {
            // An exception thrown here lets table creation fail loudly rather than leave a
            // database without its tables.
            throw new RuntimeException(e);
        }
    }

    /**
     * Left empty; with DATABASE_VERSION at 1 there is no older schema to move from.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
            int newVersion) {
    }
}
