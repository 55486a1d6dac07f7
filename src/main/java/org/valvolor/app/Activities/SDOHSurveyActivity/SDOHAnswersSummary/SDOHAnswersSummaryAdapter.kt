/*
 * Shows one summary row per current answer, where each answer is a pair of question id and
 * selected rank id, and pairs it with the earlier answer to the same question when one exists. For
 * each row, the adapter looks up the question and any earlier answer, then passes them to the view
 * holder. Each holder receives the listener and the item count from the moment it was created.
 */
package org.valvolor.app.Activities.SDOHSurveyActivity.SDOHAnswersSummary

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import org.valvolor.api.Models.TouchpointAnswer
import org.valvolor.api.Models.TouchpointQuestion
import org.valvolor.app.R

class SDOHAnswersSummaryAdapter(
    var currentAnswerList: ArrayList<Pair<Int, Int>>,
    var previousAnswerList: ArrayList<TouchpointAnswer>,
    var toalOptionsForQuestions: Map<Int, TouchpointQuestion>,
    var listener: SDOHAnswersSummaryViewHolder.SDOHAnswersSummaryViewHolderListener
) : RecyclerView.Adapter<SDOHAnswersSummaryViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SDOHAnswersSummaryViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_holder_beacon_renewal_checkin, parent, false)
        return SDOHAnswersSummaryViewHolder(
            view,
            listener,
            itemCount
        )
    }

    override fun getItemCount(): Int {
        return currentAnswerList.size
    }

    override fun onBindViewHolder(holder: SDOHAnswersSummaryViewHolder, position: Int) {
        val answer = currentAnswerList[position]
        var previousAnswer: TouchpointAnswer? = null
        if(previousAnswerList.isNotEmpty()) {
            for (previous in previousAnswerList) {
                // A previous answer matches only when its question id equals the pair's first
                // value and the current selection is not -1, so a -1 selection never shows an
                // earlier value; the first match wins.
                val matchingQuestion =
                    previous.question != null && answer.second != -1 && previous.question!!.id == answer.first
                if (matchingQuestion) {
                    previousAnswer = previous
                    break
                }
            }
        }
        // Throws if the map has no entry for this question id.
        val currentQuestion = toalOptionsForQuestions[answer.first]!!
        holder.bindData(answer, currentQuestion, previousAnswer)

    }

}
