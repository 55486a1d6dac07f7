/*
 * Screen that searches for beacon holders by handle. A search from the search bar or the
 * no-results button flips the loading state and hands the keyword to SearchPresenter, which
 * answers with showSearchResults or showNoResults; each of those flips the state back, and the
 * presenter then echoes the cleaned keyword into the bar. Tapping a result opens that holder's
 * profile. The loading flag is a toggle rather than a set value, so each search must be answered
 * by exactly one of those callbacks to keep the list and the spinner in step.
 */
package org.valvolor.app.Activities.SearchActivity;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import org.valvolor.api.Models.BeaconHolder;
import org.valvolor.api.Models.SearchMatch;
import org.valvolor.app.Activities.AppNavigator;
import org.valvolor.app.Activities.BaseActivity;
import org.valvolor.app.Activities.SearchActivity.Components.SearchBar;
import org.valvolor.app.R;
import org.valvolor.app.Utils.AnalyticsTrackerHelper;
import org.valvolor.app.Utils.UserSessionData;

public class SearchActivity extends BaseActivity implements SearchBar.SearchClickListener, SearchResultAdapter.SearchResultItemClickListener {

    @BindView(R.id.search_toolbar)
    Toolbar toolbar;

    @BindView(R.id.searchBar)
    SearchBar searchBar;

    @BindView(R.id.resultsSectionContainer)
    NestedScrollView resultsSection;

    @BindView(R.id.searchResults)
    RecyclerView searchResults;

    @BindView(R.id.searchLoading)
    ProgressBar searchLoading;


    SearchPresenter presenter;

    SearchResultAdapter searchResultsAdapter;

    /**
     * True while a search is in flight; only toogleLoading changes it.
     */
    boolean loading = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        trackAnalytics();

        setContentView(R.layout.activity_search);
        // Binding has to follow setContentView, because the views are looked up in the layout it
        // inflates; the toolbar and list setup below use those fields.
        ButterKnife.bind(this);
        presenter = new SearchPresenter(this);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_white_left));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        searchBar.setSearchClickListener(this);
        // The adapter starts with an empty list, which it renders as a single no-results row
        // before any search has run.
        searchResultsAdapter = new SearchResultAdapter(new ArrayList<>(), this, this);
        searchResults.setLayoutManager(new LinearLayoutManager(this));
        searchResults.setAdapter(searchResultsAdapter);


        // Tints the spinner by recolouring its indeterminate drawable with SRC_IN.
        searchLoading.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.purple1),
                PorterDuff.Mode.SRC_IN);
    }

    private void trackAnalytics() {
        new AnalyticsTrackerHelper(this).measureArrivedOnSearch();
    }

    /**
     * Loading is switched on before the request, so the list is hidden and the spinner shown until
     * a presenter callback switches it off.
     */
    public void search(final String keyword) {
        toogleLoading();
        presenter.search(keyword);
    }


    /**
     * Builds a new adapter and layout manager for each result set instead of updating the existing
     * adapter; a null matches list becomes empty in the adapter and shows the no-results row.
     */
    public void showSearchResults(ArrayList<SearchMatch> matches) {
        searchResultsAdapter = new SearchResultAdapter(matches, this, this);
        searchResults.setLayoutManager(new LinearLayoutManager(this));
        searchResults.setAdapter(searchResultsAdapter);
        toogleLoading();
    }

    public void updateSearchKeyword(final String keyword) {
        searchBar.updateSearchTerm(keyword);
    }

    /**
     * Keeps the current adapter but empties it, so it renders its single no-results row.
     */
    public void showNoResults() {
        searchResultsAdapter.setResults(new ArrayList<>());
        searchResultsAdapter.notifyDataSetChanged();
        toogleLoading();
    }

    @Override
    public void onSearchClicked(String keyword) {
        Log.d("SEARCH_BAR", "Searching for: " + keyword);
        // Lower-cased here, and SearchPresenter then strips non-word characters, so "Joe's Bar" is
        // sent as "joesbar".
        search(keyword.toLowerCase());
    }

    @Override
    public void onSearchResultItemClicked(BeaconHolder holder) {
        AppNavigator.getInstance().goToProfile(this, holder.getBeaconId());
    }

    @Override
    public void onNoResultsBtnClicked() {
        // Searches the featured holder handle from session data, the same handle the no-results
        // button displays, and then closes the keyboard.
        search(new UserSessionData(this).getFeaturedHolderHandle());
        hideKeyboard(this);
    }

    /**
     * Example: search sets loading to true and hides the list; the matching callback sets it back
     * to false and shows the list. INVISIBLE keeps each view's layout space, so switching between
     * the two does not shift the layout.
     */
    private void toogleLoading() {
        loading = !loading;
        if (loading) {
            searchResults.setVisibility(View.INVISIBLE);
            searchLoading.setVisibility(View.VISIBLE);
        } else {
            searchResults.setVisibility(View.VISIBLE);
            searchLoading.setVisibility(View.INVISIBLE);
        }
    }
}
