/*
 * A RecyclerView adapter over a list of HistoryListItem. It inflates one item layout per holder
 * and hands the item at each position to ProfileHistoryItemViewHolder.setHistoryItem.
 */
package org.valvolor.app.Activities.ProfileHistory;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.valvolor.Activities.History.Interfaces.HistoryListItem;
import org.valvolor.app.R;

public class ProfileHistoryItemAdapter extends RecyclerView.Adapter<ProfileHistoryItemViewHolder> {

    private List<HistoryListItem> timeline;

    public ProfileHistoryItemAdapter(List<HistoryListItem> timeline){
        // The list reference is kept as given, so later changes to the caller's list show through
        // on the next bind, and getItemCount reads its size.
        this.timeline = timeline;
    }

    @Override
    public ProfileHistoryItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the holder's view itself.
        View theView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_profile_history_item, parent, false);
        ProfileHistoryItemViewHolder activityItemViewHolder = new ProfileHistoryItemViewHolder(theView);
        return activityItemViewHolder;
    }

    @Override
    public void onBindViewHolder(ProfileHistoryItemViewHolder holder, int position) {
        holder.setHistoryItem(timeline.get(position));
    }

    @Override
    public int getItemCount() {
        return timeline.size();
    }
}
