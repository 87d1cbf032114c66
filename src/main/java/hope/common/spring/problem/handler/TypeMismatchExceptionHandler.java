/*
 * Reports Spring type conversion failures, such as a request parameter that cannot be converted to
 * its target type, as a 400 response. The response carries a TYPE_MISMATCH domain error with the
 * property name, the rejected value and the expected type name.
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

import org.springframework.beans.TypeMismatchException;
import org.springframework.web.method.annotation.MethodArgumentTypeMismatchException;

public class TypeMismatchExceptionHandler extends AbstractApiExceptionHandler {

    public TypeMismatchExceptionHandler(HopeProblemProperties properties, HttpStatusMapper httpStatusMapper, ErrorCodeMapper errorCodeMapper, ErrorMessageMapper errorMessageMapper) {
        super(properties, httpStatusMapper, errorCodeMapper, errorMessageMapper);
    }

    @Override
    public boolean canHandle(Throwable exception) {
        // Uses instanceof, so subclasses such as MethodArgumentTypeMismatchException are accepted
        // too. Because exactly returns false, a handler that claims exactness for the same
        // exception is preferred over this one.
        return exception instanceof TypeMismatchException;
    }

    @Override
    public boolean exactly(Throwable exception) {
        return false;
    }

    @Override
    public void handle(Throwable exception, SimpleResultBuilder builder, Locale locale) {
        TypeMismatchException ex = (TypeMismatchException) exception;

        builder.badRequest().message(getErrorMessage(exception, locale));
        Error error = domainError(ServerErrorEnum.TYPE_MISMATCH);
        error.setProperty("property", getPropertyName(ex));
        error.setProperty("rejectedValue", ex.getValue());

        Class<?> requiredType = ex.getRequiredType();
        // Holds the fully qualified class name, e.g. java.lang.Integer, or null when the exception
        // carries no required type.
        String expectedType = (requiredType != null ? requiredType.getName() : null);
        error.setProperty("expectedType", expectedType);
        builder.error(error);
    }

    private String getPropertyName(TypeMismatchException exception) {
        // A controller argument mismatch reports the method parameter name, read through getName,
        // rather than a bean property path.
        if (exception instanceof MethodArgumentTypeMismatchException) {
            return ((MethodArgumentTypeMismatchException) exception).getName();
        } else {
            return exception.getPropertyName();
        }
    }
}
