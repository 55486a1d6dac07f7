/*
 * A RelativeLayout that builds a swipe-to-activate control from the swipe_button layout: a sliding
 * thumb, a centred label, a trail background and a check mark. A tap goes through onClick to
 * runAnimation. When the control is off, that slides the thumb to the trail's end while fading it,
 * then calls notifyChange. move and release hold the drag math. They place the thumb from a
 * MotionEvent's x and, on release, either expand or collapse depending on the active flag and how
 * far the thumb travelled. The active flag is the shared state, and notifyChange flips it and
 * passes the new value to the registered OnStateChangeListener.
 */
package org.valvolor.app.Activities.ProfileActivity.Components;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.valvolor.app.R;

public class SwipeButton extends RelativeLayout implements View.OnClickListener, Animation.AnimationListener {
    private final String TAG = "SWIPE_BUTTON";
    @BindView(R.id.slidingButton) public ImageView slidingButton;
    @BindView(R.id.centerText) public TextView centerText;
    @BindView(R.id.swipeTrail) public RelativeLayout swipeTrail;
    @BindView(R.id.breakIceCheck) public ImageView breakIceCheck;

    private String text;
    private float initialX;
    /**
     * Switched-on flag. notifyChange flips and reports it, and expandButton and collapseButton
     * then force it back to false.
     */
    private boolean active;

    private ObjectAnimator alpha;

    private int initialButtonWidth;
    private OnStateChangeListener onStateChangeListener;
    private Drawable disabledDrawable, enabledDrawable;
    private int counterForJustOneBreakTheIce = 1;
    private ObjectAnimator slide;

    public SwipeButton(Context context) {
        super(context);
        init(context, null, -1, -1);
    }

    public SwipeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, null, -1, -1);
    }

    public SwipeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, -1, -1);
    }

    public SwipeButton(Context context, final AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, -1);

    }


    private void init(Context context, final AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        active = false;
        inflate(context, R.layout.swipe_button, this);
        // Must follow inflate, because the binding looks up the four views inside the layout just
        // inflated into this view; until then the bound fields are null.
        ButterKnife.bind(this);

        // active was set to false two lines above, so this takes the first branch and taps
        // anywhere on the control reach onClick.
        if (!active) {
            setOnClickListener(this);
        } else {

            slidingButton.setVisibility(GONE);

        }
        disabledDrawable = getContext().getResources().getDrawable(R.drawable.swipe_button_off);
        enabledDrawable = getContext().getResources().getDrawable(R.drawable.swipe_button_on);
        // Read right after inflation, before any layout pass. move uses it as the leftmost thumb
        // threshold, and collapseButton uses it as the resting x it restores.
        initialX = slidingButton.getX();

    }

    public String getText() {
        // The "SWIPE" fallback applies only to this getter; centerText shows whatever setText last
        // received, including null or empty.
        return text == null || text.isEmpty() ? "SWIPE" : text;
    }

    public void setText(String text) {
        this.text = text;
        centerText.setText(text);
    }

    public void setOnStateChangeListener(OnStateChangeListener onStateChangeListener) {
        this.onStateChangeListener = onStateChangeListener;
    }

    /**
     * Example with a width of 1000, a thumb width of 100 and initialX 0: an event at x=400 passes
     * both checks (400 > 50, 450 < 1000), so the thumb moves to 350 and the label alpha becomes 1
     * - 1.3 * 450 / 1000 = 0.415. The half width uses integer division.
     */
    private void move(MotionEvent motionEvent) {
        if (motionEvent.getX() > initialX + slidingButton.getWidth() / 2) {
            if (motionEvent.getX() + slidingButton.getWidth() / 2 < getWidth()) {
                slidingButton.setX(motionEvent.getX() - slidingButton.getWidth() / 2);
                centerText.setAlpha(1 - 1.3f * (slidingButton.getX() + slidingButton.getWidth()) / getWidth());
            }
        }
        // Pins the thumb to the right end once the finger passes it. With the numbers above, an
        // event at x=980 skips the first block (1030 is not < 1000) and lands here, setting x to
        // 900.
        if (motionEvent.getX() + slidingButton.getWidth() / 2 > getWidth()) {
            if (slidingButton.getX() + slidingButton.getWidth() / 2 < getWidth()) {
                slidingButton.setX(getWidth() - slidingButton.getWidth());
            }
        }
    }

    /**
     * When the control is off, it expands only if the thumb's right edge is past 85% of the width.
     * With a width of 1000 and a thumb width of 100, x=760 gives 860 > 850 and expands, while
     * x=740 gives 840 and goes to moveButtonBack.
     */
    private void release() {
        counterForJustOneBreakTheIce++;

        if (active) {
            collapseButton();
        } else {
            initialButtonWidth = slidingButton.getWidth();
            if (slidingButton.getX() + slidingButton.getWidth() > getWidth() * 0.85) {
                expandButton();
            } else {
                moveButtonBack();
            }
        }
    }


    /**
     * Reached from release only while active is false, so notifyChange flips it to true and
     * reports true before active is reset to false. The thumb is hidden, the check is shown, and
     * the label switches to white 15sp with 75px left padding.
     */
    private void expandButton() {
        Log.d(TAG, "Expanding Button....");

        slidingButton.setVisibility(INVISIBLE);
        breakIceCheck.setVisibility(VISIBLE);
        swipeTrail.setBackground(enabledDrawable);

        slidingButton.setVisibility(GONE);
        slidingButton.setBackground(disabledDrawable);
        breakIceCheck.setBackground(disabledDrawable);
        centerText.setTextSize(15f);
        centerText.setTextColor(getContext().getResources().getColor(R.color.white));
        centerText.setPadding(75, 0, 0, 0);
        centerText.setAlpha(1.0f);
        notifyChange();
        active = false;
    }

    /**
     * Reached from release only while active is true, so notifyChange reports false. This undoes
     * expandButton's look: the thumb returns to initialX and becomes visible, the check is hidden,
     * the trail is disabled and the label goes back to purple 20sp with 200px padding.
     */
    private void collapseButton() {
        Log.d(TAG, "Collapsing Button....");

        slidingButton.setX(initialX);
        slidingButton.setVisibility(VISIBLE);
        breakIceCheck.setVisibility(INVISIBLE);
        slidingButton.setBackground(disabledDrawable);
        breakIceCheck.setBackground(disabledDrawable);

        swipeTrail.setBackground(disabledDrawable);

        centerText.setTextSize(20f);
        centerText.setTextColor(getContext().getResources().getColor(R.color.purple0));
        centerText.setPadding(200, 0, 0, 0);
        centerText.setAlpha(1.0f);

        notifyChange();
        active = false;

    }

    private void moveButtonBack() {
        Log.d(TAG, "Moving Button Back....");
    }

    // Toggles the active state and reports the new value to the listener.
    private void notifyChange() {
        active = !active;
        if (onStateChangeListener != null) onStateChangeListener.stateChanged(active);
    }


    @Override
    public void onClick(View v) {
        runAnimation();
    }

    /**
     * When off, the thumb animates and notifyChange reports true. When already on, the thumb is
     * only hidden and no change is reported. Both paths then apply the same enabled trail and
     * white label styling.
     */
    private void runAnimation() {
        if (!active) {

            animation();

            notifyChange();

        }
        else {
            slidingButton.setVisibility(GONE);

        }
        swipeTrail.setBackground(enabledDrawable);

        centerText.setTextSize(15f);
        centerText.setTextColor(getContext().getResources().getColor(R.color.white));
        centerText.setPadding(75, 0, 0, 0);

    }

    // Slides the button to the end of the trail while fading it out.
    private void animation() {

        // Animates the "x" property so the thumb's right edge meets the trail's right end; for
        // example, a trail of 1000 and a thumb of 100 give a target x of 900.
        slide = ObjectAnimator.ofFloat(slidingButton, "x", swipeTrail.getWidth() - slidingButton.getWidth());
        slide.setDuration(1000);

        // Runs in parallel with the same 1000 ms duration, so the thumb is fully transparent just
        // as it reaches the end.
        alpha = ObjectAnimator.ofFloat(slidingButton, View.ALPHA, 1.0f, 0.0f);
        alpha.setDuration(1000);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(slide, alpha);
        animatorSet.start();

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {


        slidingButton.setVisibility( View.INVISIBLE);

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Receives the new value of active after each flip in notifyChange.
     */
    public interface OnStateChangeListener { void stateChanged(boolean active); }
}
