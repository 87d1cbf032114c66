package hope.common.spring.problem;

import hope.common.spring.SimpleResultBuilder;

import java.util.Locale;

/**
 * @desc : 모든 핸들러가 다 깨졌을때 사용되는 최후의 보루.
 */
public interface FallbackApiExceptionHandler {

    /**
     * A bean of this type replaces the default built in AbstractExceptionHandler.
     */
    void handle(final Throwable exception, final SimpleResultBuilder resultBuilder, final Locale locale);

}
