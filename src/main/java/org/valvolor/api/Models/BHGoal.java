/*
 * Editable goal made of one text description and a list of actions, filled by Gson from JSON and
 * then changed in place by the app. The completeness checks treat a description of only spaces as
 * missing and need at least one action. addAction creates the list on first use, so callers need
 * not seed it before adding. clearActions and clearDescription reset the two parts separately, so
 * a goal can keep its text while its actions are replaced.
 */
package org.valvolor.api.Models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BHGoal {
    public boolean shouldChangeAction;

    @SerializedName("touchpoint_id")
    private Integer touchpointId;

    @SerializedName("actions")
    private List<GoalAction> actions;

    /**
     * Starts empty, so a newly built goal counts as undefined until text is set.
     */
    @SerializedName("description")
    private String description = "";

    @SerializedName("id")
    private String id;

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getTouchpointId() {
        return touchpointId;
    }

    public void setTouchpointId(Integer touchpointId) {
        this.touchpointId = touchpointId;
    }

    public List<GoalAction> getActions() {
        return actions;
    }

    public void setActions(List<GoalAction> actions) {
        this.actions = actions;
    }

    private boolean isCustomGoal = false;

    public boolean isCustomGoal() {
        return isCustomGoal;
    }

    public void setCustomGoal(boolean customGoal) {
        isCustomGoal = customGoal;
    }

    public boolean isDefined() {
        // Only space characters are stripped, so "   " is undefined, while a string of tabs still
        // counts as defined.
        return this.description != null && !this.description.replace(" ", "").isEmpty();
    }

    public boolean hasActionsDefined() {
        return this.actions != null && !this.actions.isEmpty();
    }

    public boolean isFullyDefined() {
        return this.isDefined() && this.hasActionsDefined();
    }

    public void clearActions() {
        // Empties the existing list in place rather than replacing it, so a list the caller got
        // from getActions also becomes empty. A null list is left null.
        if (this.actions != null)
            this.actions.clear();
    }

    public void clearDescription() {
        this.description = "";
    }

    /**
     * Wraps the text in a new GoalAction and appends it. On a goal with no list yet, the first
     * call creates an ArrayList to hold it.
     */
    public void addAction(String description) {
        GoalAction action = new GoalAction();
        action.setDescription(description);
        if (this.actions == null)
            this.actions = new ArrayList<>();
        this.actions.add(action);
    }

    public boolean isShouldChangeAction() {
        return shouldChangeAction;
    }

    public void setShouldChangeAction(boolean shouldChangeAction) {
        this.shouldChangeAction = shouldChangeAction;
    }

    public String getActionDescription() {
        // Only the first action is read. With no actions or a null list, the result is the empty
        // string.
        if (actions != null && actions.size() > 0) {
            return actions.get(0).getDescription();
        } else {
            return "";
        }
    }
}
