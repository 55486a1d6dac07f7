/*
 * Gson target for a response holding a "matches" array, each entry parsed into a
 * MatchResponseItem.
 */
package org.valvolor.api.Models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MatchResponse {
    @SerializedName("matches")
    private List<MatchResponseItem> matches;

    public List<MatchResponseItem> getMatches() {
        return matches;
    }
}
