/*
 * Feeds a RecyclerView one row per Encouragement in the given list, inflating a row layout for
 * each holder and giving every holder the same selection listener. The list is held by reference,
 * so the row count follows its current size.
 */
package org.valvolor.app.Activities.MessageView.PartnerMessage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.valvolor.api.Models.Encouragement;
import org.valvolor.app.R;

public class EncourageMessageAdapter extends RecyclerView.Adapter<EncourageMessageViewHolder> {

    /**
     * Read on every count and bind; the adapter keeps no copy of it.
     */
    List<Encouragement> messageList;

    MessageSelectedListener listener;

    public EncourageMessageAdapter(List<Encouragement> messageList, MessageSelectedListener listener) {
        this.listener = listener;
        this.messageList = messageList;
    }

    @Override
    public EncourageMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_encourage_message, parent, false);
        return new EncourageMessageViewHolder(v, listener);
    }

    @Override
    public void onBindViewHolder(EncourageMessageViewHolder holder, int position) {
        // position stays within 0 to size-1, as reported by getItemCount.
        holder.setEncourageMessage(messageList.get(position));
    }

    @Override
    public int getItemCount() {
        return messageList.size();
    }

    /**
     * Implemented by the host screen and called with the Encouragement of the tapped row.
     */
    public interface MessageSelectedListener {
        void onMessageSelected(Encouragement encouragement);
    }
}
