/*
 * Builds the reply for an exception that reaches the fallback. HttpStatusMapper picks the status,
 * ErrorMessageMapper the message, and ErrorCodeMapper the title of a SERVER_ERROR copy stamped
 * with the runtime domain. All three results are written into the caller's SimpleResultBuilder,
 * which the caller then finishes with done().
 */
package hope.common.spring.problem;

import hope.common.runtime.RuntimeContext;
import hope.common.spring.SimpleResultBuilder;
import hope.common.spring.problem.mapper.ErrorCodeMapper;
import hope.common.spring.problem.mapper.ErrorMessageMapper;
import hope.common.spring.problem.mapper.HttpStatusMapper;
import hope.common.wire.errors.ServerErrorEnum;

import java.util.Locale;

import org.springframework.http.HttpStatus;

/**
 * Answers an exception that no handler claims: the mapped status (500 by default), the mapped
 * message and a SERVER_ERROR carrying the mapped code.
 */
public class DefaultFallbackApiExceptionHandler implements FallbackApiExceptionHandler {

    /**
     * These are the same mapper types the specific handlers get, so configuration under hope.error
     * applies to unclaimed exceptions as well.
     */
    private final HttpStatusMapper httpStatusMapper;
    private final ErrorCodeMapper errorCodeMapper;
    private final ErrorMessageMapper errorMessageMapper;

    public DefaultFallbackApiExceptionHandler(final HopeProblemProperties properties,
                                              final HttpStatusMapper httpStatusMapper,
                                              final ErrorCodeMapper errorCodeMapper,
                                              final ErrorMessageMapper errorMessageMapper) {
        this.httpStatusMapper = httpStatusMapper;
        this.errorCodeMapper = errorCodeMapper;
        this.errorMessageMapper = errorMessageMapper;
    }

    @Override
    public void handle(final Throwable exception, final SimpleResultBuilder resultBuilder, final Locale locale) {
        // The status falls to 500 only when no hope.error.http-statuses entry, ErrorResponse
        // status or @ResponseStatus supplies one. value() feeds the int overload of status(). The
        // title is the mapped code: with nothing configured and the ALL_CAPS strategy,
        // UserNotFoundException gives USER_NOT_FOUND.
        resultBuilder.status(this.httpStatusMapper.getHttpStatus(exception, HttpStatus.INTERNAL_SERVER_ERROR).value())
                .message(this.errorMessageMapper.getErrorMessage(exception, locale))
                .error(ServerErrorEnum.SERVER_ERROR.copy()
                        .setDomain(RuntimeContext.INSTANCE.getDomain())
                        .setTitle(this.errorCodeMapper.getErrorCode(exception)));
    }
}
