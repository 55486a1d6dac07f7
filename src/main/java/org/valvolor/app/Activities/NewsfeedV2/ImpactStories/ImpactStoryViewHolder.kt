/*
 * Fills one impact-story card and makes it open a web page. bind loads the story image or clears
 * it, and sets a label built from the story name. It also sets a click listener that turns the
 * holder's current adapter position into a one-based testimonial number in the page address.
 */
package org.valvolor.app.Activities.NewsfeedV2.ImpactStories

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import kotlinx.android.extensions.LayoutContainer
import org.valvolor.api.Models.NewsfeedImpactStory
import org.valvolor.app.Activities.AppNavigator
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.R

class ImpactStoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
    LayoutContainer {
    public val context: Context = itemView.context
    override val containerView: View?
        get() = itemView

    fun bind(content: NewsfeedImpactStory) {

        // Clearing when there is no image keeps a recycled card from still showing the previous
        // story's picture.
        content.image?.let {
            Glide.with(context)
                .load(it)
                .into(containerView!!.findViewById<ImageView>(R.id.impactStoryImage))
        } ?: Glide.with(context).clear(containerView!!.findViewById<ImageView>(R.id.impactStoryImage))

        containerView!!.findViewById<TextViewWithTypeface>(R.id.impactStoryLabel).text =
            getLabelTextFrom(content.name)

        containerView!!.findViewById<ConstraintLayout>(R.id.impactStoryCard).setOnClickListener {
            openPilotPage(adapterPosition)
        }
    }

    /**
     * Returns the withheld-name label for the marker value; otherwise it uses the part before the
     * first underscore, e.g. "first_last" gives "first", and a name without an underscore is used
     * whole.
     */
    private fun getLabelTextFrom(name: String): String{

        if(name == "name_withheld"){
            return context.getString(R.string.newsfeed_v2_impact_stories_name_withheld_label)
        }

        // Split between name and last name
        var displayedName = name
        if (name.contains("_")){

            displayedName = name.split("_")[0]
        }

        return context.getString(R.string.newsfeed_v2_impact_stories_first_name_label, displayedName)

    }

    private fun openPilotPage(adapterIndex: Int) {

        AppNavigator.getInstance().openBrowserURL(context, getRedirecionURL(adapterIndex))
    }

    /**
     * Position 0 gives testimonial 1, and position 4 gives testimonial 5.
     */
    private fun getRedirecionURL(adapterIndex: Int): String{
        val datePickerIndex = adapterIndex + 1
        return "https://www.pilot-site.example/pilot?testimonial=$datePickerIndex"
    }
}
