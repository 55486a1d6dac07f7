/*
 * Sets out what a profile screen supplies: drawing a BeaconHolder on its own or with its timeline
 * and encouragements, showing errors or success text, and exposing an Android Context.
 */
package org.valvolor.app.Activities.ProfileActivity

import android.content.Context
import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.Encouragement
import org.valvolor.api.Models.TimelineItem

// ProfileView interface provides abstraction from View implementations of platform specific code
interface ProfileView {
    fun render(profile: BeaconHolder)
    fun renderDependencies(profile: BeaconHolder, timeline: List<TimelineItem>, encouragements: List<Encouragement>)
    /**
     * throwable is nullable, so implementations must handle an error with no cause.
     */
    fun showErrorDialog(throwable: Throwable?)
    fun displaySuccessMessage(message: String)
    val viewContext: Context

}
