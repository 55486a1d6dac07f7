/*
 * Section row of the newsfeed that shows redemptions in a scrollable list. It supplies the base
 * holder with a RedemptionAdapter for the section content and a fixed title.
 */
package org.valvolor.app.Activities.NewsfeedV2.Redemptions

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import org.valvolor.api.Models.NewsfeedBeaconRedemption
import org.valvolor.app.Activities.NewsfeedV2.NewsfeedV2ScrollableViewHolder
import org.valvolor.app.R

class RedemptionSectionViewHolder(itemView : View) : NewsfeedV2ScrollableViewHolder(itemView) {

    /**
     * The cast checks only that content is a List, so a list with other element types fails later,
     * at bind time.
     */
    override fun getAdapter(content: Any) : RecyclerView.Adapter<out RecyclerView.ViewHolder?> {
        return RedemptionAdapter(
          content as List<NewsfeedBeaconRedemption>,
          context)
    }


    /**
     * Returns the same string resource no matter what the content is.
     */
    override fun getTitle(content: Any) : String {
        return context.getString(R.string.newsfeed_v2_redemptions_subheader)
    }




}
