/*
 * Binds a list of HistoryListItem to RecyclerView rows. onCreateViewHolder inflates
 * history_list_element and wraps it in a HistoryListItemViewHolder that carries the shared click
 * listener. onBindViewHolder hands the item at the row's position to setItem. The list is stored
 * by reference rather than copied, so items the owner appends appear once it calls
 * notifyDataSetChanged.
 */
package org.valvolor.Activities.History.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.valvolor.Activities.History.Interfaces.HistoryListItem;
import org.valvolor.api.R;

public class HistoryListItemAdapter extends RecyclerView.Adapter<HistoryListItemViewHolder> {
  private List<HistoryListItem> mHistoryList;
  private Context mContext;
  private View.OnClickListener mItemLister;

  public HistoryListItemAdapter(List<HistoryListItem> historyList, Context context, View.OnClickListener itemListener) {
    mHistoryList = historyList;
    mContext = context;
    mItemLister = itemListener;
  }

  @Override
  public HistoryListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

    // attachToRoot is false because RecyclerView attaches the row itself; passing parent still
    // lets its layout params apply.
    View historyItemView = layoutInflater.inflate(R.layout.history_list_element, parent, false);

    HistoryListItemViewHolder holder = new HistoryListItemViewHolder(historyItemView, mContext, mItemLister);
    return holder;
  }

  @Override
  public void onBindViewHolder(HistoryListItemViewHolder holder, int position) {
    HistoryListItem listItem = mHistoryList.get(position);
    holder.setItem(listItem);
  }

  @Override
  public int getItemCount() {
    return mHistoryList.size();
  }
}
