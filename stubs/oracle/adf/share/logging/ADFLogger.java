/*
 * Stand-in for the framework's logger, written for this project's callers: a thin layer over
 * java.util.logging with the call forms the project uses. Configure it as any
 * java.util.logging logger named after the class that creates it.
 */
package oracle.adf.share.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A logger named after a class. The three-string forms are (source class, source method,
 * message).
 */
public class ADFLogger {
    /**
     * In this stub, ADFLogger wraps a java.util.logging.Logger and does not extend it, unlike the
     * framework's ADFLogger, which is a subclass of java.util.logging.Logger. So Logger's own
     * methods, such as setLevel or addHandler, cannot be called on this stub. Levels and handlers
     * are set on the logger that Logger.getLogger returns for the owner class's name.
     */
    private final Logger logger;

    private ADFLogger(Logger logger) {
        this.logger = logger;
    }

    public static ADFLogger createADFLogger(Class<?> owner) {
        return new ADFLogger(Logger.getLogger(owner.getName()));
    }

    public boolean isFine() {
        return logger.isLoggable(Level.FINE);
    }

    public boolean isFiner() {
        return logger.isLoggable(Level.FINER);
    }

    public boolean isFinest() {
        return logger.isLoggable(Level.FINEST);
    }

    public boolean isInfo() {
        return logger.isLoggable(Level.INFO);
    }

    public boolean isWarning() {
        return logger.isLoggable(Level.WARNING);
    }

    public boolean isSevere() {
        return logger.isLoggable(Level.SEVERE);
    }

    public void fine(String message) {
        logger.log(Level.FINE, message);
    }

    public void fine(Throwable thrown) {
        log(Level.FINE, thrown);
    }

    public void fine(String message, Throwable thrown) {
        logger.log(Level.FINE, message, thrown);
    }

    public void fine(String sourceClass, String sourceMethod, String message) {
        logger.logp(Level.FINE, sourceClass, sourceMethod, message);
    }

    public void finer(String message) {
        logger.log(Level.FINER, message);
    }

    public void finer(String sourceClass, String sourceMethod, String message) {
        logger.logp(Level.FINER, sourceClass, sourceMethod, message);
    }

    /** (source class, message) */
    public void finest(String sourceClass, String message) {
        logger.logp(Level.FINEST, sourceClass, null, message);
    }

    public void finest(String sourceClass, String sourceMethod, String message) {
        logger.logp(Level.FINEST, sourceClass, sourceMethod, message);
    }

    public void info(String sourceClass, String sourceMethod, String message) {
        logger.logp(Level.INFO, sourceClass, sourceMethod, message);
    }

    public void warning(String message) {
        logger.log(Level.WARNING, message);
    }

    public void warning(Throwable thrown) {
        log(Level.WARNING, thrown);
    }

    public void warning(String message, Throwable thrown) {
        logger.log(Level.WARNING, message, thrown);
    }

    public void warning(String sourceClass, String sourceMethod, String message) {
        logger.logp(Level.WARNING, sourceClass, sourceMethod, message);
    }

    public void severe(String message) {
        logger.log(Level.SEVERE, message);
    }

    public void severe(Throwable thrown) {
        log(Level.SEVERE, thrown);
    }

    public void severe(String message, Throwable thrown) {
        logger.log(Level.SEVERE, message, thrown);
    }

    /** The parameter goes with the record as java.util.logging's {0}. */
    public void severe(String message, Object param) {
        logger.log(Level.SEVERE, message, param);
    }

    public void severe(String sourceClass, String sourceMethod, String message) {
        logger.logp(Level.SEVERE, sourceClass, sourceMethod, message);
    }

    private void log(Level level, Throwable thrown) {
        if (thrown == null) {
            logger.log(level, "null");
        } else {
            logger.log(level, String.valueOf(thrown.getMessage()), thrown);
        }
    }
}
