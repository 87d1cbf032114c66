/*
 * Finds a trace id in the SLF4J MDC of the current thread. It tries a fixed list of known keys in
 * order, then any key whose lower-cased name contains trace, span or txn, and returns null when no
 * non-blank value is found.
 */
package hope.common.spring.problem;

import java.util.Map;

import org.slf4j.MDC;
import org.springframework.util.StringUtils;

public enum DefaultTrackIdPicker implements TrackIdPicker {
    INSTANCE;
    // 1. 잘 알려진 trace id 키들
    private static final String[] TRACE_ID_KEYS = {"tid", "traceId", "X-B3-TraceId", "transaction.id", "span.traceid"};

    @Override
    public String trackId() {
        // [1단계] 잘 알려진 키 순서대로 조회
        for (String key : TRACE_ID_KEYS) {
            String value = MDC.get(key);
            if (StringUtils.hasText(value)) {
                return value;
            }
        }

        // [2단계] 키 이름에 trace / span / txn 이 포함된 MDC 항목 탐색
        try {
            // When several keys match, the map's iteration order decides which value wins; any
            // failure during this scan is swallowed and the method returns null.
            Map<String, String> map = MDC.getCopyOfContextMap();
            if (map != null) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    String key = entry.getKey().toLowerCase();
                    if (key.contains("trace") || key.contains("span") || key.contains("txn")) {
                        String value = entry.getValue();
                        if (StringUtils.hasText(value)) {
                            return value;
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }
}
