/*
 * Smaller view holder for a store row without the VIP, favorite and share controls. It caches the
 * image, progress bar, description, distance and likes views and the outer store_item frame by id,
 * together with the given category name and the row's context.
 */
package com.zenlato.adapter.holders;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenlato.R;

public class StoreNoVipHolder extends RecyclerView.ViewHolder{

    public ProgressBar progressBar;
    public  ImageView image;
    public TextView description,distance,likes;
    public String categoryName;
    public Context context;
    public FrameLayout frameItem;


    public StoreNoVipHolder(View iView,String categoryName) {
        super(iView);

        image = iView.findViewById(R.id.imgItem);
        progressBar = iView.findViewById(R.id.progress);
        description = iView.findViewById(R.id.description);
        distance = iView.findViewById(R.id.distance);
        likes = iView.findViewById(R.id.txtLikes);

        frameItem = iView.findViewById(R.id.store_item);
        this.categoryName = categoryName;
        this.context = iView.getContext() ;
    }
}
