/*
 * Global WebFlux exception handler that writes the shared error format for any exception reaching
 * the web exception handler chain. handle resolves a locale and selects an ApiExceptionHandler
 * with bestMatch, caching the choice per exception class. That handler, or the default fallback,
 * fills a SimpleResultBuilder; handle then adds the common failure headers and logs through
 * LoggingService. Finally it copies the built ResponseEntity onto the raw response and serializes
 * the body to JSON bytes. The handler list and the cache are shared across requests, which is why
 * the cache is a concurrent map.
 */
package hope.common.spring.problem.reactive;

import hope.common.api.header.Headers;
import hope.common.runtime.RuntimeContext;
import hope.common.spring.SimpleResultBuilder;
import hope.common.spring.problem.DefaultFallbackApiExceptionHandler;
import hope.common.spring.problem.FallbackApiExceptionHandler;
import hope.common.spring.problem.HopeProblemProperties;
import hope.common.spring.problem.LoggingService;
import hope.common.spring.problem.handler.ApiExceptionHandler;
import hope.common.spring.problem.mapper.ErrorCodeMapper;
import hope.common.spring.problem.mapper.ErrorMessageMapper;
import hope.common.spring.problem.mapper.HttpStatusMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.springframework.boot.webflux.error.ErrorWebExceptionHandler;
import org.springframework.core.annotation.Order;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.server.reactive.ServerHttpResponse;
import org.springframework.util.StringUtils;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Mono;

import tools.jackson.databind.ObjectMapper;
import tools.jackson.databind.json.JsonMapper;

/**
 * Lower order values run earlier, so -2 places this ahead of web exception handlers ordered -1 or
 * later.
 */
@Order(-2)
public class HopeReactiveBasicErrorWebExceptionHandler implements ErrorWebExceptionHandler {
    /**
     * Sentinel that bestMatch returns when no handler accepts the exception. It is cached like any
     * other result and recognized by identity in handle.
     */
    private static final ApiExceptionHandler EMPTY = new ApiExceptionHandler() {
        @Override
        public boolean canHandle(Throwable exception) {
            return false;
        }

        @Override
        public void handle(Throwable exception, SimpleResultBuilder resultBuilder, Locale locale) {
        }
    };

    private final List<ApiExceptionHandler> exceptionHandlers;
    /**
     * Also stores EMPTY for unmatched classes, so an unknown exception type scans the handler list
     * only once.
     */
    private final Map<Class<?>, ApiExceptionHandler> runtimeHandlerMap = new ConcurrentHashMap<>();
    private final RuntimeContext runtimeContext = RuntimeContext.INSTANCE;
    private final FallbackApiExceptionHandler fallbackApiExceptionHandler;
    private final LoggingService loggingService;
    private final ObjectMapper objectMapper = new JsonMapper();

    public HopeReactiveBasicErrorWebExceptionHandler(List<ApiExceptionHandler> exceptionHandlers,
                                                    HopeProblemProperties properties,
                                                    HttpStatusMapper httpStatusMapper,
                                                    ErrorCodeMapper errorCodeMapper,
                                                    ErrorMessageMapper errorMessageMapper) {
        this.exceptionHandlers = exceptionHandlers;
        this.fallbackApiExceptionHandler = new DefaultFallbackApiExceptionHandler(properties, httpStatusMapper, errorCodeMapper, errorMessageMapper);
        this.loggingService = new LoggingService(properties);
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public Mono<Void> handle(ServerWebExchange exchange, Throwable exception) {
        if (exchange.getResponse().isCommitted()) {
            return Mono.error(exception);
        }

        // Falls back to the JVM default locale when the exchange has no locale context or that
        // context resolves no locale.
        Locale locale = exchange.getLocaleContext() != null && exchange.getLocaleContext().getLocale() != null
                ? exchange.getLocaleContext().getLocale()
                : Locale.getDefault();

        ApiExceptionHandler handler = runtimeHandlerMap.computeIfAbsent(exception.getClass(), (ignored) -> bestMatch(exception));

        SimpleResultBuilder resultBuilder = new SimpleResultBuilder();
        if (EMPTY == handler) {
            fallbackApiExceptionHandler.handle(exception, resultBuilder, locale);
        } else {
            handler.handle(exception, resultBuilder, locale);
        }

        wrapperCommonHeader(resultBuilder);

        loggingService.logger(exception);

        ResponseEntity entity = resultBuilder.done();
        ServerHttpResponse response = exchange.getResponse();
        response.setStatusCode(entity.getStatusCode());
        // Each header's values are copied into a fresh list, so the response does not share the
        // entity's list.
        entity.getHeaders().forEach((name, value) -> response.getHeaders().put(name, new ArrayList<>(value)));
        // JSON becomes the content type only when no handler has set one.
        if (response.getHeaders().getContentType() == null) {
            response.getHeaders().setContentType(MediaType.APPLICATION_JSON);
        }

        // The body is serialized eagerly into one byte array and written as a single buffer.
        byte[] body = objectMapper.writeValueAsBytes(entity.getBody());
        return response.writeWith(Mono.just(response.bufferFactory().wrap(body)));
    }

    protected ApiExceptionHandler bestMatch(Throwable throwable) {
        List<ApiExceptionHandler> matchedExceptionHandlers = exceptionHandlers.stream()
                .filter(it -> it.canHandle(throwable))
                .collect(Collectors.toList());

        if (!matchedExceptionHandlers.isEmpty()) {
            // exactly matching handlers first
            if (matchedExceptionHandlers.size() > 1) {
                // Handlers that claim an exact match get weight 100 and the rest get 0, and
                // rightWeight - leftWeight sorts them in descending order. List.sort is stable, so
                // handlers of equal weight keep their registration order. For example, candidates
                // [A inexact, B exact] become [B, A], and B is chosen.
                matchedExceptionHandlers.sort((l, r) -> {
                    int leftWeight = l.exactly(throwable) ? 100 : 0;
                    int rightWeight = r.exactly(throwable) ? 100 : 0;
                    return rightWeight - leftWeight;
                });
            }
            return matchedExceptionHandlers.get(0);
        }

        return EMPTY;
    }

    protected void wrapperCommonHeader(SimpleResultBuilder<?> resultBuilder) {
        // The failure flag is always set to the string "true". The domain and application headers
        // are added only when the runtime context has non-blank values for them.
        resultBuilder.body().header(Headers.API_FAIL_FLAG.title(), Boolean.TRUE.toString());

        if (StringUtils.hasText(runtimeContext.getDomain())) {
            resultBuilder.body().header(Headers.API_DOMAIN.title(), runtimeContext.getDomain());
        }

        if (StringUtils.hasText(runtimeContext.getApplication())) {
            resultBuilder.body().header(Headers.API_APPLICATION.title(), runtimeContext.getApplication());
        }
    }
}
