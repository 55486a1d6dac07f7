/*
 * Feeds a list of selector rows to a RecyclerView, inflating one shared row layout for every
 * position and handing the listener to each view holder, which reports taps and input submissions
 * back through it.
 */
package org.valvolor.app.Activities.CheckoutActivity.ItemSelector;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.valvolor.app.R;

public class ItemSelectorListAdapter extends RecyclerView.Adapter<ItemSelectorViewHolder> {

    /**
     * Callbacks a view holder fires: a tap on a non-loading row, or the cancel or submit button of
     * an input row, with the typed text and whether it was a cancel.
     */
    public interface ItemSelectedListener {
        void onItemSelected(ItemSelectorItem item);
        void onItemSubmit(ItemSelectorItem item, String input, boolean cancel);
    }

    private List<ItemSelectorItem> items;

    public List<ItemSelectorItem> getItems() {
        return items;
    }

    /**
     * Only swaps the list; the caller must notify the adapter for the rows to redraw.
     */
    public void setItems(List<ItemSelectorItem> items) {
        this.items = items;
    }

    public void setItemSelectedListener(ItemSelectedListener itemSelectedListener) {
        this.itemSelectedListener = itemSelectedListener;
    }

    private ItemSelectedListener itemSelectedListener;

    public ItemSelectorListAdapter(List<ItemSelectorItem> items, ItemSelectedListener listener) {
        this.items = items;
        this.itemSelectedListener = listener;
    }

    @NonNull
    @Override
    public ItemSelectorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_selector_item, parent, false);
        // Holders keep the listener given at creation, so a later setItemSelectedListener reaches
        // only holders created afterwards.
        return new ItemSelectorViewHolder(parent.getContext(), view, itemSelectedListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemSelectorViewHolder holder, int position) {
        holder.setItem(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setList(List<ItemSelectorItem> items) {
        this.items = items;
    }
}
