/*
 * Supplies a RecyclerView with one impact-story card per element of items. Each card is inflated
 * without being attached to the parent, wrapped in an ImpactStoryViewHolder, and filled by bind
 * with the story at its position.
 */
package org.valvolor.app.Activities.NewsfeedV2.ImpactStories

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.valvolor.api.Models.NewsfeedImpactStory
import org.valvolor.app.R

class ImpactStoryAdapter(var items: List<NewsfeedImpactStory>, val context: Context) :
    RecyclerView.Adapter<ImpactStoryViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImpactStoryViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.view_holder_newsfeed_v2_impact_story_card, parent, false)
        return ImpactStoryViewHolder(view)

    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ImpactStoryViewHolder, position: Int) {
        holder.bind(items[position])
    }
}
