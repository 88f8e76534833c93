/*
 * Reads and writes favorite rows, each a user id and a store id, through the content provider at
 * ZenlatoContract.Favorite.CONTENT_URI. The inserts, hasFavorite, delete and listAll trim ids
 * before storing or comparing them. hasFavorite, delete and listAll filter by user and, where
 * given, store, while deleteAll removes all of one user's rows. setupFavorite replaces a user's
 * local favorites with the distinct stores from the user's list. Inserts never check for an
 * existing row.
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

import com.zenlato.service.model.Favorite;
import com.zenlato.service.model.FavoriteStore;
import com.zenlato.service.model.User;
import com.zenlato.util.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FavoriteDao {

    private static final String TAG = "FavoriteDao";

    public static boolean hasFavorite(Context context, Favorite favorite){

        boolean hasLike     = false;
        int     count       = 0;

        // A null favorite, or one missing its user or store, gives false without running a query.
        if (favorite != null && favorite.getUser() != null && favorite.getStore() != null) {
            Cursor cursor = context.getContentResolver().query(ZenlatoContract.Favorite.CONTENT_URI,
                    new String[]{BaseColumns._ID},
                    ZenlatoContract.FavoriteColumns.ID_STORE + "=? AND " + ZenlatoContract.FavoriteColumns.ID_USER + "=? ",
                    new String[]{favorite.getStore().trim(), favorite.getUser().trim()}, null);
            assert cursor != null;

            // getCount is read only after a first row exists; one match or several both give true.
            if (cursor.moveToNext()){
                count = cursor.getCount();
            }
            cursor.close();
            hasLike = count > 0;
        }
    return hasLike;
    }

    public static void insertFavorite(Context context, Favorite favorite){
        Log.d(TAG, "INSERT " + favorite.toString());
        // Empty or null ids are left out of the values, so the row is stored with NULL in that
        // column.
        ContentValues contentValues = prepareContentvalues(favorite);
        context.getContentResolver().insert(ZenlatoContract.Favorite.CONTENT_URI, contentValues);
    }

    public static void insertFavorite(Context context, List<Favorite> favorites){
        ArrayList<ContentProviderOperation> batchOperations = new ArrayList<>();
        for (Favorite favorite: favorites) {
            ContentValues values = prepareContentvalues(favorite);
            ContentProviderOperation operation =
                    ContentProviderOperation.newInsert(ZenlatoContract.Favorite.CONTENT_URI).withValues(values).build();
            batchOperations.add(operation);
        }
        try {
            // The authority must match the provider's; a failure is only logged and the caller is
            // not told.
            context.getContentResolver().applyBatch("com.zenlato.provider", batchOperations);
        } catch (RemoteException | OperationApplicationException e) {
            Log.e(TAG, "Could not apply batch operation");
        }
    }

    private static ContentValues prepareContentvalues(Favorite favorite){
        ContentValues values = new ContentValues();
        // TextUtils.isEmpty covers both null and "", while an id of only spaces passes this check
        // and is stored as "" after trimming.
        if (!TextUtils.isEmpty(favorite.getStore())){
            values.put(ZenlatoContract.FavoriteColumns.ID_STORE, favorite.getStore().trim());
        }
        if(!TextUtils.isEmpty(favorite.getUser())){
            values.put(ZenlatoContract.FavoriteColumns.ID_USER, favorite.getUser().trim());
        }
        return values;
    }

    public static void deleteAll(Context context, String idUser) {
        // The id is used as given, without trimming, and only rows whose user column equals it are
        // removed.
        context.getContentResolver().delete(ZenlatoContract.Favorite.CONTENT_URI, ZenlatoContract.FavoriteColumns.ID_USER + " = ? ", new String[]{idUser});
    }

    public static void delete(Context context, Favorite favorite) {
        context.getContentResolver().delete(
                ZenlatoContract.Favorite.CONTENT_URI,
                ZenlatoContract.FavoriteColumns.ID_STORE + "=? AND " + ZenlatoContract.FavoriteColumns.ID_USER + "=? ",
                new String[]{ favorite.getStore().trim(), favorite.getUser().trim() });
    }

    /**
     * Never returns null. When context or user is missing, the result is an empty list. Only the
     * given user's rows are listed.
     */
    public static List<Favorite> listAll(Context context, String user) {
        List<Favorite> result;
        if (context != null && !TextUtils.isEmpty(user)) {
            // A null projection returns every column, which the getColumnIndex lookups below rely
            // on.
            final Cursor cursor = context.getContentResolver().query(ZenlatoContract.Favorite.CONTENT_URI, null,
                    ZenlatoContract.FavoriteColumns.ID_USER + "=?", new String[]{user.trim()}, null);
            result = new ArrayList<>();
            assert cursor != null;
            while (cursor.moveToNext()) {
                final String rUser = cursor.getString(cursor.getColumnIndex(ZenlatoContract.FavoriteColumns.ID_USER));
                final String rStore = cursor.getString(cursor.getColumnIndex(ZenlatoContract.FavoriteColumns.ID_STORE));
                final Favorite favorite = new Favorite(rUser, rStore);
                result.add(favorite);
            }
            cursor.close();
        } else {
            result = new ArrayList<>();
        }
        return result;
    }

    /**
     * Recupera os favoritos do DB atualiza favoritos
     *
     * @param user Usuário autenticado
     */
    public static void setupFavorite(Context context, User user) {

        // Recupera os favoritos já gravados e deleta para gravar atualizado
        // Caso o favorito tenha sido removido no banco mas do lado local não
        // conseguiriamos refletir esta mudança
        deleteAll(context, user.getId());

        // When the list is empty the user ends with no local favorites, because the deletion above
        // has already run.
        if (!Utils.isEmpty(user.getListFavorites())) {
            //Inicializa os favoritos com os vindos do banco remoto. Utilizando Set
            // para evitar duplicados
            final Set<String> result = new HashSet<>();
            // For stores "a", "b", "a" the set keeps "a" and "b", so two rows are inserted; the
            // HashSet does not keep the original order.
            for (FavoriteStore dto : user.getListFavorites()) {
                result.add(dto.getStore());
            }
            //Adiciona os que foram recuperados do banco
            for (String store : result) {
                Favorite favorite = new Favorite(user.getId() ,store);
                // Each store is a separate insert, so the provider notifies observers once per
                // row.
                FavoriteDao.insertFavorite(context, favorite);
            }
        }
    }
}
