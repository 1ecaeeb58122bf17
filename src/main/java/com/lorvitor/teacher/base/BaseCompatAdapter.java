/*
 * Base for list adapters over a List<T>. It keeps the context, an inflater and the list itself,
 * and supplies count, item and id, so subclasses only write getView. The list is held by
 * reference, so callers change it in place and then call notifyDataSetChanged.
 */
package com.lorvitor.teacher.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseCompatAdapter<T> extends BaseAdapter {

    protected Context context;
    protected LayoutInflater layoutInflater;
    protected List<T> data;

    public BaseCompatAdapter(Context context, List<T> data) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list view never asks getItem for a position.
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when earlier items are removed.
        return position;
    }
}
