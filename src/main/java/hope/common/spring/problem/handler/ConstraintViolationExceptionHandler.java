/*
 * Turns a Jakarta ConstraintViolationException into a 400 reply whose message is the configured
 * validation-error text or the exception's own message. Each violation adds its own
 * CONSTRAINT_VIOLATION error. For a violation, the field is the last node of its property path and
 * the code is the simple name of the violated annotation. The two are joined into a field-specific
 * key, which the code and message mappers try before the plain code.
 */
package hope.common.spring.problem.handler;

import hope.common.api.error.Error;
import hope.common.spring.Constant;
import hope.common.spring.SimpleResultBuilder;
import hope.common.spring.problem.HopeProblemProperties;
import hope.common.spring.problem.mapper.ErrorCodeMapper;
import hope.common.spring.problem.mapper.ErrorMessageMapper;
import hope.common.spring.problem.mapper.HttpStatusMapper;
import hope.common.wire.errors.ServerErrorEnum;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.ConstraintViolationException;
import jakarta.validation.Path;

import java.util.Locale;

/**
 * A ConstraintViolationException, for example from a @Validated bean, answers 400 with one error
 * per violation, the way BindExceptionHandler answers binding errors.
 */
public class ConstraintViolationExceptionHandler extends AbstractApiExceptionHandler {

    /**
     * Kept for isAddPathToError, which decides on each call whether the full property path is put
     * on the error.
     */
    private final HopeProblemProperties properties;

    public ConstraintViolationExceptionHandler(HopeProblemProperties properties,
                                               HttpStatusMapper httpStatusMapper,
                                               ErrorCodeMapper errorCodeMapper,
                                               ErrorMessageMapper errorMessageMapper) {
        super(properties, httpStatusMapper, errorCodeMapper, errorMessageMapper);
        this.properties = properties;
    }

    @Override
    public boolean canHandle(final Throwable exception) {
        // instanceof also matches subclasses of ConstraintViolationException.
        return exception instanceof ConstraintViolationException;
    }

    @Override
    public void handle(final Throwable exception, final SimpleResultBuilder resultBuilder, final Locale locale) {
        final ConstraintViolationException ex = (ConstraintViolationException) exception;
        // A configured message for Constant.Message.VALIDATION_ERROR wins over ex.getMessage().
        // The status is fixed at 400 and the HttpStatusMapper is not consulted.
        resultBuilder.badRequest()
                .message(this.errorMessageMapper.getErrorMessage(Constant.Message.VALIDATION_ERROR, ex.getMessage()));

        // With no violation set, the reply stays a 400 that carries only the message and no
        // errors.
        if (ex.getConstraintViolations() == null) {
            return;
        }
        for (ConstraintViolation<?> violation : ex.getConstraintViolations()) {
            // The last node of the path names the field or parameter, for "save.arg0.age" it is "age".
            Path.Node leaf = null;
            // Path can be iterated but not indexed, so the loop walks to the end to keep the last
            // node. An empty path leaves leaf null, and with it the field and the validation kind.
            for (Path.Node node : violation.getPropertyPath()) {
                leaf = node;
            }
            final String field = leaf == null ? null : leaf.getName();
            final String code = violation.getConstraintDescriptor().getAnnotation().annotationType().getSimpleName();
            // For field color violating @Enums, code is "Enums" and this key is "color.Enums".
            final String fieldSpecificCode = field + "." + code;
            // The title is looked up in hope.error.codes under "color.Enums", then under "Enums",
            // and otherwise is "Enums" itself. The description follows the same order in
            // hope.error.messages and ends at the interpolated violation message, such as "must be
            // one of [red, green]". A null rejected value stays null rather than becoming the text
            // "null".
            final Error error = domainError(ServerErrorEnum.CONSTRAINT_VIOLATION)
                    .setTitle(this.errorCodeMapper.getErrorCode(fieldSpecificCode, code))
                    .setDescription(this.errorMessageMapper.getErrorMessage(fieldSpecificCode, code, violation.getMessage()))
                    .setPath(this.properties.isAddPathToError() ? violation.getPropertyPath().toString() : null)
                    .setField(field)
                    .setProperty(Constant.Extension.VALIDATION_KIND, leaf == null ? null : leaf.getKind().name())
                    .setRejectedValue(violation.getInvalidValue() == null ? null : String.valueOf(violation.getInvalidValue()));
            // Errors are appended in the iteration order of the violation set, one per violation.
            resultBuilder.error(error);
        }
    }
}
