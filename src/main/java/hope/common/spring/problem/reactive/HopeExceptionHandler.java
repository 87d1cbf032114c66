/*
 * Controller advice for reactive applications that turns exceptions thrown from controller methods
 * into the shared error response. For each exception it takes an ApiExceptionHandler from a cache
 * keyed by exception class and fills a SimpleResultBuilder through that handler or the fallback
 * handler. It then adds the common headers, logs the exception and emits the built ResponseEntity.
 */
package hope.common.spring.problem.reactive;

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

import org.springframework.beans.factory.ObjectProvider;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Mono;

@ControllerAdvice
public class HopeExceptionHandler extends AbstractExceptionHandler {

    public HopeExceptionHandler(List<ApiExceptionHandler> exceptionHandlers,
                                HopeProblemProperties properties,
                                HttpStatusMapper httpStatusMapper,
                                ErrorCodeMapper errorCodeMapper,
                                ErrorMessageMapper errorMessageMapper,
                                ObjectProvider<TrackIdPicker> trackIdPickerObjectProvider) {
        super(exceptionHandlers, properties, httpStatusMapper, errorCodeMapper, errorMessageMapper, trackIdPickerObjectProvider);
    }

    @ExceptionHandler
    public final Mono<ResponseEntity<Object>> handleException(Exception exception, ServerWebExchange exchange, final Locale locale) {
        // Once the response is committed, its status and headers have already been sent, so the
        // error is passed on as a failed Mono instead of writing a second response.
        if (exchange.getResponse().isCommitted()) {
            return Mono.error(exception);
        }

        // The choice is cached per exception class, so every later exception of the same class
        // reuses this handler without querying the candidates again.
        ApiExceptionHandler handler = runtimeHandlerMap.computeIfAbsent(exception.getClass(), aClass -> bestMatch(exception));

        SimpleResultBuilder resultBuilder = new SimpleResultBuilder();
        if (EMPTY == handler) {
            fallbackApiExceptionHandler.handle(exception, resultBuilder, locale);
        } else {
            handler.handle(exception, resultBuilder, locale);
        }

        wrapperCommonHeader(resultBuilder);

        if (runtimeContext.isForbiddenExplicitHttpErrorCode()) {
        }

        logger(exception);

        return Mono.just(resultBuilder.done());
    }

}
