/*
 * Renders the project's own HopeErrorDetailException. Its message comes from the message mapper,
 * and the exception itself is handed to the builder as the error source. The status comes from the
 * first carried error that names an HTTP status. Only when no error names one is the status mapper
 * consulted, with 500 as its fallback.
 */
package hope.common.spring.problem.handler;

import hope.common.api.error.Error;
import hope.common.api.error.HttpStatus;
import hope.common.api.exceptions.HopeErrorDetailException;
import hope.common.spring.SimpleResultBuilder;
import hope.common.spring.problem.HopeProblemProperties;
import hope.common.spring.problem.mapper.ErrorCodeMapper;
import hope.common.spring.problem.mapper.ErrorMessageMapper;
import hope.common.spring.problem.mapper.HttpStatusMapper;

import java.util.List;
import java.util.Locale;

import org.springframework.http.HttpStatusCode;

public class HopeErrorDetailExceptionHandler extends AbstractApiExceptionHandler {

    public HopeErrorDetailExceptionHandler(HopeProblemProperties properties,
                                           HttpStatusMapper httpStatusMapper,
                                           ErrorCodeMapper errorCodeMapper,
                                           ErrorMessageMapper errorMessageMapper) {
        super(properties, httpStatusMapper, errorCodeMapper, errorMessageMapper);
    }

    @Override
    public boolean canHandle(final Throwable exception) {
        return exception instanceof HopeErrorDetailException;
    }

    @Override
    public void handle(final Throwable exception,
                       final SimpleResultBuilder resultBuilder,
                       final Locale locale) {

        resultBuilder.message(this.errorMessageMapper.getErrorMessage(exception, locale));
        // The whole exception, not a single Error, is passed to the builder here.
        resultBuilder.error((HopeErrorDetailException) exception);

        HopeErrorDetailException hopeException = (HopeErrorDetailException) exception;
        List<Error> errors = hopeException.getErrors();
        HttpStatus httpStatus = null;
        // First match wins: for errors with no status, then 409, then 404, the response gets 409.
        // A null or empty list leaves httpStatus null.
        if (errors != null && !errors.isEmpty()) {
            for (Error error : errors) {
                if (error.getHttpStatus() != null) {
                    httpStatus = error.getHttpStatus();
                    break;
                }
            }
        }

        // httpStatus is the project's own HttpStatus type, read through its code field. Spring's
        // HttpStatus is written fully qualified below to avoid the name clash.
        if (httpStatus != null) {
            resultBuilder.status(httpStatus.code);
        } else {
            // 错误未指定HTTP状态码时, 则调用HttpStatus映射器
            final HttpStatusCode status = this.httpStatusMapper.getHttpStatus(
                    exception, org.springframework.http.HttpStatus.INTERNAL_SERVER_ERROR
            );
            resultBuilder.status(status.value());
        }
    }
}
