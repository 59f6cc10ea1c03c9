/*
 * Backs a filter list whose first entry is always an All item with id -1, followed by the items
 * passed to setItems. One selected id is kept, and each bound row is styled as selected or not by
 * comparing its item id against it. setSelectedId and setItems both rebind every row through
 * notifyDataSetChanged.
 */
package com.quanero.android.allprograms;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanero.android.allprograms.models.FilterItem;
import com.quanero.android.common.custom_views.CustomFontTextView;
import com.quanero.android.common.ui.Logger;

import java.util.ArrayList;
import java.util.List;

import se.quanero.android.R;

public class FilterAdapter extends RecyclerView.Adapter{
    private final static String TAG = FilterAdapter.class.getSimpleName();
    private final LayoutInflater inflater;
    private List<FilterItem> items = new ArrayList<>();
    /**
     * -1 means the All entry is selected.
     */
    private long selectedId = -1;
    private Context context;

    public FilterAdapter(Context context) {
        this.context = context.getApplicationContext();
        this.inflater = LayoutInflater.from(this.context);
        items.add(new FilterItem(-1, this.context.getString(R.string.allprograms_filter_all)));
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FilterViewHolder(inflater.inflate(R.layout.allprograms_filter_button_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FilterItem filterItem = items.get(position);
        ((TextView)holder.itemView).setText(filterItem.getTitle());
        // Example: with selectedId 7, only the row whose item id is 7 gets the selected background
        // and the black typeface.
        boolean isSelected = filterItem.getId() == selectedId;
        int bg = isSelected ?
            R.drawable.allprograms_filter_item_selected_bg
            : R.drawable.allprograms_filter_item_deselected_bg;
        Typeface typeface = isSelected ?
            CustomFontTextView.getMtgSansBlackTypeface(context)
            : CustomFontTextView.getMtgSansRegularTypeface(context);
        holder.itemView.setBackgroundResource(bg);
        ((TextView)holder.itemView).setTypeface(typeface);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    public FilterItem getItemAt(int position) {
        return items.get(position);
    }

    public void setItems(List<FilterItem> items) {
        this.items.clear();
        // The All entry is re-added first on every update, so position 0 is always All and a null
        // list leaves only that entry.
        this.items.add(new FilterItem(-1, context.getString(R.string.allprograms_filter_all)));
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void setSelectedId(Long id) {
        Logger.debugFormat(TAG, "setSelectedId: %s", id);
        // A null id resets the selection to All.
        selectedId = id != null ? id : -1;
        notifyDataSetChanged();
    }

    public FilterItem getSelectedItem() {
        for (FilterItem item : items) {
            if (item.getId() == selectedId) {
                return item;
            }
        }

        // When no item matches, the first item, All, becomes selected. If setItems dropped the
        // selected id 7, this returns All and sets selectedId to -1 without notifying, so rows
        // only restyle on the next change.
        if (items.size() > 0) {
            selectedId = items.get(0).getId();
            return items.get(0);
        }
        return null;
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder {
        public FilterViewHolder(View itemView) {
            super(itemView);
        }
    }

}
