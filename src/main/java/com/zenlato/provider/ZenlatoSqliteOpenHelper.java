/*
 * Opens zenlato.db at schema version 1. SQLiteOpenHelper calls onCreate the first time the file is
 * created, and it runs the three CREATE TABLE statements built from the contract's column names.
 * Each table has an INTEGER PRIMARY KEY _id, which SQLite assigns on insert when none is given,
 * plus TEXT columns. No unique constraint exists, so repeated store and user pairs are allowed.
 */
package com.zenlato.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

/**
 * Creates zenlato.db with the likes, notifications and favorites tables.
 */
public class ZenlatoSqliteOpenHelper extends SQLiteOpenHelper{

    private static final String DATABASE_NAME = "zenlato.db";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which here leaves the existing tables
     * unchanged.
     */
    private static final int DATABASE_VERSION = 1;


    private static final String SQL_CREATE_TABLE_LIKES =
            "CREATE TABLE IF NOT EXISTS " + Tables.LIKES + " (" +
                    BaseColumns._ID                                 +   " INTEGER PRIMARY KEY," +
                    ZenlatoContract.LikesColumns.ID_STORE            +   " TEXT, "                +
                    ZenlatoContract.LikesColumns.ID_USER             +   " TEXT);";

    /**
     * id_nofication is TEXT, which is why the contract's notification sort order casts it to
     * INTEGER.
     */
    private static final String SQL_CREATE_TABLE_NOTIFICATIONS =
            "CREATE TABLE IF NOT EXISTS " + Tables.NOTIFICATIONS + " (" +
                    BaseColumns._ID                                         +   " INTEGER PRIMARY KEY,"   +
                    ZenlatoContract.NotificationColumns.MESSAGE              +   " TEXT, "                +
                    ZenlatoContract.NotificationColumns.DT_NOTIFICATION      +   " TEXT, "                +
                    ZenlatoContract.NotificationColumns.ID_NOTIFICATION      +   " TEXT, "                +
                    ZenlatoContract.NotificationColumns.IMAGE                +   " TEXT, "                +
                    ZenlatoContract.NotificationColumns.TITLE                +   " TEXT, "                +
                    ZenlatoContract.NotificationColumns.TYPE                 +   " TEXT, "                +
                    ZenlatoContract.NotificationColumns.STATUS               +   " TEXT );";

    private static final String SQL_CREATE_TABLE_FAVORITES =
            "CREATE TABLE IF NOT EXISTS " + Tables.FAVORITES + " (" +
                    BaseColumns._ID                                     +   " INTEGER PRIMARY KEY,"   +
                    ZenlatoContract.FavoriteColumns.ID_STORE             +   " TEXT, "                 +
                    ZenlatoContract.FavoriteColumns.ID_USER              +   " TEXT);";


    public ZenlatoSqliteOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets these statements run against a file that already has the tables
        // without failing.
        db.execSQL(SQL_CREATE_TABLE_LIKES);
        db.execSQL(SQL_CREATE_TABLE_NOTIFICATIONS);
        db.execSQL(SQL_CREATE_TABLE_FAVORITES);
        inserts();
    }

    private void inserts() {

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {}

    /**
     * Table names used by the provider; LIKES also ends the likes MIME type, so renaming it
     * changes that type.
     */
    public interface Tables{
        String LIKES = "tb_likes";
        String NOTIFICATIONS = "tb_notifications";
        String FAVORITES = "tb_favorites";
    }
}
