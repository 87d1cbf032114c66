/*
 * Spring Boot application that gives the error handling and aspect code something to act on. It
 * registers a track id picker, three Recording aspects that write into a shared per-call context
 * map, and a controller whose endpoints each raise one case: a body that cannot be serialized, a
 * bound page request, a validated enum field and a detail exception. describeRuntime fills the
 * RuntimeContext singleton, which every part of the running JVM shares.
 */
package hope.common.spring.app;

import hope.common.api.PageRequest;
import hope.common.api.error.Error;
import hope.common.api.error.HttpStatus;
import hope.common.api.exceptions.HopeErrorDetailException;
import hope.common.enumeration.Enumeration;
import hope.common.runtime.RuntimeContext;
import hope.common.service.api.ServiceMethodContext;
import hope.common.spring.aspect.Aspect;
import hope.common.spring.aspect.AspectType;
import hope.common.spring.problem.TrackIdPicker;
import hope.common.spring.validator.constraints.Enums;

import jakarta.validation.Valid;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * An application of the library's user, for both stacks: the tests choose the stack.
 */
@SpringBootApplication
public class TestApplication {

    /**
     * Chained setters each return the same singleton, so one statement fills domain, application,
     * main class, build time, version and proto module with fixed values.
     */
    static void describeRuntime() {
        RuntimeContext.INSTANCE.setDomain("demo").setApplication("shop").setRuntimeApplication("shop-api")
                .setMainClass(TestApplication.class).setStubBuildTime("2026-12-01T10:00")
                .setApplicationVersion("1.2.3").setModule(new RuntimeContext.Module("shop-proto"));
    }

    /**
     * One fixed id makes the track id in every response predictable, so it can be compared with a
     * literal.
     */
    @Bean
    TrackIdPicker trackIdPicker() {
        return () -> "track-1";
    }

    /**
     * Two BEFORE aspects with priorities 1 and 5 and one AFTER aspect with priority 3; each
     * appends its name, so the order in which they ran can be read back from the context map.
     */
    @Bean
    Aspect lowBefore() {
        return new Recording(AspectType.BEFORE, 1, "low");
    }

    @Bean
    Aspect highBefore() {
        return new Recording(AspectType.BEFORE, 5, "high");
    }

    @Bean
    Aspect afterAspect() {
        return new Recording(AspectType.AFTER, 3, "after");
    }

    record Recording(AspectType type, int priority, String name) implements Aspect {
        /**
         * computeIfAbsent creates the "calls" list on the first aspect call for a context and
         * gives that same list to later calls, so every aspect's name lands in one list in call
         * order.
         */
        @SuppressWarnings("unchecked")
        private void record(Map<String, Object> ctx) {
            ((List<String>) ctx.computeIfAbsent("calls", key -> new ArrayList<String>())).add(name);
        }

        @Override
        public void before(ServiceMethodContext method, Map<String, Object> ctx) {
            record(ctx);
        }

        @Override
        public <T> void after(ServiceMethodContext method, Map<String, Object> ctx, org.springframework.http.ResponseEntity<hope.common.api.Result<T>> result) {
            record(ctx);
        }
    }

    public enum Color implements Enumeration {
        RED("red", "1"), GREEN("green", "2");

        private final String title;
        private final String code;

        Color(String title, String code) {
            this.title = title;
            this.code = code;
        }

        @Override
        public String title() {
            return title;
        }

        @Override
        public String code() {
            return code;
        }
    }

    public static class Paint {
        @Enums(Color.class)
        public String color;
    }

    /**
     * The getter throws, so turning this object into JSON fails after the controller method has
     * returned, while the response is written.
     */
    public static class Unwritable {
        public String getName() {
            throw new IllegalStateException("cannot be written");
        }
    }

    @RestController
    static class TestController {

        @GetMapping("/unwritable")
        Unwritable unwritable() {
            return new Unwritable();
        }

        /**
         * With no annotation, Spring binds PageRequest from the query parameters as a model
         * attribute, and returning it shows what was bound.
         */
        @GetMapping("/page")
        PageRequest page(PageRequest pageRequest) {
            return pageRequest;
        }

        @PostMapping("/paint")
        Paint paint(@Valid @RequestBody Paint paint) {
            return paint;
        }

        /**
         * Never returns normally: every id gives a HopeErrorDetailException with one
         * ITEM_NOT_FOUND Error asking for NOT_FOUND.
         */
        @GetMapping("/item")
        String item(@RequestParam String id) {
            throw new HopeErrorDetailException("no item " + id, new Error("ITEM_NOT_FOUND", "no such item").setHttpStatus(HttpStatus.NOT_FOUND));
        }
    }
}
