/*
 * Checks the promotions flow under Robolectric against the API. The first test shows the
 * floating-menu button needs a login. The second loads the list from the API, then checks that a
 * promotion without an image opens nothing, that a reused card hides its image slot, and that a
 * card with an image opens the detail screen with the selected Promotion. Screens are built
 * directly with Robolectric, not through ProfileTest.open.
 */
package com.zenlato;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenlato.service.model.Promotion;
import com.zenlato.ui.category.CategoryActivity;
import com.zenlato.ui.login.LoginActivity;
import com.zenlato.ui.promotion.ListPromotionActivity;
import com.zenlato.ui.promotion.PromotionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Promotions (floating menu, login required, list from the API, open one with an image). */
@RunWith(RobolectricTestRunner.class)
public class PromotionTest {

    @Before
    public void setUp() {
        TestSupport.startApi();
    }

    @Test
    public void promotionsButtonOpensLoginWhenLoggedOutAndListWhenLoggedIn() throws Exception {
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        ShadowActivity screen = shadowOf(activity);
        // Drops intents the home screen started during setup, so the next read is the button's.
        screen.clearNextStartedActivities();
        activity.findViewById(R.id.fab_promotions).performClick();
        assertEquals(LoginActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());

        TestSupport.loginSeedUser();
        activity.findViewById(R.id.fab_promotions).performClick();
        assertEquals(ListPromotionActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listFromApiOpensOnlyPromotionsWithImage() throws Exception {
        ListPromotionActivity activity = Robolectric.buildActivity(ListPromotionActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.my_recycler_view);
        // The API returns four promotions; the count is reached only after the reply.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 4);
        // Laid out so rows exist for getChildAt.
        StoreListTest.layout(list);
        // Row 2 is the promotion without an image.
        View noImage = list.getChildAt(2);
        assertEquals("Primeira semana grátis na Academia Corpo em Forma.",
                ((TextView) noImage.findViewById(R.id.desc)).getText().toString());
        shadowOf(activity).clearNextStartedActivities();
        noImage.performClick();
        // A tap on it starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A holder outside the list lets one card be bound to two positions in turn.
        RecyclerView.ViewHolder card = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(0));
        list.getAdapter().bindViewHolder(card, 0);
        View image = card.itemView.findViewById(R.id.image_promotion);
        // Row 0 has an image, and its view becomes visible once the image loads.
        TestSupport.waitFor(() -> image.getVisibility() == View.VISIBLE);
        list.getAdapter().bindViewHolder(card, 2); // as when scrolling recycles the card
        // Rebinding to the image-less promotion must hide the image slot, not keep row 0's state.
        assertEquals(View.GONE, image.getVisibility());

        list.getChildAt(0).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(PromotionActivity.class.getName(), open.getComponent().getClassName());
        // The whole Promotion travels as a serializable extra; id 1 is row 0.
        assertEquals("1", ((Promotion) open.getSerializableExtra("PROMOTION_SELECTED")).getId());
        PromotionActivity shown = Robolectric.buildActivity(PromotionActivity.class, open).setup().get();
        assertEquals("20% de desconto no almoço executivo da Cantina Bela Vista.",
                ((TextView) shown.findViewById(R.id.desc)).getText().toString());
    }
}
