/*
 * Feeds a list of Response objects into a RecyclerView, one row per item. Each row is inflated
 * from one layout, wrapped in TouchpointResponseViewHolder, and filled with the question and its
 * parsed answer on bind.
 */
package org.valvolor.Activities.TouchpointDisplay.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.valvolor.api.Models.Response;
import org.valvolor.api.R;

public class TouchpointResponsesAdapter  extends RecyclerView.Adapter<TouchpointResponseViewHolder> {

    private Context context;
    private List<Response> mTouchpointResponses;

    /**
     * Keeps the caller's list reference rather than a copy, so edits to that list change what
     * getItemCount and binding see.
     */
    public TouchpointResponsesAdapter(Context context, List<Response> items) {

        this.context = context;
        mTouchpointResponses = items;
    }

    @Override
    public TouchpointResponseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.touchpoint_responses_layout, parent, false);

        TouchpointResponseViewHolder viewHolder = new TouchpointResponseViewHolder(context, itemView);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(TouchpointResponseViewHolder holder, int position) {

        Response response = mTouchpointResponses.get(position);

        holder.setQuestionText(response.getQuestion());
        holder.setAnwserText(response.getParsedAnswerValue());
    }

    @Override
    public int getItemCount() {
        return mTouchpointResponses.size();
    }

}
