/*
 * Maps Notification objects to and from rows at the notifications content URI, using only static
 * methods and no shared state. Every write goes through prepareContentvalues, which copies only
 * fields that carry a value, so absent fields are left to the provider on insert and keep their
 * stored values on update. insertNotification wraps one item and uses the batch path, listAll
 * reads every row into new Notification objects, and update rewrites a row only when its id is
 * already stored. markRead writes "1" into the status column, and count counts rows whose
 * status_notification is "0".
 */
package com.zenlato.provider;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.zenlato.service.model.Notification;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers that read and write the notifications table through the content resolver.
 */
public class NotificationDao {
    private static final String TAG = "LikeDao";

    /**
     * The single item goes into a one-element list, so it gets the same batch insert and the same
     * error handling as a list.
     */
    public static void insertNotification(Context context, Notification notficacao) {
        List<Notification> listNotficacao = new ArrayList<>();
        listNotficacao.add(notficacao);
        insertNotifications(context, listNotficacao);
    }

    /**
     * Builds one insert per notification and applies them all in a single applyBatch call. An
     * empty list gives an empty batch. A RemoteException or OperationApplicationException is only
     * logged and not rethrown, so the caller gets no sign that the insert failed.
     */
    public static void insertNotifications(Context context, List<Notification> listNotficacao){
        ArrayList<ContentProviderOperation> batchOperations = new ArrayList<>();
        for (Notification notficacaoPush : listNotficacao) {

            // Null or empty fields are left out of the row here, and for type only null is left
            // out.
            ContentValues values = prepareContentvalues(notficacaoPush);
            ContentProviderOperation insertOperation = ContentProviderOperation.newInsert(ZenlatoContract.Notifications.CONTENT_URI)
                    .withValues(values)
                    .build();
            batchOperations.add(insertOperation);
        }
        try {
            // applyBatch takes an authority string, and it must be the one that serves
            // Notifications.CONTENT_URI for these inserts to reach the notifications table.
            context.getContentResolver().applyBatch("com.zenlato.provider", batchOperations);
        } catch (RemoteException | OperationApplicationException e) {
            Log.e(TAG, "Could not apply batch operation");
        }


    }
    /**
     * Returns rows newest first, ordered by id_nofication descending as a number. A null context
     * gives an empty list instead of querying.
     */
    public static List<Notification> listAll(Context context) {
        List<Notification> notifications;
        if(context==null) {
            notifications = new ArrayList<>();
        }else {
            // A null projection returns every column, so each column read below is present in the
            // cursor.
            Cursor cursor = context.getContentResolver().query(ZenlatoContract.Notifications.CONTENT_URI, null, null, null, ZenlatoContract.Notifications.SORT_N_DESC);
            notifications = new ArrayList<>();
            // The assert only runs when assertions are enabled. Otherwise a null cursor fails with
            // a NullPointerException at moveToNext.
            assert cursor != null;
            while (cursor.moveToNext()) {
                Notification nf = new Notification();
                // Columns are looked up by name on every row, and each value is read as a string
                // whatever type the column stores.
                nf.setDtNofication(cursor.getString(cursor.getColumnIndex(ZenlatoContract.NotificationColumns.DT_NOTIFICATION)));
                nf.setType(cursor.getString(cursor.getColumnIndex(ZenlatoContract.NotificationColumns.TYPE)));
                nf.setIdNofication(cursor.getString(cursor.getColumnIndex(ZenlatoContract.NotificationColumns.ID_NOTIFICATION)));
                nf.setImage(cursor.getString(cursor.getColumnIndex(ZenlatoContract.NotificationColumns.IMAGE)));
                nf.setMessage(cursor.getString(cursor.getColumnIndex(ZenlatoContract.NotificationColumns.MESSAGE)));
                nf.setTitle(cursor.getString(cursor.getColumnIndex(ZenlatoContract.NotificationColumns.TITLE)));
                nf.setStatus(cursor.getString(cursor.getColumnIndex(ZenlatoContract.NotificationColumns.STATUS)));
                notifications.add(nf);
            }
            // The cursor is closed once every row has been copied into a Notification, so the
            // returned list no longer depends on it.
            cursor.close();
        }
        return notifications;
    }
    /**
     * Unlike listAll, a null context throws here. The probe query makes this an update-only call:
     * when no row has the same id_nofication nothing is written, so a missing notification is
     * never inserted. Only the fields that prepareContentvalues keeps are written.
     */
    public static void update(Context context, Notification nf){
        final ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(ZenlatoContract.Notifications.CONTENT_URI,new String[]{ZenlatoContract.NotificationColumns.STATUS}, "id_nofication=?", new String[]{nf.getIdNofication()},null);
        assert cursor != null;
        if (cursor.moveToNext()) {
            ContentValues values = prepareContentvalues(nf);
            contentResolver.update(ZenlatoContract.Notifications.CONTENT_URI, values, "id_nofication=?", new String[]{nf.getIdNofication()});
        }
        cursor.close();
    }
    /**
     * No existence check is made: if no row matches the id, the update changes nothing and nothing
     * is reported.
     */
    public static void markRead(Context context,Notification notification) {
        ContentValues cv = new ContentValues();
        cv.put(ZenlatoContract.NotificationColumns.STATUS, "1");
        context.getContentResolver().update(ZenlatoContract.Notifications.CONTENT_URI, cv, "id_nofication =?", new String[]{notification.getIdNofication()});
    }
    /**
     * Example: three rows with status_notification "0" give a cursor of 3 rows, so moveToNext
     * succeeds and total becomes 3. With no matching rows, moveToNext fails and total stays 0.
     */
    public static int count(Context context) {
        Cursor cursor = context.getContentResolver().query(ZenlatoContract.Notifications.CONTENT_URI, new String[]{BaseColumns._ID}, "status_notification=?", new String[]{"0"},null);
        int total = 0;
        assert cursor != null;
        if (cursor.moveToNext()) {
            total = cursor.getCount();
        }
        cursor.close();
        return total;
    }
    /**
     * Type is checked with != null rather than isEmpty. So an empty type string is still written,
     * while an empty title, message, image, date, id or status is skipped. Example: title "" and
     * type "" store only type.
     */
    private static ContentValues prepareContentvalues(Notification notificacao) {
        ContentValues values = new ContentValues();
        if(!TextUtils.isEmpty(notificacao.getDtNofication())){
            values.put(ZenlatoContract.NotificationColumns.DT_NOTIFICATION, notificacao.getDtNofication());
        }
        if(!TextUtils.isEmpty(notificacao.getTitle())){
            values.put(ZenlatoContract.NotificationColumns.TITLE, notificacao.getTitle());
        }
        if(notificacao.getType()!=null){
            values.put(ZenlatoContract.NotificationColumns.TYPE, notificacao.getType());
        }
        if(!TextUtils.isEmpty(notificacao.getMessage())){
            values.put(ZenlatoContract.NotificationColumns.MESSAGE, notificacao.getMessage());
        }
        if(!TextUtils.isEmpty(notificacao.getImage())){
            values.put(ZenlatoContract.NotificationColumns.IMAGE, notificacao.getImage());
        }
        if(!TextUtils.isEmpty(notificacao.getIdNofication())){
            values.put(ZenlatoContract.NotificationColumns.ID_NOTIFICATION, notificacao.getIdNofication());
        }
        if(!TextUtils.isEmpty(notificacao.getStatus())){
            values.put(ZenlatoContract.NotificationColumns.STATUS, notificacao.getStatus());
        }
        return values;
    }
}
