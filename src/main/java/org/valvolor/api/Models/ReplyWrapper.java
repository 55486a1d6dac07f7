/*
 * Unwraps the "encouragement_reply" JSON object into an Encouragement. The getter and setter pass
 * it through unchanged.
 */
package org.valvolor.api.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReplyWrapper {

    @SerializedName("encouragement_reply")
    @Expose
    private Encouragement encouragementReply;

    public Encouragement getEncouragementReply() {
        return encouragementReply;
    }

    public void setEncouragementReply(Encouragement encouragementReply) {
        this.encouragementReply = encouragementReply;
    }
}
