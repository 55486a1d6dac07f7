/*
 * Fills an announcement card from the Highlight half of a category/highlight pair. bind sets the
 * title and button label, then makes the whole card clickable. A click goes to openURL, which
 * hands the highlight's first button URL to the shared AppNavigator, either as a deep link or as a
 * browser URL. The NewsfeedCategory half of the pair is not read.
 */
package org.valvolor.app.Activities.NewsfeedV2.Announcements

import android.content.Context
import android.net.Uri
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer
import org.valvolor.api.Models.Highlight
import org.valvolor.api.Models.NewsfeedCategory
import org.valvolor.app.Activities.AppNavigator
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.R

class AnnouncementCardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), LayoutContainer {

    override val containerView: View
        get() = itemView

    /**
     * Taken once from the item view and passed to the navigator on every click.
     */
    var context: Context = itemView.context

    fun bind(content: Pair<NewsfeedCategory, Highlight>) {

        val highlight = content.second

        containerView.findViewById<TextViewWithTypeface>(R.id.announcementTitle).text = highlight.title

        containerView.findViewById<TextViewWithTypeface>(R.id.announcementButton).text = highlight.buttonLabel1

        // The listener is replaced on each bind, so a recycled card opens the URL of the highlight
        // bound last.
        containerView.findViewById<ConstraintLayout>(R.id.announcementCard).setOnClickListener{
            openURL(highlight.buttonUrl1)
        }
    }

    private fun openURL(url: String?){
        // A null URL makes the click do nothing.
        url?.let {
            // The prefix check is case-sensitive; any other string goes to the browser path.
            if (it.startsWith("samaritan://")) {
                /** Intent Router for deep links */
                AppNavigator.getInstance().openDeepLink(context, Uri.parse(it))
            } else {
                AppNavigator.getInstance().openBrowserURL(context, it)
            }
        }
    }


}
