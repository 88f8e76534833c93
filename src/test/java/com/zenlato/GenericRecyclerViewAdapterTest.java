/*
 * Tests GenericRecyclerViewAdapter's position layout (headers, then list items, then footers)
 * through GridMenuAdapter and through an anonymous subclass with no list. shown drives each
 * position by hand: it creates a holder for the position's view type, binds it, and records the
 * view type followed by either the bound item title or the header or footer view the holder
 * contains. The expected lists are therefore pairs of type constant and content, in position
 * order.
 */
package com.zenlato;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlato.adapter.GenericRecyclerViewAdapter;
import com.zenlato.adapter.GridMenuAdapter;
import com.zenlato.service.model.Category;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static com.zenlato.adapter.GenericRecyclerViewAdapter.*;
import static org.junit.Assert.*;

/** GenericRecyclerViewAdapter lays positions out as headers, items, footers (via GridMenuAdapter). */
@RunWith(RobolectricTestRunner.class)
public class GenericRecyclerViewAdapterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each name is used for both Category constructor arguments, so the item title shows the name.
     */
    private static List<Category> categories(String... names) {
        List<Category> list = new ArrayList<>();
        for (String name : names) {
            list.add(new Category(name, name));
        }
        return list;
    }

    /** Each position as shown: its view type, then the item title or the header/footer view it holds. */
    private List<Object> shown(GridMenuAdapter adapter) {
        // A throwaway parent; createViewHolder needs one to inflate into, and it is never laid
        // out.
        RecyclerView parent = new RecyclerView(context);
        parent.setLayoutManager(new LinearLayoutManager(context));
        List<Object> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // createViewHolder and bindViewHolder call the adapter's own create and bind methods
            // as a RecyclerView would.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView title = holder.itemView.findViewById(R.id.item_title);
            shown.add(adapter.getItemViewType(i));
            // Item rows have an item_title; header and footer holders hold the added view as their
            // first child.
            shown.add(title != null ? title.getText().toString() : ((ViewGroup) holder.itemView).getChildAt(0));
            // a RecyclerView would reuse its holders; these are thrown away, so free the view
            if (title == null) ((ViewGroup) holder.itemView).removeAllViews();
        }
        return shown;
    }

    @Test
    public void twoHeadersItemsAndFooterArePlacedAndBoundInOrder() {
        GridMenuAdapter adapter = new GridMenuAdapter(context, categories("A", "B", "C"));
        View header1 = new View(context), header2 = new View(context), footer = new View(context);
        adapter.addHeader(header1);
        adapter.addHeader(header2);
        adapter.addFooter(footer);
        // 6 = 2 headers + 3 items + 1 footer.
        assertEquals(6, adapter.getItemCount());
        assertEquals(java.util.Arrays.asList(TYPE_HEADER, header1, TYPE_HEADER, header2,
                TYPE_ITEM, "A", TYPE_ITEM, "B", TYPE_ITEM, "C", TYPE_FOOTER, footer), shown(adapter));
    }

    @Test
    public void adapterWithoutListCountsItsHeaderWhichMovesToTheHolderBindingIt() {
        // Built with only a context, so it has no list; the two abstract methods do nothing useful
        // here.
        GenericRecyclerViewAdapter<Category> adapter = new GenericRecyclerViewAdapter<Category>(context) {
            protected View createView(Context context, ViewGroup viewGroup, int viewType) { return new TextView(context); }
            protected void bindView(Category item, ViewHolder viewHolder, int position) { }
        };
        View header = new View(context);
        adapter.addHeader(header);
        // With no list, the count is the header alone.
        assertEquals(1, adapter.getItemCount());
        RecyclerView parent = new RecyclerView(context);
        // Two holders of header type for the same position, as when a RecyclerView rebinds a
        // position into a new holder.
        RecyclerView.ViewHolder first = adapter.createViewHolder(parent, TYPE_HEADER);
        RecyclerView.ViewHolder second = adapter.createViewHolder(parent, TYPE_HEADER);
        adapter.bindViewHolder(first, 0);
        adapter.bindViewHolder(second, 0);
        // The header view is in the holder bound last, and the first holder is left empty.
        assertSame(second.itemView, header.getParent());
        assertEquals(0, ((ViewGroup) first.itemView).getChildCount());
    }

    @Test
    public void addListAppendsOrReplacesBeforeTheFooter() {
        GridMenuAdapter adapter = new GridMenuAdapter(context, categories("A", "B"));
        View footer = new View(context);
        adapter.addFooter(footer);
        // true appends C after A and B; the footer still comes last.
        adapter.addList(categories("C"), true);
        assertEquals(java.util.Arrays.asList(TYPE_ITEM, "A", TYPE_ITEM, "B", TYPE_ITEM, "C", TYPE_FOOTER, footer),
                shown(adapter));
        // false replaces the list, leaving X and the footer: two positions.
        adapter.addList(categories("X"), false);
        assertEquals(java.util.Arrays.asList(TYPE_ITEM, "X", TYPE_FOOTER, footer), shown(adapter));
    }
}
