/*
 * Gson target for one match entry that carries only its numeric id.
 */
package org.valvolor.api.Models;

import com.google.gson.annotations.SerializedName;

public class MatchResponseItem {
    @SerializedName("id")
    private Integer id;

    public int getId() {
        return id;
    }
}
