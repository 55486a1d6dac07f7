/*
 * Binds each Touchpoint in content, by position, to a card inflated at the fixed itemWidth. The
 * adapter is also every card's TouchpointsCardListener. Cards ask it for question details and rank
 * names, which it pulls once from the enclosing TouchpointsSectionListener and then caches. Card
 * taps become AppNavigator calls made with the adapter's context.
 */
package org.valvolor.app.Activities.NewsfeedV2.Touchpoints

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.Models.Touchpoint
import org.valvolor.api.Models.TouchpointQuestion
import org.valvolor.app.Activities.AppNavigator
import org.valvolor.app.R

class TouchpointsAdapter(var content: List<Touchpoint>, var context: Context,
                         val listener: TouchpointsSectionListener, val itemWidth:Int):
        RecyclerView.Adapter<TouchpointsViewHolder>(), TouchpointsViewHolder.TouchpointsCardListener{

    private lateinit var touchpointQuestionMap:Map<Int, TouchpointQuestion>
    private lateinit var determinantRankNames:Map<Int, String>


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TouchpointsViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_holder_newsfeed_v2_touchpoints_card, parent, false)
        // Inflating against the parent without attaching gives the view layout params, so the
        // width can be overridden here; every card gets the same itemWidth in pixels.
        view.layoutParams.width = itemWidth
        return TouchpointsViewHolder(view, this)
    }

    override fun getItemCount(): Int {
        return content.size
    }

    override fun onBindViewHolder(holder: TouchpointsViewHolder, position: Int) {
        holder.bind(content[position])
    }



    override fun getDeterminantRankNames(): Map<Int, String> {
        // Only the first call fetches the rank names from the section listener; every later call
        // reuses that same map.
        if(!this::determinantRankNames.isInitialized){
            determinantRankNames = listener.getDeterminantRankNames()
        }
        return determinantRankNames
    }

    override fun getTouchpointQuestionWithDetails(touchpointQuestionId: Int): TouchpointQuestion {
        // The question map is fetched lazily from the listener in the same way, once per adapter.
        if(!this::touchpointQuestionMap.isInitialized){
            touchpointQuestionMap = listener.getTouchpointQuestionMap()
        }
        // An id missing from the map makes this throw, so the listener's map must hold every
        // question id a card asks for.
        return this.touchpointQuestionMap[touchpointQuestionId]!!

    }

    public interface TouchpointsSectionListener{
        fun getTouchpointQuestionMap():Map<Int, TouchpointQuestion>
        fun getDeterminantRankNames():Map<Int,String>
    }


    override fun openBeaconHolderProfile(beaconHolder: BeaconHolder) {
        AppNavigator.getInstance().goToProfile(context, beaconHolder)
    }

    override fun openLifecareVisitSummary(touchpoint: Touchpoint) {
        AppNavigator.getInstance().goToTouchpoint(context, touchpoint)
    }



}
