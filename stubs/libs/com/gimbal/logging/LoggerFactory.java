// Stand-in for the Gimbal beacon SDK's logger factory (com.gimbal.logging.LoggerFactory), which
// no registry serves: one Logger per name.
package com.gimbal.logging;

public final class LoggerFactory {

    private LoggerFactory() {
    }

    public static Logger getLogger(String name) {
        return new Logger(name);
    }
}
