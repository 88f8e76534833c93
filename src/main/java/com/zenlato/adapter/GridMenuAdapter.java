/*
 * Shows categories as cards with an icon and a description, and opens the store list for a tapped
 * category. The adapter registers itself as its own click listener in the constructor, before any
 * holder exists, so item holders forward their clicks to onClick.
 */
package com.zenlato.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlato.R;
import com.zenlato.service.model.Category;
import com.zenlato.ui.activity.BaseActivity;
import com.zenlato.ui.store.ListStoreActivity;
import com.zenlato.util.Utils;

import java.util.List;

public class GridMenuAdapter extends GenericRecyclerViewAdapter<Category> implements GenericRecyclerViewAdapter.OnViewHolderClick {

    public GridMenuAdapter(Context context, List<Category> items) {
        super(context, items);
        setClickListener(this);
    }

    @Override
    protected View createView(Context context, ViewGroup viewGroup, int viewType) {
        return LayoutInflater.from(context).inflate(R.layout.item_card_menu, viewGroup, false);
    }

    @Override
    protected void bindView(Category categorie, ViewHolder viewHolder, int position) {
        ImageView image = viewHolder.findById(R.id.item_img);
        TextView title = viewHolder.findById(R.id.item_title);
        title.setText(categorie.getDescription());

        Utils.loadImageOrNoPhoto(getContext(),image,categorie.getIcon(), R.drawable.no_image_min);

    }

    @Override
    public void onClick(View view, int position) {
        Intent iListStore = new Intent(getContext(), ListStoreActivity.class);
        iListStore.putExtra(BaseActivity.CATEGORY_SELECTED, getItem(position));
        getContext().startActivity(iListStore);
    }
}
