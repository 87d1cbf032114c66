/*
 * Maps a failure to serialize the response body into a 500 response carrying the domain-stamped
 * HTTP_MESSAGE_NOT_WRITABLE error. The not-readable case treats the request as at fault and
 * answers 400. This case is attributed to the server instead, and its response carries no resolved
 * message.
 */
package hope.common.spring.problem.handler;

import hope.common.spring.SimpleResultBuilder;
import hope.common.spring.problem.HopeProblemProperties;
import hope.common.spring.problem.mapper.ErrorCodeMapper;
import hope.common.spring.problem.mapper.ErrorMessageMapper;
import hope.common.spring.problem.mapper.HttpStatusMapper;
import hope.common.wire.errors.ServerErrorEnum;

import java.util.Locale;

import org.springframework.http.converter.HttpMessageNotWritableException;

public class HttpMessageNotWritableExceptionHandler extends AbstractApiExceptionHandler {

    public HttpMessageNotWritableExceptionHandler(HopeProblemProperties properties,
                                                  HttpStatusMapper httpStatusMapper,
                                                  ErrorCodeMapper errorCodeMapper,
                                                  ErrorMessageMapper errorMessageMapper) {
        super(properties, httpStatusMapper, errorCodeMapper, errorMessageMapper);
    }

    @Override
    public boolean canHandle(final Throwable exception) {
        // Uses instanceof, so subclasses of HttpMessageNotWritableException are accepted as well.
        return exception instanceof HttpMessageNotWritableException;
    }

    @Override
    public boolean exactly(final Throwable exception) {
        // Unconditionally true; the type test happens only in canHandle, so exactly adds no
        // narrowing of its own.
        return true;
    }

    @Override
    public void handle(final Throwable exception,
                       final SimpleResultBuilder resultBuilder,
                       final Locale locale) {
        // The server failed to write its own response, so only status 500 and the not-writable
        // error are set here. No message is resolved.
        resultBuilder.internalServerError()
                .error(domainError(ServerErrorEnum.HTTP_MESSAGE_NOT_WRITABLE));
    }
}
