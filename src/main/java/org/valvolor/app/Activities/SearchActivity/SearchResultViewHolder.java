/*
 * One row of the search list, in one of two modes fixed at construction: a result row that shows a
 * beacon holder's photo, name and shortened description, or a no-results row whose subtitle and
 * button text have a handle coloured. The mode decides which views are looked up, so
 * setBeaconHolder works only on a result row. onClick reports either the bound holder or the
 * no-results button to the listener.
 */
package org.valvolor.app.Activities.SearchActivity;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import org.valvolor.api.Models.BeaconHolder;
import org.valvolor.app.R;
import org.valvolor.app.Utils.UserSessionData;

public class SearchResultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Descriptions longer than this many characters are cut to this length and end with "...".
     */
    private static final int MAX_CHARACHTER_LONG = 100;
    CircleImageView searchBHImage;
    TextView searchResultTitle, searchResultSubtitle, noResultsTitle, noResultsSubtitle, noResultsButton;
    BeaconHolder beaconHolder;
    /**
     * Fixes the mode; the views that belong to the other mode stay null.
     */
    boolean isEmpty = false;
    Context context;
    SearchResultAdapter.SearchResultItemClickListener listener;

    public SearchResultViewHolder(View view, Context context, SearchResultAdapter.SearchResultItemClickListener listener, boolean isEmpty) {
        super(view);
        this.isEmpty = isEmpty;
        this.context = context;
        this.listener = listener;

        if (!isEmpty) {
            searchBHImage = view.findViewById(R.id.searchBHImage);
            searchResultTitle = view.findViewById(R.id.searchResultTitle);
            searchResultSubtitle = view.findViewById(R.id.searchResultSubtitle);

            // The image, title and subtitle share this holder as their click handler, so tapping
            // any of them reports the same beacon holder.
            searchBHImage.setOnClickListener(this);
            searchResultTitle.setOnClickListener(this);
            searchResultSubtitle.setOnClickListener(this);
        } else {
            UserSessionData data = new UserSessionData(context);

            noResultsTitle = view.findViewById(R.id.noResultsTitle);
            noResultsSubtitle = view.findViewById(R.id.noResultsSubtitle);
            noResultsButton = view.findViewById(R.id.noResultsButton);

            // Colours the first occurrence of the literal text "&handle" in the subtitle string
            // resource.
            SpannableString spanText = getSpanText(context.getString(R.string.search_subtitle), "&handle");
            noResultsSubtitle.setText(spanText);

            // The featured handle is passed as the format argument of search_btn_text and then
            // coloured inside the result; the activity searches this same handle when the button
            // is tapped.
            String featuredHolderHandle = data.getFeaturedHolderHandle();
            SpannableString spanText1 = getSpanText(context.getResources().getString(R.string.search_btn_text, featuredHolderHandle), featuredHolderHandle);
            noResultsButton.setText(spanText1);
            noResultsButton.setOnClickListener(this);
            noResultsButton.setOnClickListener(this);
        }
    }



    /**
     * Until this runs, beaconHolder is null, so a tap on a result row would pass null to the
     * listener.
     */
    public void setBeaconHolder(final BeaconHolder beaconHolder) {
        Log.d("SEARCH_BAR", "Setting up beaconHolder holder => " + beaconHolder.getName());
        this.beaconHolder = beaconHolder;
        String name = beaconHolder.getName();
        // getDescription must not return null, because truncateText calls length on the text.
        String description = truncateText(this.beaconHolder.getDescription());
        searchResultTitle.setText(name);
        searchResultSubtitle.setText(description);

        // Glide loads the photo into the circular image; when a recycled row is rebound, the new
        // load replaces the one for the previous holder on this view.
        Glide.with(context).load(beaconHolder.getPhoto()).into(searchBHImage);
    }

    private SpannableString getSpanText(String text, String target) {
        int start = text.indexOf(target);
        int end = start + target.length();
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.search_handle_links));

        SpannableString spanText = new SpannableString(text);
        spanText.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spanText;
    }

    /**
     * A 130-character description becomes its first 100 characters plus "...", 103 in all; a
     * description of exactly 100 characters is returned unchanged.
     */
    private String truncateText(String text) {
        return text.length() > MAX_CHARACHTER_LONG ? text.substring(0, MAX_CHARACHTER_LONG) + "..." : text;
    }

    /**
     * The mode picks the callback: a result row passes its bound holder, and the no-results row
     * calls onNoResultsBtnClicked.
     */
    @Override
    public void onClick(View view) {
        if(!isEmpty) listener.onSearchResultItemClicked(beaconHolder);
        else listener.onNoResultsBtnClicked();
    }
}
