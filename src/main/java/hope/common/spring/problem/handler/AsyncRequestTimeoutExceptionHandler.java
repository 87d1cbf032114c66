/*
 * Maps an asynchronous request timeout to a 503 response carrying the domain-stamped
 * ASYNC_REQUEST_TIMEOUT error. canHandle accepts the timeout type and its subclasses, while
 * exactly accepts only the type itself. handle then sets the status, a locale-resolved message and
 * the error on the builder it is given.
 */
package hope.common.spring.problem.handler;

import hope.common.spring.SimpleResultBuilder;
import hope.common.spring.problem.HopeProblemProperties;
import hope.common.spring.problem.mapper.ErrorCodeMapper;
import hope.common.spring.problem.mapper.ErrorMessageMapper;
import hope.common.spring.problem.mapper.HttpStatusMapper;
import hope.common.wire.errors.ServerErrorEnum;

import java.util.Locale;

import org.springframework.http.HttpStatus;
import org.springframework.web.context.request.async.AsyncRequestTimeoutException;

public class AsyncRequestTimeoutExceptionHandler extends AbstractApiExceptionHandler {

    public AsyncRequestTimeoutExceptionHandler(HopeProblemProperties properties,
                                               HttpStatusMapper httpStatusMapper,
                                               ErrorCodeMapper errorCodeMapper,
                                               ErrorMessageMapper errorMessageMapper) {
        super(properties, httpStatusMapper, errorCodeMapper, errorMessageMapper);
    }

    @Override
    public boolean canHandle(final Throwable exception) {
        return exception instanceof AsyncRequestTimeoutException;
    }

    /**
     * Compares classes rather than using instanceof, so a subclass passes canHandle but fails this
     * check.
     */
    @Override
    public boolean exactly(final Throwable exception) {
        return exception.getClass().equals(AsyncRequestTimeoutException.class);
    }

    @Override
    public void handle(final Throwable exception, final SimpleResultBuilder resultBuilder, final Locale locale) {
        // Status and message go on the builder before the error; the 503 is fixed here and is not
        // taken from the status mapper.
        resultBuilder.status(HttpStatus.SERVICE_UNAVAILABLE)
                .message(this.getErrorMessage(exception, locale));
        resultBuilder.error(this.domainError(ServerErrorEnum.ASYNC_REQUEST_TIMEOUT));
    }
}
