/*
 * Answers a missing request parameter, header, path variable or cookie with 400, the mapped
 * message and one MISSING_REQUEST_VALUE error. That error's name property holds the missing
 * value's name. canHandle accepts both Spring MVC's exception and the reactive one from
 * org.springframework.web.server, and missingName reads the name the way each of them exposes it.
 */
package hope.common.spring.problem.handler;

import hope.common.spring.SimpleResultBuilder;
import hope.common.spring.problem.HopeProblemProperties;
import hope.common.spring.problem.mapper.ErrorCodeMapper;
import hope.common.spring.problem.mapper.ErrorMessageMapper;
import hope.common.spring.problem.mapper.HttpStatusMapper;
import hope.common.wire.errors.ServerErrorEnum;

import java.util.Locale;

import org.springframework.web.bind.MissingRequestValueException;

/**
 * A missing request parameter, header, path variable or cookie answers 400 naming the missing
 * value, for Spring MVC's and WebFlux's exception alike.
 */
public class MissingRequestValueExceptionHandler extends AbstractApiExceptionHandler {

    public MissingRequestValueExceptionHandler(HopeProblemProperties properties,
                                               HttpStatusMapper httpStatusMapper,
                                               ErrorCodeMapper errorCodeMapper,
                                               ErrorMessageMapper errorMessageMapper) {
        super(properties, httpStatusMapper, errorCodeMapper, errorMessageMapper);
    }

    @Override
    public boolean canHandle(final Throwable exception) {
        // The two classes share a simple name but are separate types, so both checks are needed.
        // The MVC one is imported and the reactive one is written out in full.
        return exception instanceof MissingRequestValueException
                || exception instanceof org.springframework.web.server.MissingRequestValueException;
    }

    @Override
    public void handle(final Throwable exception, final SimpleResultBuilder resultBuilder, final Locale locale) {
        // The status is fixed at 400 here, so a hope.error.http-statuses entry for these
        // exceptions has no effect.
        resultBuilder.badRequest()
                .message(this.getErrorMessage(exception, locale))
                .error(domainError(ServerErrorEnum.MISSING_REQUEST_VALUE).setProperty("name", missingName(exception)));
    }

    private Object missingName(final Throwable exception) {
        // The reactive type is tested first because the cast below holds only for the MVC type.
        // Any other exception reaching that cast would throw ClassCastException, so handle relies
        // on canHandle having passed.
        if (exception instanceof org.springframework.web.server.MissingRequestValueException reactive) {
            return reactive.getName();
        }
        // Spring MVC's subclasses give the missing name as the first detail argument.
        Object[] arguments = ((MissingRequestValueException) exception).getDetailMessageArguments();
        // For GET /item without id, the servlet test expects this name to be "id". With no detail
        // arguments the property is null.
        return arguments != null && arguments.length > 0 ? arguments[0] : null;
    }
}
