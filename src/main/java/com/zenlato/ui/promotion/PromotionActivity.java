/*
 * Screen that shows one Promotion taken from its intent. It sets the title from the promotions
 * string, loads the image with no_image passed as the drawable, and renders the description as
 * HTML.
 */
package com.zenlato.ui.promotion;

import android.os.Bundle;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlato.R;
import com.zenlato.service.model.Promotion;
import com.zenlato.ui.activity.BaseActivity;
import com.zenlato.util.Utils;

/**
 * Shows one promotion, its image and its description, opened from the promotions list.
 */
public class PromotionActivity extends BaseActivity {

    @Override
    protected int getContentView() {
        return R.layout.activity_promotion;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        setSuperTitle(getString(R.string.promotions));

        Promotion promo = (Promotion) getIntent().getSerializableExtra(PROMOTION_SELECTED);
        // Without the extra there is nothing to show, so the activity closes at once.
        if (promo == null) {
            finish();
            return;
        }

        ImageView image = findById(R.id.image_promotion);
        Utils.loadImageOrNoPhoto(this, image, promo.getImage(), R.drawable.no_image);

        TextView desc = findById(R.id.desc);
        if (promo.getDesc() != null) {
            // Html.fromHtml turns the description's markup into styled text; it is skipped when
            // the description is null.
            desc.setText(Html.fromHtml(promo.getDesc()));
        }
        doneIfEmpty(desc, promo.getDesc());
    }
}
