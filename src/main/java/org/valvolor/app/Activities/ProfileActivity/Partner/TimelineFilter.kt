/*
 * Keeps timeline items that are not "donation" events and have a non-empty history label.
 */
package org.valvolor.app.Activities.ProfileActivity.Partner

import io.reactivex.functions.Predicate

import org.valvolor.api.Models.TimelineItem

internal class TimelineFilter : Predicate<TimelineItem> {
    override fun test(timelineItem: TimelineItem): Boolean {
        return timelineItem.eventType != "donation" && timelineItem.historyLabel.isNotEmpty()
    }
}
