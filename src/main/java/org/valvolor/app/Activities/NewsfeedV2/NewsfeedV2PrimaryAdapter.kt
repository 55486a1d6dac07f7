/*
 * Renders a newsfeed list in which each entry pairs a NewsfeedCategory with an untyped payload.
 * getItemViewType turns the category into an int with getIntFromType, and onCreateViewHolder turns
 * it back with getTypeFromInt to pick the holder. Announcements get a card holder built from their
 * own layout. All other categories share one row layout, wrapped by a
 * NewsfeedV2ScrollableViewHolder subclass. onBindViewHolder dispatches on the category again and
 * casts the holder to match, so creation and binding must stay in step for each category.
 */
package org.valvolor.app.Activities.NewsfeedV2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import org.valvolor.api.Models.Highlight
import org.valvolor.api.Models.NewsfeedCategory
import org.valvolor.app.R
import org.valvolor.app.Activities.NewsfeedV2.Announcements.AnnouncementCardViewHolder
import org.valvolor.app.Activities.NewsfeedV2.GoalActions.GoalActionsAdapter
import org.valvolor.app.Activities.NewsfeedV2.GoalActions.GoalActionsSectionViewHolder
import org.valvolor.app.Activities.NewsfeedV2.ImpactStories.ImpactStorySectionViewHolder
import org.valvolor.app.Activities.NewsfeedV2.LowIncomeHolders.LowIncomeAdapter
import org.valvolor.app.Activities.NewsfeedV2.LowIncomeHolders.LowIncomeSectionViewHolder
import org.valvolor.app.Activities.NewsfeedV2.Needs.NeedsAdapter
import org.valvolor.app.Activities.NewsfeedV2.Needs.NeedsSectionViewHolder
import org.valvolor.app.Activities.NewsfeedV2.Donations.DonationSectionViewHolder
import org.valvolor.app.Activities.NewsfeedV2.Redemptions.RedemptionSectionViewHolder
import org.valvolor.app.Activities.NewsfeedV2.Touchpoints.TouchpointsAdapter
import org.valvolor.app.Activities.NewsfeedV2.Touchpoints.TouchpointsSectionViewHolder

/**
 * Every position indexes straight into items, so the list must match what the RecyclerView was
 * last told about.
 */
class NewsfeedV2PrimaryAdapter(
    var items: List<Pair<NewsfeedCategory, Any>>,
    private val listener: NewsfeedV2PrimaryAdapterListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The goals, needs, touchpoints and low-income section holders receive the listener, while the
     * impact story, redemption and donation holders do not.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val type = NewsfeedCategory.getTypeFromInt(viewType)

        return when (type) {
            NewsfeedCategory.GOALS -> createScrollableViewHolder(parent) {
                GoalActionsSectionViewHolder(
                    it,
                    listener
                )
            }
            NewsfeedCategory.NEEDS -> createScrollableViewHolder(parent) { NeedsSectionViewHolder(it, listener) }
            NewsfeedCategory.IMPACT_STORIES -> createScrollableViewHolder(parent) { ImpactStorySectionViewHolder(it) }
            NewsfeedCategory.REDEMPTIONS -> createScrollableViewHolder(parent) { RedemptionSectionViewHolder(it) }
            NewsfeedCategory.DONATIONS -> createScrollableViewHolder(parent) { DonationSectionViewHolder(it) }
            NewsfeedCategory.TOUCHPOINTS -> createScrollableViewHolder(parent) { TouchpointsSectionViewHolder(it, listener) }
            NewsfeedCategory.LOW_INCOME_HOLDERS -> createScrollableViewHolder(parent) { LowIncomeSectionViewHolder(it, listener) }
            NewsfeedCategory.ANNOUNCEMENTS -> createAnnouncementCardViewHolder(parent)
        }
    }

    /**
     * Every scrollable section inflates the same row layout, and the factory only chooses which
     * subclass wraps it. attachToRoot is false because the RecyclerView attaches the view itself.
     */
    private fun createScrollableViewHolder(parent: ViewGroup, viewHolderFactory: (View) -> NewsfeedV2ScrollableViewHolder): NewsfeedV2ScrollableViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_holder_newsfeed_v2_primary_recycler_view_item, parent, false)

        return viewHolderFactory(view)
    }

    private fun createAnnouncementCardViewHolder(parent: ViewGroup): AnnouncementCardViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_holder_newsfeed_v2_announcement_card, parent, false)

        return AnnouncementCardViewHolder(view)
    }

    /**
     * The category and the int must round-trip through getIntFromType and getTypeFromInt, or
     * onCreateViewHolder builds the wrong holder.
     */
    override fun getItemViewType(position: Int): Int {
        return NewsfeedCategory.getIntFromType(items[position].first)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * This dispatches on the item's category rather than on the holder's class. The casts in the
     * helpers hold only because onCreateViewHolder created the matching holder for that same
     * category; a mismatch throws ClassCastException.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (items[position].first) {
            NewsfeedCategory.ANNOUNCEMENTS -> bindAnnouncementCard(holder, items[position])
            else -> bindScrollableContent(holder, items[position])
        }
    }

    /**
     * The whole pair is passed on, and NewsfeedV2ScrollableViewHolder.bind splits it itself.
     */
    private fun bindScrollableContent(
        holder: ViewHolder,
        content: Pair<NewsfeedCategory, Any>
    ) {
        (holder as NewsfeedV2ScrollableViewHolder).bind(content)
    }

    /**
     * Type erasure makes the cast to Pair<NewsfeedCategory, Highlight> unchecked, so a payload of
     * another type passes here and fails only where the holder reads it as a Highlight.
     */
    private fun bindAnnouncementCard(holder: ViewHolder, content: Pair<NewsfeedCategory, Any>) {
        (holder as AnnouncementCardViewHolder).bind(content as Pair<NewsfeedCategory, Highlight>)
    }

    /**
     * Combines four section listener interfaces so that a single object can be handed to every
     * section holder that takes one.
     */
    interface NewsfeedV2PrimaryAdapterListener :
            TouchpointsAdapter.TouchpointsSectionListener,
            LowIncomeAdapter.LowIncomeSectionListener,
            NeedsAdapter.NeedsSectionListener,
            GoalActionsAdapter.GoalActionsSectionListener {

    }
}
