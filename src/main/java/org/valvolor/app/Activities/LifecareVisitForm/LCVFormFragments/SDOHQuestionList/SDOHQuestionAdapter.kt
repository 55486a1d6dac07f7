package org.valvolor.app.Activities.LifecareVisitForm.LCVFormFragments.SDOHQuestionList

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import org.valvolor.api.Models.Touchpoint
import org.valvolor.api.Models.TouchpointAnswer
import org.valvolor.api.Models.TouchpointQuestion
import org.valvolor.app.R

class SDOHQuestionAdapter(
    var questions: List<TouchpointQuestion>,
    var previousAnswers: List<TouchpointAnswer>,
    var lastLCV: Touchpoint?,
    var listener: SDOHQuestionViewHolder.TouchpointAnswerViewHolderListener,
    var bottomMargin: Int = 0,
)
    : RecyclerView.Adapter<SDOHQuestionViewHolder>()
{
    var viewList: ArrayList<View> = arrayListOf()
    val debugList: ArrayList<String> = arrayListOf()


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SDOHQuestionViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_holder_lcv_question_list, parent, false)
        // One entry per created view holder, not per position, since holders are recycled.
        viewList.add(view)
        return SDOHQuestionViewHolder(view, view, listener, bottomMargin)
    }

    override fun onBindViewHolder(holder: SDOHQuestionViewHolder, position: Int) {
        //Pre-populate with the previous answer to the same question, if there is one
        val answer = if (previousAnswers.isNotEmpty()) {
            // Takes the first previous answer for this question, or null when none matches. The
            // visit form's list holds null for a question never answered.
            previousAnswers.filter { it?.question?.id == questions[position].id}.getOrNull(0)
        } else {
            // With no previous answers at all, an empty answer is bound instead of null.
            TouchpointAnswer()
        }

        holder.bindData(questions[position], answer, lastLCV)
    }

    fun notifyDataSetChangedWithReset(){
        // Replaces the list before rebinding so views from earlier creations are not kept.
        viewList = arrayListOf()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return questions.size
    }
}
