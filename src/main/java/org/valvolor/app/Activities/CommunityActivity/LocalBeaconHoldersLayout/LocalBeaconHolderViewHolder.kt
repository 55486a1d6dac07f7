/*
 * Binds one beacon holder to a list row and sets where a tap on that row leads. The row shows the
 * holder's name and its photo, loaded by Glide and center-cropped. The register label is visible
 * only when the holder's profile stage is "TEMPLATE". A tap runs the same stage check: a template
 * holder opens the intake screen by its beaconId, and any other holder opens its profile. The
 * adapter calls bindData each time a row is shown or reused.
 */
package org.valvolor.app.Activities.CommunityActivity.LocalBeaconHoldersLayout

import android.content.Context
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import kotlinx.android.extensions.LayoutContainer

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.app.Activities.AppNavigator
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.R

class LocalBeaconHolderViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
    LayoutContainer {
    fun bindData(beaconHolder: BeaconHolder) {
        containerView.findViewById<TextViewWithTypeface>(R.id.nameText).setText(beaconHolder.name)
        // Visibility is set in both branches because a recycled row would otherwise keep the label
        // state of the holder it showed before.
        if(beaconHolder.profileStage == "TEMPLATE") {
            containerView.findViewById<TextViewWithTypeface>(R.id.registerText).visibility = View.VISIBLE
        }
        else {
            containerView.findViewById<TextViewWithTypeface>(R.id.registerText).visibility = View.GONE
        }
        val context: Context = containerView.context
        Glide.with(context).load(beaconHolder.photo).centerCrop().into(containerView.findViewById<ImageView>(R.id.photo))
        // The listener is replaced on every bind, so the closure always captures the holder now
        // shown rather than an earlier one.
        containerView.findViewById<ConstraintLayout>(R.id.beaconHolderCardContainer).setOnClickListener {
            if(beaconHolder.profileStage == "TEMPLATE") {
                AppNavigator.getInstance().goToIntakeActivity(containerView.context, beaconHolder.beaconId)
            }
            else {
                AppNavigator.getInstance().goToProfile(containerView.context, beaconHolder)
            }
        }
    }
}
