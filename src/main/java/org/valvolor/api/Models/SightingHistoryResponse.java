/*
 * Serializable envelope for a JSON body of the form {"sightings": [...]}; the list stays null if
 * that key is absent.
 */
package org.valvolor.api.Models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SightingHistoryResponse implements Serializable {

    @SerializedName("sightings")
    private List<SightingHistoryResponseElement> sightings;


    public List<SightingHistoryResponseElement> getSightings() {
        return sightings;
    }

}
