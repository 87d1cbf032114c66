/*
 * Gives each concrete exception handler the shared status, code and message mappers plus a logger.
 * Subclasses implement canHandle and handle themselves and read the mappers directly or through
 * getErrorMessage. The mappers are fixed at construction.
 */
package hope.common.spring.problem.handler;

import hope.common.spring.problem.HopeProblemProperties;
import hope.common.spring.problem.mapper.ErrorCodeMapper;
import hope.common.spring.problem.mapper.ErrorMessageMapper;
import hope.common.spring.problem.mapper.HttpStatusMapper;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the handlers: holds the mappers that turn an exception into a status, code and message.
 */
public abstract class AbstractApiExceptionHandler implements ApiExceptionHandler {

    /**
     * getClass() runs on the concrete object, so log lines carry the subclass name, for example
     * MissingRequestValueExceptionHandler, not this base class.
     */
    protected final Logger logger = LoggerFactory.getLogger(this.getClass());
    protected final HttpStatusMapper httpStatusMapper;
    protected final ErrorCodeMapper errorCodeMapper;
    protected final ErrorMessageMapper errorMessageMapper;

    protected AbstractApiExceptionHandler(final HopeProblemProperties properties,
                                          final HttpStatusMapper httpStatusMapper,
                                          final ErrorCodeMapper errorCodeMapper,
                                          final ErrorMessageMapper errorMessageMapper) {
        this.httpStatusMapper = httpStatusMapper;
        this.errorCodeMapper = errorCodeMapper;
        this.errorMessageMapper = errorMessageMapper;
    }

    protected String getErrorMessage(final Throwable exception, final Locale locale) {
        // Yields the hope.error.messages entry for the exception's class, or for a superclass when
        // hierarchy search is on. Otherwise it yields exception.getMessage(), which may be null.
        return this.errorMessageMapper.getErrorMessage(exception, locale);
    }
}
