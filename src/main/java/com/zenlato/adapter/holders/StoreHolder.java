/*
 * View holder for a store list row. The constructor looks up the row's image, progress bars,
 * favorite, shared and VIP icons, text fields and tap areas once by id, so binding code reaches
 * them through public fields without repeated lookups. It also keeps the category name passed in
 * and the row view's context for that binding code.
 */
package com.zenlato.adapter.holders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlato.R;

public class StoreHolder extends RecyclerView.ViewHolder
{

    public ProgressBar progressBar,pFavorite;
    public ImageView image,iconFavorite, vip,iconShared;
    public RelativeLayout layoutLikes,layoutFavorite,layoutShared;
    public TextView description,update,likes;
    public String categoryName;
    public Context context;


    public StoreHolder(View iView, String categoryName)
    {
        super(iView);

        image = iView.findViewById(R.id.imgItem);
        iconFavorite = iView.findViewById(R.id.iconFavorite);
        iconShared = iView.findViewById(R.id.iconShared);
        progressBar = iView.findViewById(R.id.progress);
        description = iView.findViewById(R.id.description);
        vip = iView.findViewById(R.id.vip);
        update = iView.findViewById(R.id.update);
        likes = iView.findViewById(R.id.txtLikes);
        pFavorite = iView.findViewById(R.id.progressFavorite);
        this.categoryName = categoryName;

        // Taken from the row view itself, so it is the context that view was created with.
        this.context = iView.getContext() ;
        layoutFavorite = iView.findViewById(R.id.layout_Favorite);
        layoutShared = iView.findViewById(R.id.layout_Shared);
        layoutLikes = iView.findViewById(R.id.layout_likes);
    }
}
