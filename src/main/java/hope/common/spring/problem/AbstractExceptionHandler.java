/*
 * Shared base for the API exception handling, holding the ApiExceptionHandler beans, the mappers,
 * the properties and optional collaborators. It offers steps a subclass combines: bestMatch
 * chooses the handler for a throwable, wrapperCommonHeader adds failure, domain, application and
 * track-id headers to the result, and logger forwards to LoggingService. afterPropertiesSet must
 * run before logger is used, since it builds the fallback handler and logging service when none
 * was injected.
 */
package hope.common.spring.problem;

import hope.common.api.header.Headers;
import hope.common.runtime.RuntimeContext;
import hope.common.spring.SimpleResultBuilder;
import hope.common.spring.problem.handler.ApiExceptionHandler;
import hope.common.spring.problem.mapper.ErrorCodeMapper;
import hope.common.spring.problem.mapper.ErrorMessageMapper;
import hope.common.spring.problem.mapper.HttpStatusMapper;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StringUtils;

public class AbstractExceptionHandler implements InitializingBean {
    protected static final String TRUE = Boolean.TRUE.toString();
    /**
     * Returned by bestMatch when no handler accepts the throwable; it claims nothing and writes
     * nothing, so callers get a no-op handler instead of null.
     */
    protected static final ApiExceptionHandler EMPTY = new ApiExceptionHandler() {
        @Override
        public boolean canHandle(Throwable exception) {
            return false;
        }

        @Override
        public void handle(Throwable exception, SimpleResultBuilder builder, Locale locale) {

        }
    };
    protected final Logger logger = LoggerFactory.getLogger(this.getClass());
    protected final List<ApiExceptionHandler> exceptionHandlers;
    protected final Map<Class, ApiExceptionHandler> runtimeHandlerMap = new ConcurrentHashMap<>();
    protected final HopeProblemProperties properties;
    protected final HttpStatusMapper httpStatusMapper;
    protected final ErrorCodeMapper errorCodeMapper;
    protected final ErrorMessageMapper errorMessageMapper;
    protected RuntimeContext runtimeContext = RuntimeContext.INSTANCE;
    /**
     * Optional beans; when either is absent, afterPropertiesSet builds a default from the same
     * properties and mappers.
     */
    @Autowired(required = false)
    protected FallbackApiExceptionHandler fallbackApiExceptionHandler;
    @Autowired(required = false)
    protected LoggingService loggingService;
    protected TrackIdPicker trackIdPicker;

    public AbstractExceptionHandler(final List<ApiExceptionHandler> exceptionHandlers,
                                    final HopeProblemProperties properties,
                                    final HttpStatusMapper httpStatusMapper,
                                    final ErrorCodeMapper errorCodeMapper,
                                    final ErrorMessageMapper errorMessageMapper,
                                    final ObjectProvider<TrackIdPicker> trackIdPickerObjectProvider) {
        this.exceptionHandlers = exceptionHandlers;
        this.properties = properties;
        this.httpStatusMapper = httpStatusMapper;
        this.errorCodeMapper = errorCodeMapper;
        this.errorMessageMapper = errorMessageMapper;
        // Uses a TrackIdPicker bean when one is available; otherwise the MDC-based
        // DefaultTrackIdPicker supplies the id.
        this.trackIdPicker = trackIdPickerObjectProvider.getIfAvailable(() -> DefaultTrackIdPicker.INSTANCE);
    }

    @Override
    public void afterPropertiesSet() {
        if (this.fallbackApiExceptionHandler == null) {
            this.fallbackApiExceptionHandler = new DefaultFallbackApiExceptionHandler(this.properties, this.httpStatusMapper, this.errorCodeMapper, this.errorMessageMapper);
        }
        // The default LoggingService is built only when none was injected.
        if (this.loggingService == null) {
            this.loggingService = new LoggingService(this.properties);
        }
    }

    /**
     * Relies on afterPropertiesSet having set loggingService; before that, the field can still be
     * null.
     */
    protected void logger(final Throwable exception) {
        this.loggingService.logger(exception);
    }

    protected void wrapperCommonHeader(final SimpleResultBuilder resultBuilder) {
        /*
            가지고 있을 수 있는 최소한의 정보들 header 로 내보내기.
         */
        resultBuilder.body().header(Headers.API_FAIL_FLAG.title(), TRUE);
        // Domain and application headers are added only when non-blank, so an unset RuntimeContext
        // leaves just the failure flag.
        if (StringUtils.hasText(runtimeContext.getDomain())) {
            resultBuilder.body().header(Headers.API_DOMAIN.title(), runtimeContext.getDomain());
        }
        if (StringUtils.hasText(runtimeContext.getApplication())) {
            resultBuilder.body().header(Headers.API_APPLICATION.title(), runtimeContext.getApplication());
        }

        // A null or blank id, which DefaultTrackIdPicker returns when the MDC holds no matching
        // key, adds no header.
        final String trackId = trackIdPicker.trackId();
        if (StringUtils.hasText(trackId)) {
            resultBuilder.body().header(Headers.TRACK_ID.title(), trackId);
        }
    }

    protected ApiExceptionHandler bestMatch(final Throwable throwable) {

        // 1. 자식 핸들러 중 handle 가능한 handler 만 찾기!
        final List<ApiExceptionHandler> candidates = this.exceptionHandlers.stream().filter(it -> it.canHandle(throwable)).collect(Collectors.toList());

        if (!candidates.isEmpty()) {
            // 2. 경우의 수가 두 개 이상이면 exactly 여부에 따라 정렬
            if (candidates.size() > 1) {
                // true 인 놈을 위로 올림 (내림차순)
                candidates.sort((o1, o2) -> {
                    // Weights are only 100 or 0, so the sort splits exact matches from the rest.
                    // List.sort is stable, so each group keeps the order of exceptionHandlers.
                    // Example: A (not exact) then B (exact) weigh 0 and 100; the comparator
                    // returns 100 for (A, B), so B sorts first and is returned.
                    int weight1 = o1.exactly(throwable) ? 100 : 0;
                    int weight2 = o2.exactly(throwable) ? 100 : 0;
                    return weight2 - weight1;
                });
            }
            return candidates.get(0);
        }

        //  그래도 없으면 빈 핸들러 사용
        return EMPTY;
    }
}
