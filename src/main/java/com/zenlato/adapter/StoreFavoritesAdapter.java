/*
 * Shows favorite stores as rows with the store's name and image, read from each FavoriteStore's
 * store object. Row clicks are forwarded with the adapter position to an OnItemClickListener that
 * can be set at any time, since each holder reads the adapter's field only when clicked.
 */
package com.zenlato.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlato.R;
import com.zenlato.listener.OnItemClickListener;
import com.zenlato.service.model.FavoriteStore;
import com.zenlato.util.Utils;

import java.util.List;

public class StoreFavoritesAdapter extends RecyclerView.Adapter<StoreFavoritesAdapter.StoreHolder> {

    /**
     * The list reference is fixed at construction, and this adapter has no method to replace it.
     */
    private final List<FavoriteStore> mList;
    private final Context context;
    private OnItemClickListener onItemClickListener;

    public StoreFavoritesAdapter(Context context, List<FavoriteStore> stores) {
        this.mList = stores;
        this.context = context;
    }

    @Override
    public StoreHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_favorite_store, parent, false);
        return new StoreHolder(view);
    }

    @Override
    public void onBindViewHolder(StoreHolder holder, int position) {
        // The image falls back to the no_image drawable through Utils.loadImageOrNoPhoto.
        FavoriteStore fav = mList.get(position);
        holder.name.setText(fav.getStoreObject().getName());
        Utils.loadImageOrNoPhoto(context, holder.storeImage, fav.getStoreObject().getImage(), R.drawable.no_image);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public class StoreHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView storeImage;
        public TextView name;

        public StoreHolder(View itemView) {
            super(itemView);
            storeImage = itemView.findViewById(R.id.item_img);
            name = itemView.findViewById(R.id.description);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, getAdapterPosition());
            }

        }
    }

}
