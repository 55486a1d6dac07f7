/*
 * Shows a list of skills as a wrapping row of TagView chips. setTags stores the list, sorts it in
 * place and rebuilds the children. Each Skill becomes a TagView that takes the group's current
 * editable flag and removal listener and gets a fresh view id. All the new tags then receive the
 * font in one call. The flag and listener are read only while tags are built, so setTagsEditable
 * and setListener must be called before setTags to affect them.
 */
package org.valvolor.app.Activities.CommonUI.SkillTags;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.flexbox.FlexboxLayout;

import java.util.Collections;
import java.util.List;

import org.valvolor.api.Models.Skill;
import org.valvolor.app.R;
import org.valvolor.utils.Fonts;

public class TagGroup extends FlexboxLayout {


    /**
     * This is the same list object the caller passed to setTags, so it shows the sorted order
     * after loading.
     */
    private List<Skill> tags;
    private boolean tagsEditable = false;
    private static final String TAG = "SKILL_TAGS";
    private int[] skillsUUID;
    TagView.SkillRemovalListener listener;
    private static final int RIGTH_MARGING = 5;

    public TagGroup(Context context) {
        super(context);
    }

    public TagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public List<Skill> getTags() {
        return tags;
    }

    public boolean isTagsEditable() {
        return tagsEditable;
    }

    public void setTagsEditable(boolean tagsEditable) {
        this.tagsEditable = tagsEditable;
    }

    /**
     * Sorts the caller's list in place, so Skill must be comparable and the list modifiable; a
     * null list fails at the sort.
     */
    public void setTags(List<Skill> tags) {
        this.tags = tags;
        loadSkillsTags(tags);
    }

    public void setListener(TagView.SkillRemovalListener listener) {
        this.listener = listener;
    }

    private TagView createTagView(final Skill skill) {
        TagView tv = new TagView(getContext());
        tv.setListener(this.listener);
        // Converts 10 dp to pixels for the current display, e.g. 20 px at density 2.0; the int
        // cast drops any fraction.
        int dpMargins = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                10, getContext().getResources().getDisplayMetrics());
        FlexboxLayout.LayoutParams params = new FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT,
                FlexboxLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = dpMargins;
        params.rightMargin = dpMargins;
        tv.setLayoutParams(params);

        TextView skillTxtView = tv.getSkillTxtView();
        skillTxtView.setTextColor(getContext().getResources().getColor(R.color.white));
        // Non-editable tags get bold text and new ConstraintLayout params with a zero top margin,
        // which replace the text view's existing params.
        if(!this.tagsEditable) {
            skillTxtView.setTypeface(null, Typeface.BOLD);
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = 0;
            skillTxtView.setLayoutParams(layoutParams);
        }

        tv.setSkill(skill);
        tv.setEditable(this.tagsEditable);
        return tv;
    }

    private void loadSkillsTags(List<Skill> tags) {
        View[] views;
        Collections.sort(tags);
        // Old tags are removed first, so a repeated setTags replaces the row rather than appending
        // to it.
        this.removeAllViews();
        skillsUUID = new int[tags.size()];
        views = new View[tags.size()];
        for(int i = 0; i<tags.size(); i++) {
            final Skill skill = tags.get(i);
            TagView tv = createTagView(skill);
            // This click handler only logs three widths for debugging: the tag's natural width,
            // the group's natural width and the group's laid-out width.
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    int skillTextWidth = getViewWidthgMeasurement(view);
                    int availableLayoutWidth = getViewWidthgMeasurement(TagGroup.this);
                    int parentWdith = TagGroup.this.getWidth();
                    Log.d(TAG,skill.getName() + " measurements: " +
                            "availableLayoutWidthForDisplayTag => " + availableLayoutWidth +"\t" +
                            "skillTextWidth => " + skillTextWidth + "\t" +
                            "parentWdith => " + parentWdith
                    );
                }
            });
            // Each tag gets an id unique within the process, and skillsUUID keeps the ids in list
            // order.
            int UUID = View.generateViewId();
            skillsUUID[i] = UUID;
            tv.setId(UUID);
            this.addView(tv);
            views[i] = tv;
        }

        // The tags are collected in an array so that a single call can hand all of them, with the
        // font asset name, to Fonts.apply.
        Fonts.apply(getContext(), views, "manrope-regular.otf");

    }

    /**
     * Measures with UNSPECIFIED width and height, so it returns the width the view wants with no
     * limit, not its on-screen width. The call overwrites the view's measured size until the next
     * layout pass.
     */
    private int getViewWidthgMeasurement(View view) {
        //Just measure before calling to be successfull!
        int widthspec = View.MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED);
        view.measure(widthspec, heightSpec);
        int i = view.getMeasuredWidth();

        return i;
    }


}
