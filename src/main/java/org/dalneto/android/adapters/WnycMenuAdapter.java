/*
 * Backs a list of navigation menu labels and recycles row views through a holder stored in each
 * row's tag. When a row is clicked, its displayed label is mapped back to a nav item with
 * WnycNavItem.fromUiName and passed to the selection callback.
 */
package org.dalneto.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.dalneto.android.R;
import org.dalneto.android.callbacks.NavigationItemSelectedCallback;
import org.dalneto.android.models.WnycNavItem;

public class WnycMenuAdapter extends BaseAdapter {
    private Context context;
    private String[] navItems;
    private NavigationItemSelectedCallback callback;

    private LayoutInflater inflater;

    public WnycMenuAdapter(Context context, String[] navItems,
            NavigationItemSelectedCallback callback) {
        this.context = context;
        this.navItems = navItems;
        this.callback = callback;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.navItems.length;
    }

    @Override
    public String getItem(int position) {
        return this.navItems[position];
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable if the array is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_item_menu, parent, false);
            // The click listener is attached once per inflated row and reads the text at click
            // time, so a recycled row reports the label it currently shows.
            holder = new ViewHolder(convertView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        holder.nameTextView.setText(navItems[position]);
        return convertView;
    }

    private class ViewHolder {
        private TextView nameTextView;

        public ViewHolder(View convertView) {
            nameTextView = convertView.findViewById(R.id.name_text_view);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                 // Selection goes through the visible text, so the lookup depends on the label
                 // matching a name that fromUiName accepts for this context.
                 callback.onItemSelected(WnycNavItem.fromUiName(context, getNameText()));
                }
            });
        }

        private String getNameText() {
            CharSequence navText = nameTextView.getText();
            // A null text becomes the empty string, so fromUiName never receives null from here.
            return navText == null ? "" : navText.toString();
        }
    }
}
