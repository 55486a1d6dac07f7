/*
 * Shows one check-in row for each current answer. Each row is paired with the earlier answer to
 * the same question and with that question's definition, looked up by question id. All three are
 * handed to CheckInListViewHolder.bindData.
 */
package org.valvolor.app.Activities.LifecareVisitSummary.CheckinList

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

import org.valvolor.api.Models.TouchpointAnswer
import org.valvolor.api.Models.TouchpointQuestion
import org.valvolor.app.R

class CheckinListAdapter(
    private val currentAnswerList: ArrayList<TouchpointAnswer>,
    private val previousAnswerList: ArrayList<TouchpointAnswer>,
    private val toalOptionsForQuestions: Map<Int, TouchpointQuestion>,
    private val listener: CheckInListViewHolder.CheckinQuestionViewHolderListener
    ) : RecyclerView.Adapter<CheckInListViewHolder>() {

    override fun getItemCount(): Int =
        currentAnswerList.size

    /**
     * Each holder gets the item count at creation time and later uses it to spot the last row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CheckInListViewHolder =
        CheckInListViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.view_holder_beacon_renewal_checkin,
                parent,
                false
            ), listener, itemCount
        )


    override fun onBindViewHolder(holder: CheckInListViewHolder, position: Int) {

        val question = currentAnswerList.get(position)
        var thisQuestionPrevious: TouchpointAnswer? = null

        if (previousAnswerList.isNotEmpty())
        {
            // Linear search: the first earlier answer with the same question id is used, and any
            // later duplicates are ignored.
            for (answer in previousAnswerList)
            {
                // Only answers whose questions are both known can match
                if (answer.question != null && question.question != null && answer.question!!.id == question.question!!.id)
                {
                    thisQuestionPrevious = answer
                    break
                }
            }
        }
        // The current answer's question, and its entry in the map, must both exist, or the !!
        // checks throw.
        val tpQuestion = toalOptionsForQuestions[question.question!!.id]
        holder.bindData(question, tpQuestion!!, thisQuestionPrevious)
    }

}
