// Stand-in for the IntelliJ Platform API (the host IDE, not available here): logger.
package com.intellij.openapi.diagnostic;

import java.util.logging.Level;

/** Logs through java.util.logging (INFO and above go to stderr by default, one line each). */
public class Logger {
    static {
        if (System.getProperty("java.util.logging.SimpleFormatter.format") == null) {
            System.setProperty("java.util.logging.SimpleFormatter.format", "%1$tT %4$s %3$s: %5$s%6$s%n");
        }
    }

    private final java.util.logging.Logger delegate;

    private Logger(String name) {
        delegate = java.util.logging.Logger.getLogger(name);
    }

    public static Logger getInstance(Class<?> cl) {
        return new Logger(cl.getName());
    }

    public static Logger getInstance(String category) {
        return new Logger(category);
    }

    public boolean isDebugEnabled() {
        return delegate.isLoggable(Level.FINE);
    }

    public void debug(String message) {
        delegate.fine(message);
    }

    public void info(String message) {
        delegate.info(message);
    }

    public void info(Throwable t) {
        delegate.log(Level.INFO, String.valueOf(t), t);
    }

    public void warn(String message, Throwable t) {
        delegate.log(Level.WARNING, message, t);
    }

    public void error(String message, Throwable t) {
        delegate.log(Level.SEVERE, message, t);
    }
}
