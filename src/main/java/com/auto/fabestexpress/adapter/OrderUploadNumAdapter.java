/*
 * Backs a ListView with one row per checkup id. Each row shows a fixed label numbered from 1
 * rather than the id itself, and the id stays reachable through getItem at the same position.
 */
package com.auto.fabestexpress.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * One row per checkup id of an order; OrderInforActivity opens the row's checkup by position.
 */
public class OrderUploadNumAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<String> checkups;

    public OrderUploadNumAdapter(Context context, List<String> checkups) {
        this.checkups = checkups;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return checkups.size();
    }

    @Override
    public Object getItem(int position) {
        return checkups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids shift if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates the platform's single-TextView row only when no recycled view is given; the
            // cast below relies on that layout's root being a TextView.
            convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView).setText("验车单" + (position + 1));
        return convertView;
    }
}
