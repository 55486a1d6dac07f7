package org.valvolor.api.Models;

/**
 * The constants below are the values getType returns; Need returns 1, which is NEED_ITEM.
 */
public interface LCVFormPreviousMonthItem {
    public static final int GOAL_ACTION_ITEM = 0;

    public static final int NEED_ITEM = 1;

    String getLCVFormDescriptionText();

    boolean isCompleted();

    boolean canBeMatched();

    /**
     *
     * @return True if the item was achieved
     */
    boolean wasAchieved();

    /**
     *
     * @return An integer to represent the item's type
     */
     int getType();
}
