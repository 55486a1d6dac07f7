/*
 * Fills one card for a BeaconHolder and routes its taps. bind loads the mobile photo, showing a
 * placeholder on error, and sets a join label containing the first name. Tapping the photo opens
 * the profile through AppNavigator, and tapping the label passes the holder to the listener. The
 * section holder reads the companion constants to size every card.
 */
package org.valvolor.app.Activities.NewsfeedV2.LowIncomeHolders

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import kotlinx.android.extensions.LayoutContainer
import org.valvolor.api.Models.BeaconHolder
import org.valvolor.app.Activities.AppNavigator
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.R

class LowIncomeViewHolder(itemView: View, val listener: LowIncomeViewHolderListener) : RecyclerView.ViewHolder(itemView),
    LayoutContainer {

    interface LowIncomeViewHolderListener {
        fun openJoinTeamFragment(beaconHolder: BeaconHolder)
    }

    /**
     * The widths are in dp and are converted to pixels by the section holder. The ratio multiplies
     * the bounded width to give the card height.
     */
    companion object {
        const val widthHeightRatio = 0.9
        const val marginRightInDp = 90f
        const val maxWidthInDp = 280f
        const val minWidthInDp = 260f
    }
    val context: Context = itemView.context

    override val containerView: View?
        get() = itemView

    /**
     * Listeners are set again on each bind, so a recycled card acts on its newest BeaconHolder.
     */
    fun bind(beaconHolder: BeaconHolder) {
        Glide.with(context)
            .load(beaconHolder.mobilePhoto)
            .error(R.drawable.bh_placeholder_profile)
            .into(containerView!!.findViewById<ImageView>(R.id.beaconHolderImage))

        containerView!!.findViewById<TextViewWithTypeface>(R.id.beaconHolderJoinLabel).text =
            getLabelTextFrom(beaconHolder)

        containerView!!.findViewById<ImageView>(R.id.beaconHolderImage).setOnClickListener {
            openProfile(beaconHolder)
        }

        containerView!!.findViewById<TextViewWithTypeface>(R.id.beaconHolderJoinLabel).setOnClickListener {
            listener.openJoinTeamFragment(beaconHolder)
        }
    }

    private fun getLabelTextFrom(beaconHolder: BeaconHolder): String{

        return context.getString(R.string.newsfeed_v2_low_income_holders_join_label, beaconHolder.firstName)

    }

    private fun openProfile(beaconHolder: BeaconHolder) {

        AppNavigator.getInstance().goToProfile(context, beaconHolder)
    }
}
