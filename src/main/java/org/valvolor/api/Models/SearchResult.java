/*
 * Holds the list of search matches and reports its size, counting an empty list as size one.
 */
package org.valvolor.api.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Objects that represents the entire search result.
 */
public class SearchResult {

    private static final int MINIMUN_SIZE = 1;

    @SerializedName("holders")
    @Expose
    private List<SearchMatch> holders = null;

    public List<SearchMatch> getMatches() {
        return holders;
    }

    public void setMatches(List<SearchMatch> results) {
        this.holders = results;
    }

    /**
     * True only for a non-null list with no elements; a null list gives false.
     */
    public boolean isEmpty() {
        return holders != null && holders.size() == 0;
    }

    /**
     * holders must be non-null, or this throws.
     */
    public int getTotalResults() {
        return holders.size();
    }

    /**
     * 0 matches gives 1 and 3 matches give 3; a null list throws in getTotalResults.
     */
    public int getSize() {
        return isEmpty() ? MINIMUN_SIZE : getTotalResults();
    }

    /**
     * The list is empty but not null, so isEmpty is true and getSize is 1.
     */
    public static SearchResult getEmptyResult() {
        SearchResult searchResult = new SearchResult();
        searchResult.setMatches(new ArrayList<SearchMatch>());
        return searchResult;
    }
}
