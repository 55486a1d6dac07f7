/*
 * Shows search matches as rows, or a single no-results row when there are none. Whether the
 * matches list is empty decides the item count, the view type, the layout inflated and the
 * holder's mode together, and taps are routed to the listener passed in.
 */
package org.valvolor.app.Activities.SearchActivity;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.valvolor.api.Models.BeaconHolder;
import org.valvolor.api.Models.SearchMatch;
import org.valvolor.app.R;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultViewHolder> {

    private ArrayList<SearchMatch> matches;
    private SearchResultItemClickListener clickListener;
    private Context context;

    public SearchResultAdapter(ArrayList<SearchMatch> matches, SearchResultItemClickListener clickListener, Context context){
        // A null list becomes an empty one, which the rest of the class treats as the no-results
        // case.
        this.matches = matches == null ? new ArrayList<>(): matches;
        this.clickListener = clickListener;
        this.context = context;
    }

    @NonNull
    @Override
    public SearchResultViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int position) {
        // The int argument receives the view type from getItemViewType, which is the same layout
        // id chosen here. The choice depends on the whole list rather than the position, since the
        // list holds either all results or one no-results row.
        final int layoutId = !matches.isEmpty() ? R.layout.search_result_view_holder : R.layout.no_results_view_holder;

        View view = LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, false);
        // The last argument sets the holder's mode, which decides which views it looks up and
        // which listener method its taps call.
        SearchResultViewHolder holder = new SearchResultViewHolder(view, context, clickListener, matches.isEmpty());
        Log.d("SEARCH_BAR", "onCreateViewHolder...");
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull SearchResultViewHolder  searchResultViewHolder , int position) {
        Log.d("SEARCH_BAR", "onBindViewHolder...");
        // The no-results row has no match to bind; its text is set in the holder's constructor.
        if(!matches.isEmpty()) {
            searchResultViewHolder .setBeaconHolder(
                    matches.get(position).getBeaconHolder()
            );
        }
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public ArrayList<SearchMatch> getMatches() {
        return matches;
    }

    @Override
    public int getItemCount() {
        Log.d("SEARCH_BAR", "getItemCount...");
        // An empty list still shows a single "no results" item
        return matches.isEmpty() ? matches.size() + 1: matches.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Separate view types keep a no-results holder from being recycled as a result holder
        return matches.isEmpty() ? R.layout.no_results_view_holder : R.layout.search_result_view_holder;
    }

    /**
     * Replaces the list without notifying; showNoResults calls notifyDataSetChanged itself right
     * after. Unlike the constructor, this does not replace null, so a null list makes getItemCount
     * throw.
     */
    public void setResults(ArrayList<SearchMatch> matches) {
        this.matches = matches;
    }

    /**
     * SearchActivity implements this: a result tap opens that holder's profile, and the no-results
     * button searches the featured handle.
     */
    public interface SearchResultItemClickListener {
        void onSearchResultItemClicked(BeaconHolder holder);
        void onNoResultsBtnClicked();
    }
}
