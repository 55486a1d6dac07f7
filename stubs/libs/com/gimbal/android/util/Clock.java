// Stand-in for the Gimbal beacon SDK's clock (com.gimbal.android.util.Clock), which no registry
// serves: the wall-clock time in milliseconds. A test may subclass it to set the time.
package com.gimbal.android.util;

public class Clock {

    public long now() {
        return System.currentTimeMillis();
    }
}
