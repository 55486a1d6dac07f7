// Stand-in for the Gimbal beacon SDK's logger (com.gimbal.logging.Logger), which no registry
// serves. Messages use "{}" placeholders filled from the arguments in order; a Throwable left
// over as the last argument is logged with its stack trace. It writes to java.util.logging, which
// Android forwards to logcat and which also works off a device.
package com.gimbal.logging;

import java.util.logging.Level;

public class Logger {

    private final java.util.logging.Logger target;

    Logger(String name) {
        this.target = java.util.logging.Logger.getLogger(name);
    }

    public void error(String format, Object... args) {
        if (!target.isLoggable(Level.SEVERE)) {
            return;
        }
        StringBuilder message = new StringBuilder();
        int used = 0;
        int from = 0;
        int at;
        while ((at = format.indexOf("{}", from)) >= 0 && args != null && used < args.length) {
            message.append(format, from, at).append(args[used++]);
            from = at + 2;
        }
        message.append(format.substring(from));
        Throwable thrown = null;
        if (args != null && used < args.length && args[args.length - 1] instanceof Throwable) {
            thrown = (Throwable) args[args.length - 1];
        }
        target.log(Level.SEVERE, message.toString(), thrown);
    }
}
