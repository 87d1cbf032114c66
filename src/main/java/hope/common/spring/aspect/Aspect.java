package hope.common.spring.aspect;

import hope.common.api.Result;
import hope.common.service.api.ServiceMethodContext;

import java.util.Map;

import org.springframework.http.ResponseEntity;

/**
 * Code run around service calls. AspectManager collects the beans of this type, groups them by
 * type() and runs each group from the highest priority down. Only the method of its phase is
 * called; the others do nothing.
 */
public interface Aspect {

    AspectType type();

    default String name() {
        return getClass().getName();
    }

    default int priority() {
        return 0;
    }

    default void before(final ServiceMethodContext method, final Map<String, Object> ctx) {
    }

    default <T> void after(final ServiceMethodContext method, final Map<String, Object> ctx, final ResponseEntity<Result<T>> result) {
    }

    default void exception(final ServiceMethodContext method, final Map<String, Object> ctx, final Throwable throwable) {
    }
}
