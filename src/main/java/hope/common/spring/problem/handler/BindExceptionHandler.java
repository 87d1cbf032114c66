/*
 * Turns a bind or validation failure into a 400 response, recognising it by the exception also
 * being a BindingResult. handle sets a summary message, then adds one BINDING_ERROR entry per
 * field error followed by one per global error. Each entry gets its title and description from the
 * inherited code and message mappers. Field entries also carry the field name and the rejected
 * value, plus the property path when addPathToError is on.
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

import org.hibernate.validator.internal.engine.ConstraintViolationImpl;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;
import org.springframework.validation.ObjectError;

public class BindExceptionHandler extends AbstractApiExceptionHandler {

    private final HopeProblemProperties properties;

    public BindExceptionHandler(HopeProblemProperties properties,
                                HttpStatusMapper httpStatusMapper,
                                ErrorCodeMapper errorCodeMapper,
                                ErrorMessageMapper errorMessageMapper) {
        super(properties, httpStatusMapper, errorCodeMapper, errorMessageMapper);
        this.properties = properties;
    }

    @Override
    public boolean canHandle(final Throwable exception) {
        // Matches any exception that also implements BindingResult, so the test is by interface
        // rather than by a single exception class.
        return exception instanceof BindingResult;
    }

    @Override
    public boolean exactly(final Throwable exception) {
        // Always false: this handler never reports an exact match, only the broader canHandle one.
        return false;
    }

    @Override
    public void handle(final Throwable exception, final SimpleResultBuilder resultBuilder, final Locale locale) {
        // The cast holds because canHandle only accepts exceptions that implement BindingResult;
        // calling handle directly with any other exception fails here.
        BindingResult bindingResult = (BindingResult) exception;

        // 设置检验失败信息
        resultBuilder.badRequest()
                .message(this.getMessage(bindingResult));

        // 先处理字段异常
        if (bindingResult.hasFieldErrors()) {
            for (FieldError fieldError : bindingResult.getFieldErrors()) {
                // Each field error gets its own copy of BINDING_ERROR tagged bindType=field. The
                // rejected value stays null when absent, because String.valueOf would otherwise
                // turn it into the text "null".
                final Error error = domainError(ServerErrorEnum.BINDING_ERROR)
                        .setTitle(this.getCode(fieldError))
                        .setDescription(this.getMessage(fieldError))
                        .setPath(this.getPath(fieldError))
                        .setField(fieldError.getField())
                        .setProperty("bindType", "field")
                        .setRejectedValue(fieldError.getRejectedValue() == null ? null : String.valueOf(fieldError.getRejectedValue()));
                resultBuilder.error(error);
            }
        }

        // 再处理全局校验异常
        if (bindingResult.hasGlobalErrors()) {
            for (ObjectError globalError : bindingResult.getGlobalErrors()) {
                // Global errors carry no field, path or rejected value. Title and description come
                // from the plain error code, and the default message goes to the message mapper as
                // a second argument.
                final Error error = domainError(ServerErrorEnum.BINDING_ERROR)
                        .setProperty("bindType", "global")
                        .setTitle(this.errorCodeMapper.getErrorCode(globalError.getCode()))
                        .setDescription(this.errorMessageMapper.getErrorMessage(globalError.getCode(), globalError.getDefaultMessage()));
                resultBuilder.error(error);
            }
        }
    }

    /**
     * Builds a field-qualified key, for example field email with code NotBlank gives
     * email.NotBlank, and passes it to the code mapper together with the bare code.
     */
    private String getCode(FieldError fieldError) {
        String code = fieldError.getCode();
        String fieldSpecificCode = fieldError.getField() + "." + code;
        return this.errorCodeMapper.getErrorCode(fieldSpecificCode, code);
    }

    /**
     * Uses the same key scheme as getCode and also hands the field error's default message to the
     * message mapper.
     */
    private String getMessage(FieldError fieldError) {
        String code = fieldError.getCode();
        String fieldSpecificCode = fieldError.getField() + "." + code;
        return this.errorMessageMapper.getErrorMessage(fieldSpecificCode, code, fieldError.getDefaultMessage());
    }

    /**
     * Summary for the whole result; for example, object user with two errors gives: Validation
     * failed for object='user'. Error count: 2.
     */
    private String getMessage(BindingResult bindingResult) {
        return "Validation failed for object='" + bindingResult.getObjectName() +
                "'. Error count: " + bindingResult.getErrorCount();
    }

    /**
     * Returns null when addPathToError is off or when the field error does not unwrap to Hibernate
     * Validator's ConstraintViolationImpl. Otherwise it returns the violation's property path as
     * text, such as address.street.
     */
    private String getPath(FieldError fieldError) {
        if (!this.properties.isAddPathToError()) {
            return null;
        }
        String path = null;
        try {
            ConstraintViolationImpl<?> cvi = fieldError.unwrap(ConstraintViolationImpl.class);
            path = cvi.getPropertyPath().toString();
        } catch (RuntimeException ignored) {
            // not backed by a constraint violation, so no path is available
        }
        return path;
    }
}
