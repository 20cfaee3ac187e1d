/*
 * Generic RecyclerView holder that stores the data item last passed to configureViews for subclass
 * use.
 */
package org.dalneto.android.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    protected T item;

    public BaseViewHolder(View view) {
        super(view);
    }

    public void configureViews(T data) {
        item = data;
    }


}
