/*
 * Shows one row per current answer and, for each, looks up the first earlier answer with the same
 * question id so the row can show a change. The listener supplies label colors to every holder.
 */
package org.valvolor.app.Activities.LifeUpdatesActivity.SDOH.SDOHAnswers

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import org.valvolor.api.Models.TouchpointAnswer
import org.valvolor.app.R

class SDOHAnswersAdapter(
    var answerList: ArrayList<TouchpointAnswer>,
    var previousAnswerList: ArrayList<TouchpointAnswer>,
    var listener: SDOHAnswersViewHolder.SDOHAnswersViewHolderListener
) : RecyclerView.Adapter<SDOHAnswersViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SDOHAnswersViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.view_holder_sdoh_record_answers, parent, false)
        // The holder receives the list size as it is when the holder is created, not as it is when
        // the holder is later rebound.
        return SDOHAnswersViewHolder(view, listener, itemCount)
    }

    override fun getItemCount(): Int {
        return answerList.size
    }

    override fun onBindViewHolder(holder: SDOHAnswersViewHolder, position: Int) {
        val answer = answerList[position]

        // Find previous answer for answer if there is one
        var previousAnswer: TouchpointAnswer? = null
        // A previous answer is searched only when the current answer's value is not -1, so
        // unanswered rows always get null. Matching needs answer.question to be non-null, or !!
        // throws here and in bindData.
        if (previousAnswerList.isNotEmpty()) {
            for (pAnswer in previousAnswerList) {
                if (pAnswer.question != null) {
                    // -1 marks an unanswered question
                    if (answer.answer.toInt() != -1) {
                        if (pAnswer.question!!.id == answer.question!!.id) {
                            previousAnswer = pAnswer
                            break
                        }
                    }
                }

            }
        }

        holder.bindData(answer, answer.question!!, previousAnswer)
    }
}
