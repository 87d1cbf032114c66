/*
 * Catches every Throwable that escapes a servlet controller and turns it into a response body,
 * using the handlers and mappers held by AbstractExceptionHandler. For each exception class the
 * best-matching ApiExceptionHandler is looked up once and cached in runtimeHandlerMap, and the
 * EMPTY marker routes the exception to the fallback handler. The chosen handler fills a fresh
 * SimpleResultBuilder. Common headers are then added and the exception is logged before the built
 * result is returned.
 */
package hope.common.spring.problem.servlet;

import hope.common.spring.SimpleResultBuilder;
import hope.common.spring.problem.AbstractExceptionHandler;
import hope.common.spring.problem.HopeProblemProperties;
import hope.common.spring.problem.TrackIdPicker;
import hope.common.spring.problem.handler.ApiExceptionHandler;
import hope.common.spring.problem.mapper.ErrorCodeMapper;
import hope.common.spring.problem.mapper.ErrorMessageMapper;
import hope.common.spring.problem.mapper.HttpStatusMapper;

import java.util.List;
import java.util.Locale;

import org.jspecify.annotations.Nullable;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.context.request.NativeWebRequest;

@ControllerAdvice
public class HopeExceptionHandler extends AbstractExceptionHandler {

    public HopeExceptionHandler(List<ApiExceptionHandler> exceptionHandlers,
                                HopeProblemProperties properties,
                                HttpStatusMapper httpStatusMapper,
                                ErrorCodeMapper errorCodeMapper, ErrorMessageMapper errorMessageMapper,
                                ObjectProvider<TrackIdPicker> trackIdPickerObjectProvider) {
        super(exceptionHandlers, properties, httpStatusMapper, errorCodeMapper, errorMessageMapper, trackIdPickerObjectProvider);
    }

    @SuppressWarnings("unused")
    @ExceptionHandler
    public final @Nullable Object handleException(final Throwable exception, final NativeWebRequest webRequest, final Locale locale) {
        // The cache is keyed by the concrete class, so bestMatch runs only for the first exception
        // of each class. If it yields EMPTY, that marker is cached too, and later exceptions of
        // that class go straight to the fallback.
        final ApiExceptionHandler handler = runtimeHandlerMap.computeIfAbsent(exception.getClass(), aClass -> bestMatch(exception));
        final SimpleResultBuilder resultBuilder = new SimpleResultBuilder();

        // Identity comparison against the shared marker instance, not equals.
        if (EMPTY == handler) {
            fallbackApiExceptionHandler.handle(exception, resultBuilder, locale);
        } else {
            handler.handle(exception, resultBuilder, locale);
        }

        // Runs after the handler, so the common headers are added to whatever result the handler
        // built.
        wrapperCommonHeader(resultBuilder);

        if (runtimeContext.isForbiddenExplicitHttpErrorCode()) {
        }

        logger(exception);

        return resultBuilder.done();
    }

}
