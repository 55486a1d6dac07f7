/*
 * Maps a JSON body that may carry one Encouragement under "encouragement" or a list under
 * "encouragements"; after Gson parsing, whichever key is absent stays null.
 */
package org.valvolor.api.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EncouragementsWrapper {

    @SerializedName("encouragement")
    @Expose
    private Encouragement encouragement;

    @SerializedName("encouragements")
    @Expose
    private List<Encouragement> encouragements = null;

    public Encouragement getEncouragement() {
        return encouragement;
    }

    public void setEncouragement(Encouragement encouragement) {
        this.encouragement = encouragement;
    }

    public List<Encouragement> getEncouragements() {
        return encouragements;
    }

    public void setEncouragements(List<Encouragement> encouragements) {
        this.encouragements = encouragements;
    }

}
