/*
 * Contract for turning a thrown exception into a response: canHandle selects a handler, handle
 * fills a SimpleResultBuilder, and exactly falls back to canHandle unless overridden.
 */
package hope.common.spring.problem.handler;

import hope.common.api.error.Error;
import hope.common.runtime.RuntimeContext;
import hope.common.spring.SimpleResultBuilder;

import java.util.Locale;

public interface ApiExceptionHandler {

    boolean canHandle(final Throwable exception);

    default boolean exactly(final Throwable exception) {return canHandle(exception);}

    void handle(final Throwable exception, final SimpleResultBuilder resultBuilder, final Locale locale);

    default void handle(final Throwable exception, final SimpleResultBuilder resultBuilder) {
        handle(exception, resultBuilder, Locale.getDefault());
    }

    /**
     * Sets the current RuntimeContext domain on error.copy() rather than on the argument, which
     * handlers pass shared ServerErrorEnum constants into.
     */
    default Error domainError(final Error error) {
        return error.copy().setDomain(RuntimeContext.INSTANCE.getDomain());
    }
}
