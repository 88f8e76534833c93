/*
 * Fills a spinner from a list of Category objects. The closed spinner and its drop-down rows both
 * come from the item_spinner_category layout, because getView and getDropDownView both hand off to
 * bindView. bindView reuses the recycled row whenever one is passed in.
 */
package com.zenlato.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenlato.R;
import com.zenlato.service.model.Category;

import java.util.List;

/**
 * Spinner of categories; every row, closed or dropped down, shows the category description.
 */
public class CategorySpinnerAdapter extends ArrayAdapter<Category> {

    public CategorySpinnerAdapter(Context context, List<Category> items) {
        super(context, R.layout.item_spinner_category, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView, parent);
    }

    private View bindView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // The row is inflated against the parent without being attached, so the spinner can
            // add it itself.
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_spinner_category, parent, false);
        }
        TextView title = view.findViewById(R.id.item_title);
        // A null description leaves the row with empty text.
        title.setText(getItem(position).getDescription());
        return view;
    }
}
