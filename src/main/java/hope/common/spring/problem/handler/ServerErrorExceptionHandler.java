/*
 * Maps a Spring ServerErrorException, a server-side failure tied to a handler method or a method
 * parameter, to a 500 response with a SERVER_ERROR entry. When the exception names the parameter
 * or handler method involved, their names and simple type names become properties of that entry.
 */
package hope.common.spring.problem.handler;

import hope.common.api.error.Error;
import hope.common.spring.SimpleResultBuilder;
import hope.common.spring.problem.HopeProblemProperties;
import hope.common.spring.problem.mapper.ErrorCodeMapper;
import hope.common.spring.problem.mapper.ErrorMessageMapper;
import hope.common.spring.problem.mapper.HttpStatusMapper;
import hope.common.wire.errors.ServerErrorEnum;

import java.lang.reflect.Method;
import java.util.Locale;

import org.springframework.core.MethodParameter;
import org.springframework.web.server.ServerErrorException;

public class ServerErrorExceptionHandler extends AbstractApiExceptionHandler {

    public ServerErrorExceptionHandler(HopeProblemProperties properties,
                                       HttpStatusMapper httpStatusMapper,
                                       ErrorCodeMapper errorCodeMapper,
                                       ErrorMessageMapper errorMessageMapper) {
        super(properties, httpStatusMapper, errorCodeMapper, errorMessageMapper);
    }

    @Override
    public boolean canHandle(final Throwable exception) {
        return exception instanceof ServerErrorException;
    }

    @Override
    public boolean exactly(final Throwable exception) {
        // Unconditionally true; only canHandle checks the exception type.
        return true;
    }

    @Override
    public void handle(final Throwable exception, final SimpleResultBuilder resultBuilder, final Locale locale) {
        ServerErrorException ex = (ServerErrorException) exception;

        resultBuilder.internalServerError()
                .message(this.getErrorMessage(ex, locale));

        // The entry is filled in step by step, so every property has to be set before the final
        // resultBuilder.error call hands it over.
        Error error = domainError(ServerErrorEnum.SERVER_ERROR);
        MethodParameter methodParameter = ex.getMethodParameter();
        // Parameter and method are each checked on their own, so an entry can carry parameter
        // properties, method properties, both or neither.
        if (methodParameter != null) {
            error.setProperty("parameterName", methodParameter.getParameterName());
            // Simple names only; for example, a String parameter named id gives parameterName id
            // and parameterType String.
            error.setProperty("parameterType", methodParameter.getParameterType().getSimpleName());
        }
        Method handlerMethod = ex.getHandlerMethod();
        if (handlerMethod != null) {
            error.setProperty("methodName", handlerMethod.getName());
            error.setProperty("methodClassName", handlerMethod.getDeclaringClass().getSimpleName());
        }

        resultBuilder.error(error);
    }
}
