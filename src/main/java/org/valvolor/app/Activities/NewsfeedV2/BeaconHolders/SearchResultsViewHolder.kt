/*
 * Shows one BeaconHolder as a card with its name, a photo loaded by Glide and a fixed
 * "chevron-right" label. A tap on the card is forwarded to BeaconHoldersViewHolderListener with
 * the bound model. The adapter supplies the listener at construction, and bind runs on every
 * reuse, replacing the text, the image and the click target together.
 */
package org.valvolor.app.Activities.NewsfeedV2.BeaconHolders

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import kotlinx.android.extensions.LayoutContainer
import org.valvolor.api.Models.BeaconHolder
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.R

class SearchResultsViewHolder(itemView: View,

                              val listener: BeaconHoldersViewHolderListener
): RecyclerView.ViewHolder(itemView), LayoutContainer {

    override val containerView: View
        get() = itemView

    private val context: Context = itemView.context

    /**
     * The single callback the adapter hands to every row; it receives the whole BeaconHolder
     * model.
     */
    interface BeaconHoldersViewHolderListener {
        fun onBeaconHolderClicked(beaconHolder: BeaconHolder)
    }

    fun bind(beaconHolder: BeaconHolder) {
        containerView.findViewById<TextViewWithTypeface>(R.id.nameText).text = getAbbreviatedName(beaconHolder)

        Glide.with(context)
            .load(beaconHolder.photo)
            .error(R.drawable.bh_placeholder_profile)
            .into(containerView.findViewById<ImageView>(R.id.photo))

        containerView.findViewById<TextViewWithTypeface>(R.id.registerText).text = "chevron-right"


        containerView.findViewById<CardView>(R.id.beaconHolderCardView).setOnClickListener {
            listener.onBeaconHolderClicked(beaconHolder)
        }
    }

    /**
     * Returns the name unchanged.
     */
    private fun getAbbreviatedName(beaconHolder: BeaconHolder): String {
        return beaconHolder.name
    }
}
