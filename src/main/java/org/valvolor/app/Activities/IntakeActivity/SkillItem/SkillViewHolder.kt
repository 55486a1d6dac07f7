/*
 * Shows one skill's name and wires its remove button to report that name and the row's adapter
 * position at tap time, leaving the actual removal to the listener.
 */
package org.valvolor.app.Activities.IntakeActivity.SkillItem

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.selected_skill_view_holder.view.*
import org.valvolor.api.Models.Skill

class SkillViewHolder(itemView: View, override var containerView: View, private var listener: SkillSelectedToRemoveListener) :
    RecyclerView.ViewHolder(itemView), LayoutContainer {
    private var skill: Skill? = null

    fun bindData(skill: Skill) {
        this.skill = skill
        containerView.skillTxt.text = skill.name
        // The click listener is replaced on each bind, so a recycled row reports the skill it
        // currently shows.
        containerView.removeSkillBtn.setOnClickListener{
            listener.onSkillRemoved(skill.name, adapterPosition)
        }
    }

    interface SkillSelectedToRemoveListener{
        fun onSkillRemoved(skillName: String, position: Int)
    }
}
