/*
 * Maps a request body that could not be read or parsed into a 400 response. The response gets a
 * locale-resolved message and the domain-stamped HTTP_MESSAGE_NOT_READABLE error. canHandle
 * accepts the type and its subclasses.
 */
package hope.common.spring.problem.handler;

import hope.common.spring.SimpleResultBuilder;
import hope.common.spring.problem.HopeProblemProperties;
import hope.common.spring.problem.mapper.ErrorCodeMapper;
import hope.common.spring.problem.mapper.ErrorMessageMapper;
import hope.common.spring.problem.mapper.HttpStatusMapper;
import hope.common.wire.errors.ServerErrorEnum;

import java.util.Locale;

import org.springframework.http.converter.HttpMessageNotReadableException;

public class HttpMessageNotReadableExceptionHandler extends AbstractApiExceptionHandler {

    public HttpMessageNotReadableExceptionHandler(HopeProblemProperties properties,
                                                  HttpStatusMapper httpStatusMapper,
                                                  ErrorCodeMapper errorCodeMapper,
                                                  ErrorMessageMapper errorMessageMapper) {
        super(properties, httpStatusMapper, errorCodeMapper, errorMessageMapper);
    }

    @Override
    public boolean canHandle(final Throwable exception) {
        return exception instanceof HttpMessageNotReadableException;
    }

    @Override
    public boolean exactly(final Throwable exception) {
        // Returns true for any argument without inspecting it, so only canHandle decides whether
        // the exception is a not-readable one.
        return true;
    }

    @Override
    public void handle(final Throwable exception,
                       final SimpleResultBuilder resultBuilder,
                       final Locale locale) {
        // All three settings are chained on the builder: status 400, then the message from
        // getErrorMessage, then the error entry.
        resultBuilder.badRequest()
                .message(this.getErrorMessage(exception, locale))
                .error(domainError(ServerErrorEnum.HTTP_MESSAGE_NOT_READABLE));
    }
}
