/*
 * Gson target for a response whose "match" object is parsed into a MatchedBy.
 */
package org.valvolor.api.Models;

import com.google.gson.annotations.SerializedName;

public class MatchDetailResponse {
    @SerializedName("match")
    private MatchedBy match;

    public MatchedBy getMatch() {
        return match;
    }
}
