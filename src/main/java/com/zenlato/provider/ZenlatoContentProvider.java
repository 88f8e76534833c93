/*
 * Routes content URIs to three SQLite tables through a single open helper. buildUriMatcher, run
 * from onCreate, maps each table path to a code, and query, insert, delete and update choose the
 * table from that code. Selections and their arguments go to SQLite unchanged. A write that
 * changes at least one row notifies observers of the URI that was used, and query registers its
 * cursor on that same URI, so cursors opened on a table URI learn of changes made through it.
 */
package com.zenlato.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Exposes three tables under the authority com.zenlato.provider. Each URI stands for a whole table,
 * and the caller's selection picks the rows.
 */
public class ZenlatoContentProvider extends ContentProvider {

    /**
     * Distinct codes returned by the matcher for each table path; their values matter only inside
     * this class.
     */
    private static final int NOTIFICATION     = 100;
    private static final int LIKES            = 200;
    private static final int FAVORITE         = 300;

    private ZenlatoSqliteOpenHelper mDbHelper;

    /**
     * Static, but rebuilt on every onCreate.
     */
    private static UriMatcher sUriMatcher;

    @Override
    public boolean onCreate() {
        mDbHelper = new ZenlatoSqliteOpenHelper(getContext());
        sUriMatcher = buildUriMatcher();
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cursor;
        int match = sUriMatcher.match(uri);
        SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
        switch (match){
            case LIKES:
                qBuilder.setTables(ZenlatoSqliteOpenHelper.Tables.LIKES);
                break;
            case NOTIFICATION:
                qBuilder.setTables(ZenlatoSqliteOpenHelper.Tables.NOTIFICATIONS);
                break;
            case FAVORITE:
                qBuilder.setTables(ZenlatoSqliteOpenHelper.Tables.FAVORITES);
                break;
        }
         // No grouping or having clause is applied.
         cursor = qBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // Unlike the other methods, an unknown URI here throws instead of falling through.
        switch (sUriMatcher.match(uri)) {
            case LIKES:
                return ZenlatoContract.Likes.CONTENT_TYPE;
            case NOTIFICATION:
                return ZenlatoContract.Notifications.CONTENT_TYPE;
            case FAVORITE:
                return ZenlatoContract.Favorite.CONTENT_TYPE;
            default:
                throw new UnsupportedOperationException("Uri não suportada: " + uri);
        }
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        int match = sUriMatcher.match(uri);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // _id stays 0 for an unmatched URI, and db.insert returns -1 on failure; neither triggers
        // a notification.
        long _id = 0;
        Uri returnUri = null;
        switch (match) {
            case NOTIFICATION:
                _id = db.insert(ZenlatoSqliteOpenHelper.Tables.NOTIFICATIONS, null, values);
                // The returned URI is built even when the insert failed, giving for example
                // .../notifications/-1.
                returnUri = ZenlatoContract.Notifications.buildNotificationUri(String.valueOf(_id));
                break;
            case LIKES:
               _id = db.insert(ZenlatoSqliteOpenHelper.Tables.LIKES, null, values);
                returnUri = ZenlatoContract.Likes.buildUri(String.valueOf(_id));
                break;
            case FAVORITE:
                _id = db.insert(ZenlatoSqliteOpenHelper.Tables.FAVORITES, null, values);
                returnUri = ZenlatoContract.Favorite.buildUri(String.valueOf(_id));
                break;
        }
        if (_id > 0) {
            // Observers are notified on the table URI passed in, not on the new row's URI.
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return returnUri;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        int match = sUriMatcher.match(uri);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // An unmatched URI deletes nothing and returns 0.
        int qtdReg = 0;
        ContentResolver contentResolver = getContext().getContentResolver();
        switch (match) {
            case NOTIFICATION:
                // A null selection deletes every row of the table.
                qtdReg = db.delete(ZenlatoSqliteOpenHelper.Tables.NOTIFICATIONS, selection, selectionArgs);
                break;
            case LIKES:
                qtdReg = db.delete(ZenlatoSqliteOpenHelper.Tables.LIKES, selection, selectionArgs);
                break;
            case FAVORITE:
                qtdReg = db.delete(ZenlatoSqliteOpenHelper.Tables.FAVORITES, selection, selectionArgs);
                break;
        }
        if (qtdReg > 0) {
            contentResolver.notifyChange(uri, null);
        }
        return qtdReg;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] strings) {
        int match = sUriMatcher.match(uri);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        String table = null;
        switch (match) {
            case NOTIFICATION:
                table = ZenlatoSqliteOpenHelper.Tables.NOTIFICATIONS;
                break;
            case LIKES:
                table = ZenlatoSqliteOpenHelper.Tables.LIKES;
                break;
            case FAVORITE:
                table = ZenlatoSqliteOpenHelper.Tables.FAVORITES;
                break;
        }
        // Returns the number of changed rows and notifies observers only when it is above 0.
        int qtd = db.update(table, values, selection, strings);
        if (qtd > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return qtd;
    }

    private UriMatcher buildUriMatcher() {
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Must equal the authority in ZenlatoContract.BASE_CONTENT_URI and in the DAOs' applyBatch
        // calls.
        final String authority = "com.zenlato.provider";
        // Paths are registered without a "/#" segment, so URIs carrying a row id do not match.
        matcher.addURI(authority, ZenlatoContract.PATH_NOTIFICATIONS, NOTIFICATION);
        matcher.addURI(authority, ZenlatoContract.PATH_LIKES, LIKES);
        matcher.addURI(authority, ZenlatoContract.PATH_FAVORITE, FAVORITE);
        return matcher;
    }
}
