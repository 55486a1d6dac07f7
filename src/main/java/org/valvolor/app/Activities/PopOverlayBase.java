/*
 * Base for activities shown as a panel anchored to the bottom of the screen. onCreate inflates the
 * subclass's layout and applies the slide animation. It then sizes the window to full width and
 * content height and pins it to the bottom edge. The same animation is applied again when the
 * activity is finishing.
 */
package org.valvolor.app.Activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import org.valvolor.app.R;

public abstract class PopOverlayBase extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutResourceId());

        overridePendingTransition(R.animator.slide_in_bottom, R.animator.slide_out_bottom);

        // -1 is MATCH_PARENT width and -2 is WRAP_CONTENT height; gravity 80 is Gravity.BOTTOM.
        getWindow().setLayout(-1, -2);
        getWindow().getAttributes().gravity = 80;

    }

    protected abstract int getLayoutResourceId();

    @Override
    protected void onPause()
    {
        super.onPause();

        // Runs only when finishing, so pausing for another screen keeps the default transition.
        if(isFinishing()){
            overridePendingTransition(R.animator.slide_in_bottom, R.animator.slide_out_bottom);
        }
    }

}
