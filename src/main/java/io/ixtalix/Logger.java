package io.ixtalix;

/**
 * Equivalent to a simplified SLF4J logger
 */
public interface Logger {

    /**
     * Logger error level log. Principally intended for printf-style calls, do
     * not use for structured log messages
     *
     * @param format A format string as described in
     * (https://docs.oracle.com/javase/7/docs/api/java/util/Formatter.html#syntax)
     * @param vals vals
     */
    void error(String format, Object... vals);

    /**
     * Logger warn level log. Principally intended for printf-style calls, do
     * not use for structured log messages
     *
     * @param format A format string as described in
     * (https://docs.oracle.com/javase/7/docs/api/java/util/Formatter.html#syntax)
     * @param vals vals
     */
    void warn(String format, Object... vals);

    /**
     * Logger info level log. Principally intended for printf-style calls, do
     * not use for structured log messages
     *
     * @param format A format string as described in
     * (https://docs.oracle.com/javase/7/docs/api/java/util/Formatter.html#syntax)
     * @param vals vals
     */
    void info(String format, Object... vals);

    /**
     * Logger debug level log. Principally intended for printf-style calls, do
     * not use for structured log messages
     *
     * @param format A format string as described in
     * (https://docs.oracle.com/javase/7/docs/api/java/util/Formatter.html#syntax)
     * @param vals vals
     */
    void debug(String format, Object... vals);

    /**
     * Same as error, but meant for structured log messages, which must be sent
     * in an alternate-length key-then-value pattern.
     *
     * @param message A user-readable log message
     * @param with Key-then-value pattern for structured key-values, e.g.
     * log.warnWith("Something went wrong", "what", "oh no", "someKey", 42,
     * "stuff", "things")
     */
    void errorWith(String message, Object... with);

    /**
     * Same as warn, but meant for structured log messages, which must be sent
     * in an alternate-length key-then-value pattern.
     *
     * @param message A user-readable log message
     * @param with Key-then-value pattern for structured key-values, e.g.
     * log.warnWith("Something went wrong", "what", "oh no", "someKey", 42,
     * "stuff", "things")
     */
    void warnWith(String message, Object... with);

    /**
     * Same as info, but meant for structured log messages, which must be sent
     * in an alternate-length key-then-value pattern.
     *
     * @param message A user-readable log message
     * @param with Key-then-value pattern for structured key-values, e.g.
     * log.warnWith("Something went wrong", "what", "oh no", "someKey", 42,
     * "stuff", "things")
     */
    void infoWith(String message, Object... with);

    /**
     * Same as debug, but meant for structured log messages, which must be sent
     * in an alternate-length key-then-value pattern.
     *
     * @param message A user-readable log message
     * @param with Key-then-value pattern for structured key-values, e.g.
     * log.warnWith("Something went wrong", "what", "oh no", "someKey", 42,
     * "stuff", "things")
     */
    void debugWith(String message, Object... with);

}
