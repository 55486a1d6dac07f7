/*
 * Shows Highlight items as announcement tiles, each with its first button label, title and cover
 * image. A tap reports the item's buttonUrl1, which may be null, through the listener lambda, so
 * the caller decides how to open it. announcements is a public var, so a caller that swaps it must
 * notify RecyclerView for the change to appear.
 */
package org.valvolor.app.Activities.NewsfeedV2.BeaconHolders

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import org.valvolor.api.Models.Highlight
import org.valvolor.app.R

class AnnouncementsAdapter(var announcements: List<Highlight>, val listener: (link: String?)->Unit): RecyclerView.Adapter<AnnouncementsAdapter.AnnouncementVH>() {

    /**
     * Set from the parent on each onCreateViewHolder and null until the first holder exists, which
     * is why the image load below is null-guarded.
     */
    var context: Context? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnnouncementVH {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.announcement_view, parent, false)
        context = parent.context

        return AnnouncementVH(view)
    }

    override fun getItemCount()= announcements.size

    override fun onBindViewHolder(holder: AnnouncementVH, position: Int) {



        holder.itemView.findViewById<TextView>(R.id.title_1).text = announcements[position].buttonLabel1
        holder.itemView.findViewById<TextView>(R.id.main_title).text = announcements[position].title

        context?.let {
            // Glide loads coverPhoto into bg_image asynchronously.
            Glide.with(it).load(announcements[position].coverPhoto).into(holder.itemView.findViewById<ImageView>(R.id.bg_image))
        }


        holder.itemView.setOnClickListener {

            // position is captured at bind time, so the tap reads the list at that index.
            listener.invoke(announcements[position].buttonUrl1)

        }
    }

    class AnnouncementVH(itemView: View): RecyclerView.ViewHolder(itemView)
}
