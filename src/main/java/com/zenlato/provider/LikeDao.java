/*
 * Checks and inserts like rows, each a store id and a user id, through the content provider at
 * ZenlatoContract.Likes.CONTENT_URI. Ids are stored and matched exactly as given, without
 * trimming. Both insert methods are static synchronized, so concurrent inserts from different
 * threads run one at a time on the class lock; hasLike takes no lock.
 */
package com.zenlato.provider;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.zenlato.service.model.Likes;

import java.util.ArrayList;
import java.util.List;

public class LikeDao {

    private static final String TAG = "LikeDao";

    public static boolean hasLike(Context context, Likes likes){

        boolean hasLike     = false;
        int     count       = 0;

        // likes itself must not be null; when its user or store is missing the method returns
        // false without a query.
        if (likes.getUser() != null && likes.getStore() != null) {
            Cursor cursor = context.getContentResolver().query(ZenlatoContract.Likes.CONTENT_URI,
                    new String[]{BaseColumns._ID},
                    ZenlatoContract.LikesColumns.ID_STORE + "=? AND " + ZenlatoContract.LikesColumns.ID_USER + "=? ",
                    new String[]{likes.getStore(), likes.getUser()}, null);
            assert cursor != null;

            // As in FavoriteDao, any number of matching rows yields true.
            if (cursor.moveToNext()){
                count = cursor.getCount();
            }
            cursor.close();
            hasLike = count > 0;
        }
    return hasLike;
    }

    public static synchronized void insertLikes(Context context, Likes like){
        ContentValues contentValues = prepareContentvalues(like);
        context.getContentResolver().insert(ZenlatoContract.Likes.CONTENT_URI, contentValues);
    }

    /**
     * The batch uses the provider authority directly; a failure is logged with its message and not
     * rethrown.
     */
    public static synchronized void insertLikes(Context context, List<Likes> likes){
        ArrayList<ContentProviderOperation> batchOperations = new ArrayList<>();
        for (Likes like: likes) {
            ContentValues values = prepareContentvalues(like);
            ContentProviderOperation operation =
                    ContentProviderOperation.newInsert(ZenlatoContract.Likes.CONTENT_URI).withValues(values).build();
            batchOperations.add(operation);
        }
        try {
            context.getContentResolver().applyBatch("com.zenlato.provider", batchOperations);
        } catch (RemoteException | OperationApplicationException e) {
            Log.e(TAG, "Could not apply batch operation " + e.getMessage() );
        }
    }

    private static ContentValues prepareContentvalues(Likes likes){
        ContentValues values = new ContentValues();
        // Missing or empty ids leave the column out, so it is stored as NULL.
        if (!TextUtils.isEmpty(likes.getStore())){
            values.put(ZenlatoContract.LikesColumns.ID_STORE, likes.getStore());
        }
        if(!TextUtils.isEmpty(likes.getUser())){
            values.put(ZenlatoContract.LikesColumns.ID_USER, likes.getUser());
        }
        return values;
    }
}
