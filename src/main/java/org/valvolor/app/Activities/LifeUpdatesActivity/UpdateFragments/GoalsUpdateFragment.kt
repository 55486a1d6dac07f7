/*
 * Shows the goal actions from the shared life-updates view model in a vertical list, with a
 * message when loading ends and no goals exist. Once the view exists, the list gets an empty
 * adapter and a linear layout manager. After that, each goals emission installs a new adapter, and
 * the content-loaded flag decides whether the empty-list text appears.
 */
package org.valvolor.app.Activities.LifeUpdatesActivity.UpdateFragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import org.valvolor.api.Models.GoalAction
import org.valvolor.app.Activities.CommonUI.TextViewWithTypeface
import org.valvolor.app.Activities.LifeUpdatesActivity.Goals.GoalsListAdapter
import org.valvolor.app.R

class GoalsUpdateFragment : UpdateFragment() {
    /**
     * Holds only the empty adapter made in setupGoalsLayout; adapters built for later goal lists
     * are set on the recycler view but not stored here.
     */
    var goalsListAdapter: GoalsListAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_goals_updates, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupGoalsLayout()
        viewModel.goals.observe(viewLifecycleOwner, object : Observer<ArrayList<GoalAction>> {
            override fun onChanged(goals: ArrayList<GoalAction>) {
                // A new adapter is built for every emitted list instead of updating the old one,
                // so the recycler view always shows the latest list the view model emitted.
                requireView().findViewById<RecyclerView>(R.id.goalUpdatesRecyclerView).adapter = GoalsListAdapter(goals)
                requireView().findViewById<RecyclerView>(R.id.goalUpdatesRecyclerView).adapter!!.notifyDataSetChanged()
            }
        })
        viewModel.contentLoaded.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(loaded: Boolean) {
                // Acts only once loading is reported finished, and goals must already hold a value
                // by then or the !! throws; this code only ever makes the message visible, never
                // hides it.
                if (loaded) if (viewModel.goals.value!!.isEmpty()) requireView().findViewById<TextViewWithTypeface>(R.id.noGoalsText).visibility = View.VISIBLE
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.goals.removeObservers(this)
        viewModel.contentLoaded.removeObservers(this)
    }

    /**
     * Must run from onViewCreated or later, since requireView throws while the fragment has no
     * view.
     */
    private fun setupGoalsLayout() {
        // recycler view needs data
        goalsListAdapter = GoalsListAdapter(ArrayList())
        requireView().findViewById<RecyclerView>(R.id.goalUpdatesRecyclerView).adapter = goalsListAdapter
        requireView().findViewById<RecyclerView>(R.id.goalUpdatesRecyclerView).layoutManager = LinearLayoutManager(context)
    }

    companion object {
        fun newInstance(): GoalsUpdateFragment {
            return GoalsUpdateFragment()
        }
    }
}
