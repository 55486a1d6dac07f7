/*
 * Lists Skill items in a RecyclerView using the selected_skill_view_holder row. Each
 * SkillViewHolder shows one skill name and forwards its remove-button taps to the listener; the
 * adapter never changes skillList itself.
 */
package org.valvolor.app.Activities.IntakeActivity.SkillItem

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import org.valvolor.api.Models.Skill
import org.valvolor.app.R

class SkillAdapter(var skillList: ArrayList<Skill>, val listener : SkillViewHolder.SkillSelectedToRemoveListener): RecyclerView.Adapter<SkillViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SkillViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.selected_skill_view_holder, parent, false)

        return SkillViewHolder(view, view, listener)
    }

    override fun getItemCount(): Int {
        return skillList.size
    }

    override fun onBindViewHolder(holder: SkillViewHolder, position: Int) {
        val skill = skillList[position]
        holder.bindData(skill)
    }

}
