/*
 * Holds the URIs, MIME types and column names shared by the content provider, the SQLite helper
 * and the DAOs. Each table has a nested class whose CONTENT_URI is the base authority plus one
 * path segment, and whose buildUri appends a row id. The column interfaces supply the names used
 * in the CREATE TABLE statements as well as in selections, so renaming one changes both.
 */
package com.zenlato.provider;

import android.net.Uri;

public class ZenlatoContract {

    /**
     * The authority here must match the provider's matcher and the applyBatch calls.
     */
    private static final Uri BASE_CONTENT_URI = Uri.parse("content://com.zenlato.provider");

    private static final String BASE_CONTENT_TYPE = "vnd.android.cursor.dir/vnd.zenlato.";

    private static final String BASE_CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.zenlato.";

    public static final String PATH_INSERT = "insert";
    public static final String PATH_DELETE = "delete";

    public static final String PATH_FAVORITE    = "favorites";
    public static final String PATH_LIKES = "likes";
    public static final String PATH_NOTIFICATIONS = "notifications";

    public interface NotificationColumns {

        /**
         * These strings are the real column names; a database created with other names keeps them,
         * since onUpgrade makes no changes.
         */
        String ID_NOTIFICATION  = "id_nofication";
        String MESSAGE          = "message";
        String TYPE             = "type";
        String DT_NOTIFICATION  = "dt_nofication";
        String IMAGE            = "image";
        String STATUS           = "status_notification";
        String TITLE            = "title";
    }

    public interface LikesColumns {

        String ID_STORE = "store";
        String ID_USER = "user";
    }

    public interface FavoriteColumns {
        /**
         * Same column names as the likes table, but stored in a different table.
         */
        String ID_STORE = "store";
        String ID_USER = "user";
    }


    public static class Likes implements LikesColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_LIKES).build();

        /**
         * Ends in the table name, giving vnd.android.cursor.dir/vnd.zenlato.tb_likes.
         */
        public static final String CONTENT_TYPE =  BASE_CONTENT_TYPE + ZenlatoSqliteOpenHelper.Tables.LIKES;

        public static Uri buildUri(String id){
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }
    }

    public static class Notifications implements NotificationColumns{

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_NOTIFICATIONS).build();

        /**
         * Yields vnd.android.cursor.dir/vnd.zenlato.notifications.
         */
        public static final String CONTENT_TYPE = BASE_CONTENT_TYPE + PATH_NOTIFICATIONS;

        /**
         * The column is TEXT, so it is cast to sort by number. With DESC, "10" comes before "9".
         */
        public static final String SORT_N_DESC = "CAST(" + ID_NOTIFICATION + " AS INTEGER) DESC";

        public static Uri buildNotificationUri(String id) {
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }
    }

    public static class Favorite implements FavoriteColumns{

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FAVORITE).build();

        /**
         * Yields vnd.android.cursor.dir/vnd.zenlato.sfavorite.
         */
        public static final String CONTENT_TYPE = BASE_CONTENT_TYPE + "sfavorite";

        public static Uri buildUri(String id){
            return CONTENT_URI.buildUpon().appendPath(id).build();
        }
    }
}
