/*
 * Click handler for a store's favorite heart; constructing it already draws the heart from
 * LoggedAccount's favorites. A click opens the login screen when no user is authenticated.
 * Otherwise it shows a spinner and calls the favorite or desfavorite API depending on the current
 * state. On success it updates LoggedAccount, the Store and the icon, and posts list and
 * favorites-tab refresh events over EventBus. On refusal or failure it only restores the unchanged
 * icon.
 */
package com.zenlato.listener;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zenlato.R;
import com.zenlato.event.UpdateItemList;
import com.zenlato.event.UpdateTabFavoritesEvent;
import com.zenlato.login.LoggedAccount;
import com.zenlato.service.ApiService;
import com.zenlato.service.model.Favorite;
import com.zenlato.service.model.ReturnResult;
import com.zenlato.service.model.Store;
import com.zenlato.ui.login.LoginActivity;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OnClickFavorite implements View.OnClickListener {

    private static final String TAG = "OnClickFavorite";

    Store mStore;
    Context mContext;
    ImageView iconFavorite;
    ProgressBar pFavorite;
    /**
     * Row position sent in the UpdateItemList event; it stays null when the two-argument
     * constructor is used.
     */
    Integer index = null;

    public OnClickFavorite(View v, Store store) {
        mStore = store;
        mContext = v.getContext();
        iconFavorite = v.findViewById(R.id.iconFavorite);
        pFavorite = v.findViewById(R.id.progressFavorite);
        setupViewFavorite(false, mStore.getId());
    }

    public OnClickFavorite(View v, Store store,Integer index) {
        mStore = store;
        mContext = v.getContext();
        iconFavorite = v.findViewById(R.id.iconFavorite);
        pFavorite = v.findViewById(R.id.progressFavorite);
        this.index = index;
        setupViewFavorite(false, mStore.getId());
    }

    @Override
    public void onClick(View v) {
        String idUser = LoggedAccount.getInstance().getIdUserAuthenticated();

        if (idUser == null) {
            Intent intentLogin = new Intent(v.getContext(), LoginActivity.class);
            v.getContext().startActivity(intentLogin);
        } else {
            addOrRemoveFavorite(new Favorite(idUser, mStore.getId()));
        }
    }

    private void addOrRemoveFavorite(final Favorite favorite) {

        // The state read here, before the request, decides both the endpoint and the result: a
        // store that is a favorite now gets desfavorite and becomes not favorite after success.
        final boolean isFavorite = setupViewFavorite(true, favorite.getStore());

        Call<ReturnResult> call;

        if (isFavorite) {
            call = ApiService.build().desfavorite(favorite);
        } else {
            call = ApiService.build().favorite(favorite);
        }

        call.enqueue(new Callback<ReturnResult>() {
            @Override
            public void onResponse(Call<ReturnResult> call, Response<ReturnResult> response) {
                if (!response.isSuccessful()) {
                    // The API refused: nothing changed, so restore the unchanged icon
                    setupViewFavorite(false, favorite.getStore());
                    return;
                }
                // Toggles the cached favorites first, so the later setupViewFavorite call reads
                // the new state and draws the matching heart.
                LoggedAccount.getInstance().addOrRemoveFavorite(!isFavorite, favorite.getStore());

                try{
                    Log.i(TAG, " INDEX " + index);
                    // When index is null, unboxing it for the int constructor of UpdateItemList
                    // throws NullPointerException. This catch logs that instead of letting it
                    // leave the callback, so the later steps still run.
                    EventBus.getDefault().post(new UpdateItemList(index));
                }catch (Exception e){
                    Log.e(TAG,"Error EventBus.getDefault().post(new UpdateItemList(index))");
                }

                try{
                    EventBus.getDefault().post(new UpdateTabFavoritesEvent());
                }catch (Exception e){
                    Log.e(TAG," EventBus.getDefault().post(new UpdateTabFavoritesEvent())");
                }

                // Mirrors the toggled state onto the Store object this listener holds.
                mStore.setFavorite(isFavorite ? false : true);
                setupViewFavorite(false, favorite.getStore());
            }

            @Override
            public void onFailure(Call<ReturnResult> call, Throwable t) {
                // hide the progress again and restore the unchanged icon
                setupViewFavorite(false, favorite.getStore());
                Log.e(TAG, t.getMessage());
            }
        });
    }

    /**
     * Swaps spinner and heart visibility, and either way reloads the heart image from
     * LoggedAccount's current favorites. It returns that state, so callers decide and draw from
     * the same source.
     */
    private boolean setupViewFavorite(boolean showProgress, String idStore) {
        if (showProgress) {
            pFavorite.setVisibility(View.VISIBLE);
            iconFavorite.setVisibility(View.GONE);
        } else {
            pFavorite.setVisibility(View.GONE);
            iconFavorite.setVisibility(View.VISIBLE);
        }
        boolean isFavorite = LoggedAccount.getInstance().containsFavorite(idStore);
        initIcon(isFavorite);

        return isFavorite;
    }

    private void initIcon(boolean isFavorite) {
        Picasso.with(this.mContext).load(isFavorite ? R.mipmap.ic_heart_red : R.mipmap.ic_heart_outline_grey)
                .into(iconFavorite);
    }
}
