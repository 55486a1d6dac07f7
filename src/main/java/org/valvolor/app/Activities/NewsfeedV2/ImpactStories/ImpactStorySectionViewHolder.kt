/*
 * Impact-stories section of the newsfeed. When the scrollable base holder asks for an adapter and
 * a title, it returns an ImpactStoryAdapter over the content list and a fixed localized subheader.
 */
package org.valvolor.app.Activities.NewsfeedV2.ImpactStories

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import org.valvolor.api.Models.NewsfeedImpactStory
import org.valvolor.app.Activities.NewsfeedV2.NewsfeedV2ScrollableViewHolder
import org.valvolor.app.R

class ImpactStorySectionViewHolder(itemView: View) : NewsfeedV2ScrollableViewHolder(itemView) {

    override fun getAdapter(content: Any): RecyclerView.Adapter<out RecyclerView.ViewHolder> {
        return ImpactStoryAdapter(content as List<NewsfeedImpactStory>, context)
    }

    override fun getTitle(content: Any): String {
        return context.getString(R.string.newsfeed_v2_impact_stories_subheader)
    }

}
