/*
 * Feeds a list of TouchpointQuestion items into a RecyclerView, inflating one
 * view_holder_intake_sdoh_question row per item and giving every row the same listener, so answers
 * from any row reach one handler. The list is fixed at construction, since nothing shown replaces
 * it.
 */
package org.valvolor.app.Activities.IntakeActivity.StepFragments.SDOHQuestionList

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import org.valvolor.api.Models.TouchpointQuestion
import org.valvolor.app.R

class SDOHQuestionListAdapter(
    private var questionList: ArrayList<TouchpointQuestion> = ArrayList(),
    val listener: SDOHQuestionListViewHolder.IntakeSDOHQuestionViewHolderListener
) : RecyclerView.Adapter<SDOHQuestionListViewHolder>() {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): SDOHQuestionListViewHolder {
        // Passing parent with attachToRoot false applies the parent's layout params but leaves
        // attaching the row to RecyclerView.
        return LayoutInflater.from(parent.context).inflate(
            R.layout.view_holder_intake_sdoh_question,
            parent,
            false
        ).let { itemView ->
            SDOHQuestionListViewHolder(itemView, listener)
        }
    }

    override fun getItemCount(): Int {
        return questionList.size
    }

    override fun onBindViewHolder(holder: SDOHQuestionListViewHolder, position: Int) {
        holder.bindData(questionList[position])
    }
}
