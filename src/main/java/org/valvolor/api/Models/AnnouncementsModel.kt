/*
 * Gson model for an announcements payload: a list of entries, each wrapping one optional
 * highlight.
 */
package org.valvolor.api.Models

import com.google.gson.annotations.SerializedName

class AnnouncementsModel
( @SerializedName("highlights")
  var highlights:List<Highlights> = ArrayList()
)
{
    data class Highlights
    (  @SerializedName("highlight")
       var highlight: Highlight? = Highlight()
    )
}
