/*
 * Maps a reactive web input error, such as a missing or unconvertible request parameter, to a 400
 * response with a METHOD_ARGUMENT_NOT_VALID entry. canHandle keeps out WebExchangeBindException,
 * which implements BindingResult, so that case matches the BindingResult-based handler instead.
 * The entry records the offending method parameter when the exception names one.
 */
package hope.common.spring.problem.handler;

import hope.common.api.error.Error;
import hope.common.spring.SimpleResultBuilder;
import hope.common.spring.problem.HopeProblemProperties;
import hope.common.spring.problem.mapper.ErrorCodeMapper;
import hope.common.spring.problem.mapper.ErrorMessageMapper;
import hope.common.spring.problem.mapper.HttpStatusMapper;
import hope.common.wire.errors.ServerErrorEnum;

import java.util.Locale;

import org.springframework.core.MethodParameter;
import org.springframework.web.bind.support.WebExchangeBindException;
import org.springframework.web.server.ServerWebInputException;

public class ServerWebInputExceptionHandler extends AbstractApiExceptionHandler {

    public ServerWebInputExceptionHandler(HopeProblemProperties properties,
                                          HttpStatusMapper httpStatusMapper,
                                          ErrorCodeMapper errorCodeMapper,
                                          ErrorMessageMapper errorMessageMapper) {
        super(properties, httpStatusMapper, errorCodeMapper, errorMessageMapper);
    }

    @Override
    public boolean canHandle(final Throwable exception) {
        // WebExchangeBindException is also a ServerWebInputException, so exclude it
        return exception instanceof ServerWebInputException && !(exception instanceof WebExchangeBindException);
    }

    @Override
    public boolean exactly(final Throwable exception) {
        // Always false, so this handler never claims an exact match, even for a plain
        // ServerWebInputException.
        return false;
    }

    @Override
    public void handle(final Throwable exception, final SimpleResultBuilder resultBuilder, final Locale locale) {
        resultBuilder.badRequest();

        ServerWebInputException ex = (ServerWebInputException) exception;

        resultBuilder.message(this.getErrorMessage(ex, locale));

        // Only the method parameter is recorded; unlike the server-error handler, no handler
        // method details are added.
        Error error = domainError(ServerErrorEnum.METHOD_ARGUMENT_NOT_VALID);
        MethodParameter methodParameter = ex.getMethodParameter();
        // getMethodParameter may return null when the error is not tied to a parameter. In that
        // case the entry carries no parameter properties.
        if (methodParameter != null) {
            error.setProperty("parameterName", methodParameter.getParameterName());
            error.setProperty("parameterType", methodParameter.getParameterType().getSimpleName());
        }

        resultBuilder.error(error);
    }
}
