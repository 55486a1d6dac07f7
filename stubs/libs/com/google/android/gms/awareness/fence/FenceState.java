// Stand-in for Google Play services Awareness' fence state
// (com.google.android.gms.awareness.fence.FenceState), which no registry serves here. The state of
// one fence, read from the extras of the broadcast that reports it:
//     "com.google.android.gms.awareness.fence.FENCE_KEY"      String, the key the fence was registered under
//     "com.google.android.gms.awareness.fence.CURRENT_STATE"  int, TRUE, FALSE or UNKNOWN
// A missing key reads as null, a missing state as UNKNOWN.
package com.google.android.gms.awareness.fence;

import android.content.Intent;

public class FenceState {

    public static final int UNKNOWN = 0;
    public static final int FALSE = 1;
    public static final int TRUE = 2;

    private static final String EXTRA_FENCE_KEY = "com.google.android.gms.awareness.fence.FENCE_KEY";
    private static final String EXTRA_CURRENT_STATE = "com.google.android.gms.awareness.fence.CURRENT_STATE";

    private final String fenceKey;
    private final int currentState;

    private FenceState(String fenceKey, int currentState) {
        this.fenceKey = fenceKey;
        this.currentState = currentState;
    }

    public static FenceState extract(Intent intent) {
        return new FenceState(intent.getStringExtra(EXTRA_FENCE_KEY),
                intent.getIntExtra(EXTRA_CURRENT_STATE, UNKNOWN));
    }

    public String getFenceKey() {
        return fenceKey;
    }

    public int getCurrentState() {
        return currentState;
    }
}
