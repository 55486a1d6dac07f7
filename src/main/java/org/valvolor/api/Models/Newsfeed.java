/*
 * Gson-parsed city newsfeed holding the raw item list and an active givers goal; getLegalItems
 * filters the raw list down to the items to display.
 */
package org.valvolor.api.Models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Newsfeed implements Serializable {
    /**
     * Maps each allowed item type to whether the item must also be followed to be shown.
     */
    private static final Map<String, Boolean> LEGAL_TYPES = new HashMap<String, Boolean>() {{
        put("redemption", false);
        put("donation", false);
        put("touchpoint", false);
        put("homeless", false);
    }};

    @SerializedName("newsfeed_items")
    private List<CitygoerNewsfeedItem> items;

    @SerializedName("active_givers")
    private ActiveGiversGoal activeGiversGoal;


    public List<CitygoerNewsfeedItem> getItems() {
        return items;
    }

    /**
     * Builds a new list each call and keeps the original order. An item stays only if it has a
     * beacon holder and its type is a key of LEGAL_TYPES; because every value is false, following
     * never matters. For example, a "donation" item with a beacon holder is kept and an item of
     * any other type is dropped.
     */
    public List<NewsfeedItem> getLegalItems() {
        List<NewsfeedItem> legalItems = new LinkedList<>();
        for (CitygoerNewsfeedItem item : items) {
            if (item.getBeaconHolder() != null) {
                for (String type : LEGAL_TYPES.keySet()) {
                    if (item.getType().equals(type)) {
                        if (!LEGAL_TYPES.get(type)) {
                            legalItems.add(item);
                        } else if (item.isFollowed()) {
                            legalItems.add(item);
                        }
                    }
                }
            }
        }
        return legalItems;
    }

    public ActiveGiversGoal getActiveGiversGoal() {
        return activeGiversGoal;
    }

    public void setItems(List<CitygoerNewsfeedItem> items) {
        this.items = items;
    }
}
