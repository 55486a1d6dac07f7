/*
 * A ViewPager that ignores all touch input, so pages change only through the goTo methods, which
 * record the chosen page in an enum and then scroll to its index. The last-page check compares
 * that recorded index with a page count the caller must set. The critical page is only stored and
 * returned here; the pager itself does not read it.
 */
package org.valvolor.app.Activities.RedemptionViews.RedemptionPager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class RedemptionPager extends ViewPager {


    /**
     * Starts at FIRST_PAGE and only the goTo methods update it, so a page change made by calling
     * setCurrentItem directly is not reflected here.
     */
    private PagerPosition currentPosition = PagerPosition.FIRST_PAGE;
    private int totalPages;

    private  PagerPosition criticalPage;


    /**
     * Each constant carries its zero-based adapter index, and toString returns that index as text,
     * so FIRST_PAGE prints "0".
     */
    public enum PagerPosition {
        FIRST_PAGE(0),
        SECOND_PAGE(1),
        THIRD_PAGE(2);

        private final int value;

        PagerPosition(int i) {
            this.value = i;
        }

        public int getValue() {
            return this.value;
        }

        public String toString() {
            return String.valueOf(this.value);
        }

    }

    public RedemptionPager(Context context) {
        super(context);
    }

    public RedemptionPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returning false from both touch hooks means swipes and taps never move the pager.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    public void goToFirstPage() {
        setCurrentItem((currentPosition = PagerPosition.FIRST_PAGE).getValue());
    }

    public void goToSecondPage() {
        setCurrentItem((currentPosition = PagerPosition.SECOND_PAGE).getValue());

    }

    public void goToThirdPage() {
        setCurrentItem((currentPosition = PagerPosition.THIRD_PAGE).getValue());
    }

    public PagerPosition getCurrentPosition() {
        return currentPosition;
    }

    public int getTotalPages() {
        return totalPages;
    }

    /**
     * With totalPages set to 3, this is true only after goToThirdPage (2 == 3 - 1); while
     * totalPages is still 0 the target is -1, so it is never true.
     */
    public boolean isItOnLastPage(){
        return getCurrentPosition().getValue() == getTotalPages() - 1;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public PagerPosition getCriticalPage() {
        return criticalPage;
    }

    public void setCriticalPage(PagerPosition criticalPage) {
        this.criticalPage = criticalPage;
    }
}
