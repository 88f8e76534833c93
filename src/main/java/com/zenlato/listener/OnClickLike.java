/*
 * Click handler for a store's like counter. It sends unauthenticated users to the login screen;
 * otherwise it records at most one like per user and store. A like already held in LikeDao is
 * skipped with no request. Otherwise the likes API is called, and on a successful body the like is
 * stored locally, the Store count and label go up by one, an UpdateItemLikeList event is posted
 * and the likes area stops taking clicks. A spinner replaces the icon while this runs.
 */
package com.zenlato.listener;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenlato.R;
import com.zenlato.application.ZenlatoApplication;
import com.zenlato.event.UpdateItemLikeList;
import com.zenlato.login.LoggedAccount;
import com.zenlato.provider.LikeDao;
import com.zenlato.service.ApiService;
import com.zenlato.service.model.Likes;
import com.zenlato.service.model.ReturnResult;
import com.zenlato.service.model.Store;
import com.zenlato.ui.login.LoginActivity;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OnClickLike implements View.OnClickListener {

    private static final String TAG = "OnClickLike";

    Store store;
    TextView tLikes;
    String textLikes = "";
    ProgressBar pLike;
    ImageView icon;
    View layoutLikes;

    /**
     * Index sent with the like event; it stays -1 when the two-argument constructor is used.
     */
    Integer index = -1;

    public OnClickLike(View v, Store store) {
        this.store = store;
        this.layoutLikes = v.findViewById(R.id.layout_likes);
        this.tLikes = v.findViewById(R.id.txtLikes);
        this.pLike = v.findViewById(R.id.progressLike);
        this.textLikes = v.getContext().getString(R.string.likes);
        this.icon = v.findViewById(R.id.iconPeople);
    }

    public OnClickLike(View v, Store store,int index) {
        this.store = store;
        this.layoutLikes = v.findViewById(R.id.layout_likes);
        this.tLikes = v.findViewById(R.id.txtLikes);
        this.pLike = v.findViewById(R.id.progressLike);
        this.textLikes = v.getContext().getString(R.string.likes);
        this.icon = v.findViewById(R.id.iconPeople);
        this.index = index;
    }

    @Override
    public void onClick(View v) {
        String idUser = LoggedAccount.getInstance().getIdUserAuthenticated();


        if (idUser == null) {
            Intent intentLogin = new Intent(v.getContext(), LoginActivity.class);
            v.getContext().startActivity(intentLogin);
        } else {
            Likes likes = new Likes(idUser, store.getId());
            // Passes the application context rather than the view's for the LikeDao calls in
            // countLikes and its callback.
            countLikes(likes,ZenlatoApplication.getInstance());
        }
    }

    private void countLikes(final Likes likes,final Context context){

        viewProgress(true);
        // This local check runs on the calling thread before any request, so a repeated like costs
        // no network call.
        boolean hasLike = LikeDao.hasLike(context, likes);
        if(hasLike){
            viewProgress(false);
            return;
        }

        Call<ReturnResult> call = ApiService.build().likes(likes);
        call.enqueue(new Callback<ReturnResult>() {
            @Override
            public void onResponse(Call<ReturnResult> call, Response<ReturnResult> response) {

                // Requires both HTTP success and the body's own success flag; if either fails, the
                // count and label stay unchanged. For example, 4 likes become 5 and the label
                // reads "5" followed by the likes string.
                if (response.isSuccessful() && response.body().isSuccess()) {
                    LikeDao.insertLikes(context, likes);
                    store.setLikes(store.getLikes() + 1);
                    tLikes.setText(store.getLikes() + " " + textLikes);
                    EventBus.getDefault().post(new UpdateItemLikeList(store.getLikes(),index));
                    // Stops further clicks on this likes area once a like has been counted.
                    layoutLikes.setClickable(false);
                }
                viewProgress(false);
            }

            @Override
            public void onFailure(Call<ReturnResult> call, Throwable t) {
                viewProgress(false);
                Log.e(TAG,t.getMessage());
            }
        });
    }

    private void viewProgress(boolean showProgress) {
        if (showProgress) {
            pLike.setVisibility(View.VISIBLE);
            icon.setVisibility(View.GONE);
        } else {
            pLike.setVisibility(View.GONE);
            icon.setVisibility(View.VISIBLE);
        }
    }
}
