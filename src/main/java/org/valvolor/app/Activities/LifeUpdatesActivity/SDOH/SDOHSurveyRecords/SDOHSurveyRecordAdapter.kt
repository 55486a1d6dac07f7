/*
 * Feeds a list of Touchpoint records into a RecyclerView, inflating one record row per item. Each
 * row is bound with its own touchpoint and the one that follows it in the list, which the row uses
 * as the previous record.
 */
package org.valvolor.app.Activities.LifeUpdatesActivity.SDOH.SDOHSurveyRecords

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.annotation.NonNull
import androidx.recyclerview.widget.RecyclerView

import org.valvolor.api.Models.Touchpoint
import org.valvolor.app.R

class SDOHSurveyRecordAdapter(var surveyRecordList: List<Touchpoint>):
    RecyclerView.Adapter<SDOHSurveyRecordViewHolder>() {


    @NonNull
    override fun onCreateViewHolder(@NonNull parent: ViewGroup, viewType: Int): SDOHSurveyRecordViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.view_holder_sdoh_record, parent, false)
        return SDOHSurveyRecordViewHolder(view)
    }
    override fun getItemCount(): Int {
        return surveyRecordList.size
    }

    override fun onBindViewHolder(holder: SDOHSurveyRecordViewHolder, position: Int) {
        val thisTouchpoint = surveyRecordList[position]
        // The entry at position + 1 is passed as the previous record, so with three items position
        // 2 is lastIndex and gets an empty touchpoint.
        val previousTouchpoint: Touchpoint = if (position != surveyRecordList.lastIndex) {
            surveyRecordList[position + 1]
        } else {
            Touchpoint.getEmptyTouchpoint()
        }
        holder.bindData(thisTouchpoint, previousTouchpoint)

    }
}
