/*
 * A single skill chip. Construction inflates the chip layout into this view and binds its text
 * view, and setSkill shows the skill's name. A click hands this view and its skill to the removal
 * listener when one is set, while the editable flag is only stored and reported.
 */
package org.valvolor.app.Activities.CommonUI.SkillTags;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.valvolor.api.Models.Skill;
import org.valvolor.merchant.R;

public class TagView extends ConstraintLayout implements View.OnClickListener{



    @BindView(R.id.skillTxt)
    TextView skillTxt;
    Skill skill;
    boolean isEditable = false;
    SkillRemovalListener listener;

    public interface SkillRemovalListener {
        void onSkillRemoved(View view, Skill skill);
    }

    public TagView(Context context) {
        super(context);
        init(context);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * Inflation must come before binding so that the skillTxt id exists in the hierarchy; every
     * constructor runs this, so skillTxt is ready before setSkill.
     */
    private void init(Context context) {
        inflate(context, org.valvolor.app.R.layout.selected_skill_viewholder_not_editable, this);
        ButterKnife.bind(this);
    }

    public TextView getSkillTxtView() {
        return skillTxt;
    }

    public Skill getSkill() {
        return skill;
    }

    public boolean isEditable() {
        return isEditable;
    }

    /**
     * skill must be non-null, since its name is read at once.
     */
    public void setSkill(Skill skill) {
        this.skill = skill;
        this.skillTxt.setText(skill.getName());
    }

    public void setEditable(boolean editable) {
        this.isEditable = editable;
    }

    public void setListener(SkillRemovalListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // With no listener set, a click does nothing.
        if(this.listener != null) {
            this.listener.onSkillRemoved(this, this.skill);
        }
    }
}
