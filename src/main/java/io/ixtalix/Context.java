package io.ixtalix;

/**
 * Provides contextual information throughout the event-handling process.
 */
public interface Context {

    /**
     * Returns a logger instance that the function can use.
     * @return the logger
     */
    Logger getLogger();
}
