/*
 * Shows promotions as cards with an optional HTML description and an optional image, and opens the
 * promotion screen on tap. It builds on GenericRecyclerViewAdapter, looking up child views with
 * findById on each bind. It registers itself as the click listener in the constructor, so item
 * holders forward their clicks to onClick.
 */
package com.zenlato.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenlato.R;
import com.zenlato.service.model.Promotion;
import com.zenlato.ui.activity.BaseActivity;
import com.zenlato.ui.promotion.PromotionActivity;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PromotionAdapter extends GenericRecyclerViewAdapter<Promotion> implements GenericRecyclerViewAdapter.OnViewHolderClick {

    public PromotionAdapter(Context context, List<Promotion> items) {
        super(context, items);
        setClickListener(this);
    }

    @Override
    protected View createView(Context context, ViewGroup viewGroup, int viewType) {
        return LayoutInflater.from(context).inflate(R.layout.item_promotion, viewGroup, false);
    }

    @Override
    protected void bindView(final Promotion item, ViewHolder viewHolder, int position) {

        final ImageView image = viewHolder.findById(R.id.image_promotion);
        final ProgressBar progress = viewHolder.findById(R.id.progress);
        LinearLayout linearLayout = viewHolder.findById(R.id.layout_desc);

        // An empty or null description hides the whole description block; visibility is set in
        // both branches because cards are recycled.
        if(TextUtils.isEmpty(item.getDesc())){
            linearLayout.setVisibility(View.GONE);
        }else{
            linearLayout.setVisibility(View.VISIBLE);
            TextView desc = viewHolder.findById(R.id.desc);
            desc.setText(Html.fromHtml(item.getDesc()));
        }

        // While Picasso loads, the progress bar takes the image's place; success and failure both
        // swap them back, and failure loads the no_image drawable instead.
        if(!TextUtils.isEmpty(item.getImage())){
            image.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
            Picasso.with(getContext()).load(item.getImage()).into(image, new Callback() {
                @Override
                public void onSuccess() {
                    image.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    image.setVisibility(View.VISIBLE);
                    progress.setVisibility(View.GONE);
                    Picasso.with(getContext()).load(R.drawable.no_image).into(image);
                }
            });
        } else {
            // A recycled card must not keep the previous promotion's image.
            Picasso.with(getContext()).cancelRequest(image);
            image.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View view, int position) {
        Promotion promo = getItem(position);
        if (!TextUtils.isEmpty(promo.getImage())) {
            Intent intent = new Intent(getContext(), PromotionActivity.class);
            intent.putExtra(BaseActivity.PROMOTION_SELECTED, promo);
            getContext().startActivity(intent);
        }
    }
}
