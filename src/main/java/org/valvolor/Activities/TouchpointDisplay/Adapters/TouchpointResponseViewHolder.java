/*
 * Holds one question-and-answer row. It looks up its two text views once at construction, gives
 * each its own typeface, and lets the adapter set their text on every bind.
 */
package org.valvolor.Activities.TouchpointDisplay.Adapters;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.valvolor.api.R;
import org.valvolor.utils.Fonts;

public class TouchpointResponseViewHolder extends RecyclerView.ViewHolder {

    TextView mResponseQuestionTextview;
    TextView mResponseAnswerTextview;

    /**
     * The context is used only to load typefaces; itemView must already be inflated from a layout
     * containing both ids, since the setters write to whatever these lookups return.
     */
    public TouchpointResponseViewHolder(Context context, View itemView) {
        super(itemView);

        mResponseQuestionTextview = itemView.findViewById(R.id.response_question_textview);
        mResponseAnswerTextview = itemView.findViewById(R.id.response_answer_textview);

        Fonts.apply(context, mResponseQuestionTextview, "Nudista-Light.ttf");
        Fonts.apply(context, mResponseAnswerTextview, "manrope-regular.otf");
    }

    public void setQuestionText(String questionText) {
        mResponseQuestionTextview.setText(questionText);
    }

    public void setAnwserText(String answerText) {
        mResponseAnswerTextview.setText(answerText);
    }


}
