/*
 * Maps an ORM optimistic locking failure, raised when a persistent object was changed
 * concurrently, to a 409 Conflict response with a locale-resolved message. The error entry carries
 * the entity identifier and the persistent class name taken from the exception. A client can use
 * these to see which record clashed.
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
import org.springframework.orm.ObjectOptimisticLockingFailureException;

public class ObjectOptimisticLockingFailureApiExceptionHandler extends AbstractApiExceptionHandler {

    public ObjectOptimisticLockingFailureApiExceptionHandler(HopeProblemProperties properties,
                                                             HttpStatusMapper httpStatusMapper,
                                                             ErrorCodeMapper errorCodeMapper,
                                                             ErrorMessageMapper errorMessageMapper) {
        super(properties, httpStatusMapper, errorCodeMapper, errorMessageMapper);
    }

    @Override
    public boolean canHandle(final Throwable exception) {
        return exception instanceof ObjectOptimisticLockingFailureException;
    }

    @Override
    public boolean exactly(final Throwable exception) {
        // Unconditionally true; the type test lives only in canHandle.
        return true;
    }

    @Override
    public void handle(final Throwable exception, final SimpleResultBuilder resultBuilder, final Locale locale) {
        resultBuilder.status(HttpStatus.CONFLICT)
                .message(this.getErrorMessage(exception, locale));

        // The cast holds because canHandle only accepts this exception type and its subclasses.
        final ObjectOptimisticLockingFailureException ex = (ObjectOptimisticLockingFailureException) exception;

        // identifier and persistentClassName are copied onto the entry just as the exception
        // returns them, with no null check.
        resultBuilder.error(
                domainError(ServerErrorEnum.ORM_OBJECT_OPTIMISTIC_LOCKING_FAILURE)
                        .setProperty("identifier", ex.getIdentifier())
                        .setProperty("persistentClassName", ex.getPersistentClassName())
        );
    }
}
