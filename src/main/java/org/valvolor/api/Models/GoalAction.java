/*
 * Represents an action a person commits to toward a goal: parsed from JSON, passed as a
 * Parcelable, and shown through the previous-month form and achievable interfaces. The status
 * strings and the action type drive the predicates, and getAchievableType reduces them to an
 * integer code that isActiveAchievable checks. Matching ties three fields together: setMatchAmount
 * sets canHavePayments, which in turn overwrites rewardable, and getMatchAmount substitutes a
 * default amount. newGoalInstance produces a placeholder with an empty BHGoal and the new-goal
 * flag set.
 */
package org.valvolor.api.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GoalAction implements LCVFormPreviousMonthItem, Parcelable, Achievable {

    /**
     * getMatchAmount reports this when the action is matchable but its stored amount is zero or
     * less.
     */
    public static final float DEFAULT_MATCH_AMOUNT = 10.0f;
    public static final float UNMATCH_AMOUNT = 0.0f;
    public static final String PENDING = "pending";
    public static final String COMPLETED = "completed";
    public static final String LIFECARABLE = "lifecarable";
    public static final String CANCELED = "cancelled";

    @SerializedName("goal")
    private BHGoal goal;
    @SerializedName("id")
    private Integer id;
    @SerializedName("description")
    private String description;
    @SerializedName("can_have_payments")
    private Boolean canHavePayments;
    @SerializedName("stake_match_amount")
    private float matchAmount;
    @SerializedName("status")
    private String status;
    @SerializedName("created_at")
    private String createdAt;
    @SerializedName("finished_at")
    private String finishedAt;
    @SerializedName("touchpoint_id")
    private String touchpointId;
    /**
     * These two fields have no SerializedName, so Gson maps them by their field names, "achieved"
     * and "holder".
     */
    private boolean achieved;
    private BeaconHolder holder;
    @SerializedName("rewardable")
    private boolean rewardable;
    @SerializedName("match_value")
    private float matchValue;
    @SerializedName("pending_payments")
    private List<PendingPayment> pendingPayments;
    /**
     * Returned by areControlsEnabled. It is not written to the Parcel, so an unparceled instance
     * always starts with true.
     */
    public boolean controlsEnabled = true;
    private PendingPayment userStake;
    @SerializedName("relations")
    private NewsfeedRelationsForGoalActions relations = null;

    @SerializedName("action_type")
    private String actionType = "one_time";

    private boolean newGoalAction = false;

    public GoalAction(){
        // An id of -1 together with PENDING status is what isNewGoalAction tests for.
        // canHavePayments is set to false so the unboxing in isMatchable, isRewardable and
        // canBeMatched has a value.
        id = -1;
        canHavePayments = false;
        matchAmount = 0.0f;
        status = PENDING;
        relations = null;
        actionType = "one_time";

        newGoalAction = false;
    }

    public List<PendingPayment> getPendingPayments() {
        return pendingPayments;
    }

    public void setPendingPayments(List<PendingPayment> pendingPayments) {
        this.pendingPayments = pendingPayments;
    }

    public boolean isAchieved() {
        return achieved;
    }

    public BHGoal getGoal() {
        return goal;
    }

    public void setGoal(BHGoal goal) {
        this.goal = goal;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public String getDescriptionLowerCase() {
        // A null description gives the fixed text "complete this action" instead of a lowercased
        // copy.
        return (getDescription() != null) ? this.description.toLowerCase() : "complete this action";
    }

    public String getGoalDescriptionLowerCase() {
        // Reads from goal, so a goal must be set; only a null goal description falls back to
        // "achieve this goal".
        return (goal.getDescription() != null) ? goal.getDescription().toLowerCase() : "achieve this goal";
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getCanHavePayments() {
        return canHavePayments;
    }

    public boolean isMatchable() {
        // Either flag is enough. For example, canHavePayments false with matchAmount 5 is still
        // matchable.
        return canHavePayments || (matchAmount != 0f);
    }

    public void setCanHavePayments(Boolean canHavePayments) {
        this.canHavePayments = canHavePayments;
        // Setting canHavePayments overwrites rewardable with the same value, so any earlier
        // setRewardable call is lost.
        this.setRewardable(canHavePayments);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getFinishedAt() {
        return finishedAt;
    }

    public void setFinishedAt(String finishedAt) {
        this.finishedAt = finishedAt;
    }

    public String getTouchpointId() {
        return touchpointId;
    }

    public void setTouchpointId(String touchpointId) {
        this.touchpointId = touchpointId;
    }

    public boolean getAchieved() {
        return achieved;
    }

    public void setAchieved(boolean achieved) {
        this.achieved = achieved;
    }

    public BeaconHolder getHolder() {
        return holder;
    }

    public void setHolder(BeaconHolder holder) {
        this.holder = holder;
    }

    public boolean isRewardable() {
        // True if either the rewardable field or canHavePayments is true.
        return rewardable || canHavePayments;
    }

    public void setRewardable(boolean rewardable) {
        this.rewardable = rewardable;
    }

    public float getMatchValue() {
        return matchValue;
    }

    public void setMatchValue(Integer matchValue) {
        // The Integer is stored as a float, so 3 becomes 3.0f.
        this.matchValue = matchValue;
    }

    public String getActionType() {
        return actionType;
    }

    public NewsfeedRelationsForGoalActions getRelations() {
        return relations;
    }

    /**
     * Retrieve a message of the format
     * {@code In order to [goal statement] i want to [action statement] in the next month.}
     * @return A string of the above format, formatted for display.
     */
    public String getLCVFormDescriptionText() {

        // For example, a goal "Find housing" and an action "Call Office" give "In order to find
        // housing i want to call office in the next month."
        return "In order to " + ((goal.getDescription() != null) ? this.getGoalDescriptionLowerCase() : "achieve this goal") + " i want to " + ((this.getDescription() != null) ? this.getDescriptionLowerCase() : "complete this action") + " in the next month.";
    }

    @Override
    public boolean isCompleted() {
        // Compares case-insensitively, unlike getAchievableType, which compares status with exact
        // case.
        return this.status.toLowerCase().equals(COMPLETED.toLowerCase());
    }

    @Override
    public boolean canBeMatched() {
        return canHavePayments;
    }

    @Override
    public boolean wasAchieved() {
        return this.achieved;
    }

    public boolean isLifecarable() {
        // Tests actionType, not status, against the lifecarable constant.
        return this.actionType.toLowerCase().equals(LIFECARABLE.toLowerCase());
    }

    public boolean isPending() {
        return this.status.toLowerCase().equals(PENDING.toLowerCase());
    }

    public boolean isNewGoalAction() {
        // Depends on id and status, not on the newGoalAction flag; a freshly constructed
        // GoalAction satisfies this.
        return (this.id < 0) && (this.status.toLowerCase().equals(PENDING.toLowerCase()));
    }

    public float getMatchAmount() {
        // Matchable with amount 0 gives 10.0, an amount of 5 gives 5, and a non-matchable action
        // with 0 gives 0.
        return (isMatchable() && matchAmount <= 0) ? DEFAULT_MATCH_AMOUNT : matchAmount;
    }

    public void setMatchAmount(float matchAmount) {
        // A positive amount turns on canHavePayments, and through it rewardable; 0 or less turns
        // both off before the amount is stored.
        setCanHavePayments(matchAmount > 0);
        this.matchAmount = matchAmount;
    }

    public boolean isNewGoal() {
        return newGoalAction;
    }

    public void setNewGoal(boolean newGoal) {
        newGoalAction = newGoal;
    }

    public static final Parcelable.Creator<GoalAction> CREATOR = new Parcelable.Creator<GoalAction>() {

        @Override
        public GoalAction createFromParcel(Parcel in) {
            return new GoalAction(in);
        }

        @Override
        public GoalAction[] newArray(int size) {
            return new GoalAction[size];
        }
    };


    /**
     * Reads in writeToParcel's exact order. Of goal only its id and description are in the
     * parcel; pendingPayments, userStake, relations and the new-goal flag are not, so they keep
     * their field defaults.
     */
    public GoalAction(Parcel in) {
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readInt();
        }
        description = in.readString();
        byte tmpCanHavePayments = in.readByte();
        // Uses the same tri-state byte as writeToParcel: 0 is null, 1 is true, and anything else
        // is false.
        canHavePayments = tmpCanHavePayments == 0 ? null : tmpCanHavePayments == 1 ? true : false;
        status = in.readString();
        createdAt = in.readString();
        finishedAt = in.readString();
        touchpointId = in.readString();
        rewardable = in.readByte() != 0;
        matchValue = in.readFloat();
        matchAmount = in.readFloat();
        actionType = in.readString();
        achieved = in.readByte() != 0;
        holder = in.readParcelable(BeaconHolder.class.getClassLoader());
        // goal is always rebuilt here, so even when the writer had a null goal, the reader gets a
        // BHGoal whose id and description are null.
        goal = new BHGoal();
        goal.setId(in.readString());
        goal.setDescription(in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor field by field, or every later field
        // is misread.
        if (id == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeInt(id);
        }
        dest.writeString(description);
        dest.writeByte((byte) (canHavePayments == null ? 0 : canHavePayments ? 1 : 2));
        dest.writeString(status);
        dest.writeString(createdAt);
        dest.writeString(finishedAt);
        dest.writeString(touchpointId);
        dest.writeByte((byte) (rewardable ? 1 : 0));
        dest.writeFloat(matchValue);
        dest.writeFloat(matchAmount);
        dest.writeString(actionType);
        dest.writeByte((byte) (achieved ? 1 : 0));
        dest.writeParcelable(holder, flags);
        // A null goal is written as two null strings, which keeps the read sequence aligned.
        dest.writeString(goal != null ? goal.getId() : null);
        dest.writeString(goal != null ? goal.getDescription() : null);
    }

    /**
     * The constructor already sets id -1 and PENDING, so the placeholder also satisfies
     * isNewGoalAction.
     */
    public static GoalAction newGoalInstance() {
        GoalAction newGoalAction = new GoalAction();
        newGoalAction.setNewGoal(true);
        newGoalAction.setGoal(new BHGoal());

        return newGoalAction;
    }

    public boolean isActiveAchievable() {
        // Codes 3 and 4 count as inactive; in this class only a new goal, code 3, is inactive.
        return getAchievableType() != 3 && getAchievableType() != 4;
    }

    public int getAchievableType() {
        // The new-goal flag is checked before status. Status is then compared with exact case:
        // "completed" gives 1, "pending" gives 0, and "cancelled" or "Completed" gives 2.
        if (isNewGoal()) {
            return 3;
        } else if (status.equals(COMPLETED)) {
            return 1;
        } else if (status.equals(PENDING)){
            return 0;
        } else {
            return 2;
        }
    }

    @Override
    public boolean areControlsEnabled() {
        return controlsEnabled;
    }

    public PendingPayment getUserStake() {
        return userStake;
    }

    public void setUserStake(PendingPayment userStake) {
        this.userStake = userStake;
    }

    @Override
    public int getType() {
        return 0;
    }
}
