/*
 * Envelope for a JSON body of the form {"touchpoint_questions": [...]}. The list is null until
 * Gson fills it or the setter runs, so readers should check for null.
 */
package org.valvolor.api.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TouchpointQuestionsWrapper {
    @SerializedName("touchpoint_questions")
    @Expose
    private List<TouchpointQuestion> touchpointQuestions = null;

    public TouchpointQuestionsWrapper() {
    }

    public List<TouchpointQuestion> getTouchpointQuestions() {
        return touchpointQuestions;
    }

    public void setTouchpointQuestions(List<TouchpointQuestion> touchpointQuestions) {
        this.touchpointQuestions = touchpointQuestions;
    }
}
