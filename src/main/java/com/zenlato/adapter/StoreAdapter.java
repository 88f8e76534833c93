/*
 * Lists stores in two layouts: a larger card for partner stores and a compact row for the rest,
 * with image, distance, likes and actions for favorite, share and like. getItemViewType and
 * onBindViewHolder both decide by isPremiun, so the holder created for a position is the type that
 * the bind step casts to. The adapter registers itself with the default EventBus on construction
 * and updates a store's like count when an UpdateItemLikeList event arrives. Tapping a store opens
 * its detail screen with the store, this adapter's category name and the row position.
 */
package com.zenlato.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zenlato.R;
import com.zenlato.adapter.holders.StoreHolder;
import com.zenlato.adapter.holders.StoreNoVipHolder;
import com.zenlato.event.UpdateItemLikeList;
import com.zenlato.listener.OnClickFavorite;
import com.zenlato.listener.OnClickLike;
import com.zenlato.listener.OnClickShared;
import com.zenlato.service.model.Store;
import com.zenlato.ui.activity.BaseActivity;
import com.zenlato.ui.store.StoreDetailActivity;
import com.zenlato.util.Utils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class StoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes; each maps to one of the two layouts and one holder class below.
     */
    private final static int VIEW_TYPE_VIP = 1;
    private final static int VIEW_TYPE_NO_VIP = 2;

    private final static int ITEM_CARD_VIP = R.layout.item_card_store;
    private final static int ITEM_CARD_NO_VIP = R.layout.item_card_store_no_vip;

    /**
     * May be replaced by addList; update and isPremiun read it by position.
     */
    private List<Store> mItems;
    private LayoutInflater inflater;

    /**
     * Handed to each holder and stamped on a store before its detail screen opens.
     */
    private String categoryName;

    public StoreAdapter(Context context, List<Store> listStores, String categoryName) {
        this.categoryName = categoryName;
        mItems = listStores;
        inflater = LayoutInflater.from(context);
        // register to EventBus
        EventBus.getDefault().register(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layouts' root views are cast to RelativeLayout and FrameLayout, so each layout must
        // keep that root type; an unknown viewType returns null.
        RecyclerView.ViewHolder holder = null;

        switch (viewType) {
            case VIEW_TYPE_VIP:
                RelativeLayout lnLayout = (RelativeLayout) inflater.inflate(ITEM_CARD_VIP, parent, false);
                holder = new StoreHolder(lnLayout, categoryName);
                break;
            case VIEW_TYPE_NO_VIP:
                FrameLayout layout = (FrameLayout) inflater.inflate(ITEM_CARD_NO_VIP, parent, false);
                holder = new StoreNoVipHolder(layout, categoryName);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rvHolder, int position) {
        if (isPremiun(position)) {
            setupStoreVip((StoreHolder) rvHolder, position, mItems.get(position));
        } else {
            setupStoreNoVip((StoreNoVipHolder) rvHolder, position, mItems.get(position));
        }
    }

    /**
     * The description reads as the name, " a ", then the formatted distance; likes shows the count
     * followed by the likes string. Tags on the action views and on the row carry the position.
     */
    private void setupStoreVip(StoreHolder holder, int position, final Store store) {
        setupImage(holder.image, holder.progressBar, holder.context, store.getImage(), R.drawable.no_image);

        holder.description.setText(new StringBuilder().append(store.getName()).append(" a ").append(store.getDistanceFormated()).toString());
        holder.likes.setText(new StringBuilder().append(store.getLikes()).append(" ").append(holder.context.getString(R.string.likes)).toString());
        holder.update.setText(String.valueOf(store.getUpdate()));

        holder.layoutFavorite.setTag(position);
        // The favorite and like handlers get the row view and the store, while sharing gets only
        // the store.
        holder.layoutFavorite.setOnClickListener(new OnClickFavorite(holder.itemView, store));

        holder.layoutShared.setTag(position);
        holder.layoutShared.setOnClickListener(new OnClickShared(store));

        holder.layoutLikes.setTag(position);
        holder.layoutLikes.setOnClickListener(new OnClickLike(holder.itemView, store));

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startStoreDetail(view, store, position);
            }
        });

        holder.itemView.setTag(position);
    }

    /**
     * Compact rows show the name and the distance on separate lines, and a tap anywhere on the
     * frame opens the detail.
     */
    private void setupStoreNoVip(StoreNoVipHolder holder, int position, final Store store) {

        setupImage(holder.image, holder.progressBar, holder.context, store.getImage(), R.drawable.no_image_min);
        holder.description.setText(store.getName());
        holder.distance.setText(new StringBuilder().append(holder.context.getString(R.string.distance))
                .append(": ")
                .append(store.getDistanceFormated()).toString());
        holder.likes.setText(new StringBuilder().append(store.getLikes()).append(" ").append(holder.context.getString(R.string.likes)).toString());

        holder.frameItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startStoreDetail(view, store, position);
            }
        });
    }
    /**
     * Called by EventBus with a list index and a new like count; it changes the stored Store and
     * redraws that row, passing the store as payload. The index must lie within mItems, or get
     * throws.
     */
    @Subscribe
    public void update(UpdateItemLikeList updateEvent) {
        Store storeUpdate = mItems.get(updateEvent.index);
        storeUpdate.setLikes(updateEvent.likes);
        notifyItemChanged(updateEvent.index, storeUpdate);
    }

    @Override
    public int getItemViewType(int position) {
        return isPremiun(position) ? VIEW_TYPE_VIP : VIEW_TYPE_NO_VIP;
    }

    /**
     * Partner stores count as premium; reads the Store at the position, so the position must be in
     * range.
     */
    public boolean isPremiun(int position) {
        Store store = mItems.get(position);
        return store.isPartner();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * With add true, ls is appended to the current list; otherwise it replaces it. Inputs that
     * Utils.isEmpty reports as empty become new ArrayLists first, and every call redraws all rows.
     */
    public void addList(List<Store> ls, boolean add) {
        if (Utils.isEmpty(mItems)) {
            mItems = new ArrayList<>();
        }
        if (Utils.isEmpty(ls)) {
            ls = new ArrayList<>();
        }
        if (add) {
            mItems.addAll(ls);
        } else {
            mItems = ls;
        }

        notifyDataSetChanged();
    }

    /**
     * Overwrites the store's categories with a one-element array holding categoryName, which
     * becomes the text "null" through String.valueOf if the name is null. It then sends the store
     * and the position to StoreDetailActivity.
     */
    private void startStoreDetail(View view, Store store, int position) {
        store.setCategory(new String[]{String.valueOf(categoryName)});
        Intent iStore = new Intent(view.getContext(), StoreDetailActivity.class);
        iStore.putExtra(BaseActivity.STORE_SELECTED, store);
        iStore.putExtra(BaseActivity.INDEX, position);
        view.getContext().startActivity(iStore);
    }

    private void setupImage(ImageView image, final ProgressBar progress, final Context context, final String url, final int idIvNoPhoto) {
        // A null or empty URL shows the placeholder, also in a recycled row that showed another
        // store's picture.
        if (!TextUtils.isEmpty(url)) {
            image.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);

            // On failure, Utils.loadImageOrNoPhoto gets the same URL and the placeholder and
            // decides what to show.
            Picasso.with(context).load(url).into(image, new Callback() {
                @Override
                public void onSuccess() {
                    image.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    image.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.GONE);
                    Utils.loadImageOrNoPhoto(context, image, url, idIvNoPhoto);
                }
            });
        } else {
            Picasso.with(context).cancelRequest(image);
            image.setImageResource(idIvNoPhoto);
            image.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
        }

    }
}
