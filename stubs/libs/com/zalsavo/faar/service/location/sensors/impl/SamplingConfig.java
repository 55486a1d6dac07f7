// Stand-in for a location module (com.zalsavo.faar.service.location) that no registry serves,
// written from the use that throttle/LocationThrottle makes of it.
// The share of samples (0 to 1) that are reported regardless of anything else.
package com.zalsavo.faar.service.location.sensors.impl;

public class SamplingConfig {

    public final double sampleRate;

    public SamplingConfig(double sampleRate) {
        this.sampleRate = sampleRate;
    }
}
