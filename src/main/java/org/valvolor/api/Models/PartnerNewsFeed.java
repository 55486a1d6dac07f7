package org.valvolor.api.Models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PartnerNewsFeed {

    @Expose
    @SerializedName("page")
    private Integer page;
    @Expose
    @SerializedName("activity_history")
    private List<PartnerActivityHistory> activityHistory = null;

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    /**
     * Builds a new list on each call, so changing the result does not touch the stored history.
     * Returns an empty list when activityHistory has not been set.
     */
    public List<NewsfeedItem> getActivityHistory() {
        List<NewsfeedItem> items = new ArrayList<>();
        if (activityHistory == null)
            return items;

        for (PartnerActivityHistory item : activityHistory)
            items.add((NewsfeedItem) item);

        return items;
    }

    public void setActivityHistory(List<PartnerActivityHistory> activityHistory) {
        this.activityHistory = activityHistory;
    }

}
