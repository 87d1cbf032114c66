/*
 * Logs a handled exception at error level, with or without its stack trace, as the configured
 * LogLevel requires.
 */
package hope.common.spring.problem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggingService {
    protected static final Logger logger = LoggerFactory.getLogger(LoggingService.class);
    private final HopeProblemProperties properties;

    public LoggingService(final HopeProblemProperties properties) {
        this.properties = properties;
    }

    public void logger(final Throwable exception) {

        // The level is read on every call, so a change to the properties object applies to the
        // next exception; MESSAGE_ONLY is served by the default branch.
        switch (this.properties.getLogLevel()) {
            case NO_LOGGING:
                break;
            case WITH_STACKTRACE:
                logger.error(exception.getMessage(), exception);
                break;
            default:
                logger.error(exception.getMessage());
                break;
        }
    }
}
