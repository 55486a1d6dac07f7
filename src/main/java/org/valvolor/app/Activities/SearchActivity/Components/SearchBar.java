/*
 * A search field view that hands the typed text to a registered listener when the keyboard's
 * search action is pressed or search() is called. It inflates its own layout, binds its icon and
 * text field, and registers itself on that field as both the text watcher and the editor-action
 * listener. Two flags shared by onTextChanged and search gate each search: the text must be at
 * least three characters long and must not have been searched since it last changed.
 */
package org.valvolor.app.Activities.SearchActivity.Components;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.valvolor.app.R;

public class SearchBar extends ConstraintLayout implements TextView.OnEditorActionListener, TextWatcher {


    public static final String TAG = "SEARCH_BAR";

    @BindView(R.id.icSearch) ImageView icSearch;
    @BindView(R.id.searchEditText) EditText searchEditText;

    SearchClickListener searchClickListener;
    /**
     * Recomputed on every text change and true when the text length is at least 3.
     */
    private boolean hasMoreThanThreeChars = false;
    /**
     * Set once a search fires and cleared by any text change, so pressing search twice on the same
     * text fires the listener only once.
     */
    private boolean termSearched          = false;


    public interface SearchClickListener {
        void onSearchClicked(String searchTerm);
    }

    public SearchBar(Context context) {
        super(context);
        init(context);
    }

    public SearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.search_bar, this);
        ButterKnife.bind(this);
        // The keyboard shows "Search" for the search action, which onEditorAction intercepts.
        searchEditText.setImeActionLabel("Search", EditorInfo.IME_ACTION_SEARCH);
        searchEditText.addTextChangedListener(this);
        searchEditText.setOnEditorActionListener(this);
    }

    public void setSearchClickListener(SearchClickListener listener) {
        this.searchClickListener = listener;
    }

    /**
     * setText goes through the watcher added in init, so this also clears termSearched and
     * recomputes the length flag.
     */
    public void updateSearchTerm(String newTerm) {
        searchEditText.setText(newTerm);
    }

    public void search() {
        if(canSearch()) {
            Log.d(TAG, "Searching...");
            // The listener gets the text with "&" put in front, so "shoes" is passed as "&shoes".
            String formattedSearchTerm = "&" + searchEditText.getText().toString();
            searchClickListener.onSearchClicked(formattedSearchTerm);
            termSearched = true;
        } else {
            Log.d(TAG, "Can't search.");
            Log.d(TAG, "searchClickListener => " + (searchClickListener != null) );
            Log.d(TAG, "hasMoreThanThreeChars => " + hasMoreThanThreeChars);
            Log.d(TAG, "!termSearched => " + !termSearched);
        }
    }


    public boolean canSearch() {
        return (searchClickListener != null && hasMoreThanThreeChars && !termSearched);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            search();
            // Returning true consumes the search action, and any other action returns false so the
            // field handles it as usual.
            return true;
        }
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        termSearched = false;
        // For example, "ab" gives false and "abc" gives true.
        hasMoreThanThreeChars = (charSequence.toString().length() >= 3);
    }

    @Override
    public void afterTextChanged(Editable editable) {}
}
