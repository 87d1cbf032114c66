/*
 * Maps media type negotiation failures to responses. An unsupported request content type becomes
 * 415 with HTTP_MEDIA_TYPE_NOT_SUPPORTED, and an unacceptable requested response type becomes 406
 * with HTTP_MEDIA_TYPE_NOT_ACCEPTABLE. canHandle takes the whole HttpMediaTypeException family,
 * while exactly accepts only the two concrete classes.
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
import org.springframework.web.HttpMediaTypeException;
import org.springframework.web.HttpMediaTypeNotAcceptableException;
import org.springframework.web.HttpMediaTypeNotSupportedException;

public class HttpMediaTypeExceptionHandler extends AbstractApiExceptionHandler {

    public HttpMediaTypeExceptionHandler(HopeProblemProperties properties,
                                         HttpStatusMapper httpStatusMapper,
                                         ErrorCodeMapper errorCodeMapper,
                                         ErrorMessageMapper errorMessageMapper) {
        super(properties, httpStatusMapper, errorCodeMapper, errorMessageMapper);
    }

    @Override
    public boolean canHandle(final Throwable exception) {
        return exception instanceof HttpMediaTypeException;
    }

    @Override
    public boolean exactly(final Throwable exception) {
        // Compares exact classes, so subclasses of the two listed types only pass the broader
        // canHandle match.
        Class<?> clz = exception.getClass();
        return HttpMediaTypeNotSupportedException.class.equals(clz)
                || HttpMediaTypeNotAcceptableException.class.equals(clz);
    }

    @Override
    public void handle(final Throwable exception, final SimpleResultBuilder resultBuilder, final Locale locale) {
        resultBuilder.message(this.getErrorMessage(exception, locale));
        // The message is set first in every case. The instanceof branches then pick status and
        // error, so subclasses of either type still get their status here.
        if (exception instanceof HttpMediaTypeNotSupportedException) {
            resultBuilder.status(HttpStatus.UNSUPPORTED_MEDIA_TYPE);
            resultBuilder.error(domainError(ServerErrorEnum.HTTP_MEDIA_TYPE_NOT_SUPPORTED));
        } else if (exception instanceof HttpMediaTypeNotAcceptableException) {
            resultBuilder.status(HttpStatus.NOT_ACCEPTABLE);
            resultBuilder.error(domainError(ServerErrorEnum.HTTP_MEDIA_TYPE_NOT_ACCEPTABLE));
        } else {
            // Any other subtype leaves status and error untouched on the builder and is only
            // logged with its class name.
            logger.warn("HttpMediaTypeException has new sub exception kind " + exception.getClass());
        }
    }

}
