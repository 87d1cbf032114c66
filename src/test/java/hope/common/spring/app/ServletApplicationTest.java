/*
 * Starts TestApplication on a servlet stack with MockMvc and checks the library end to end.
 * Covered are bean registration and property binding, page request clamping, and the Result format
 * with hope headers for thrown and framework errors. Also covered are @Enums under @Valid,
 * switching off the context header appender, runtime metadata read from documents on the class
 * path, the actuator info section and the AspectManager phase order. Every test but one shares the
 * started context; contextHeadersCanBeSwitchedOff builds its own with WebApplicationContextRunner.
 */
package hope.common.spring.app;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import hope.common.meta.constant.RuntimeMetaSupplier;
import hope.common.service.api.ServiceMethodContext;
import hope.common.spring.HopeSpringCommonConfiguration;
import hope.common.spring.actuator.HopeProjectInfoContributor;
import hope.common.spring.aspect.AspectManager;
import hope.common.spring.helper.HopePageProperties;
import hope.common.spring.meta.DefaultRuntimeMetaSupplier;
import hope.common.spring.problem.servlet.HopeExceptionHandler;
import hope.common.spring.web.HopeWebCommonConfiguration;
import hope.common.spring.web.servlet.HopeServletHeaderContextAppender;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.actuate.info.Info;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.runner.WebApplicationContextRunner;
import org.springframework.boot.webmvc.test.autoconfigure.AutoConfigureMockMvc;
import org.springframework.context.ApplicationContext;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

/**
 * default-batch-size is set to 5000 so the bean test can check that it comes back as
 * DEFAULT_MAX_BATCH_SIZE instead. max-page-size=30 is the limit the page tests expect.
 */
@SpringBootTest(classes = TestApplication.class, properties = {"hope.data.max-page-size=30", "hope.data.default-batch-size=5000"})
@AutoConfigureMockMvc
class ServletApplicationTest {

    static {
        // The static block runs before the context for this class is built, as in the reactive
        // test.
        TestApplication.describeRuntime();
    }

    @Autowired
    MockMvc mvc;
    @Autowired
    ApplicationContext context;

    @Test
    void registersTheServletBeansWithBoundLimits() {
        HopePageProperties limits = context.getBean(HopePageProperties.class);
        assertThat(limits.getMaxPageSize()).isEqualTo(30);
        // The 5000 from the properties reads back as DEFAULT_MAX_BATCH_SIZE, so the bound value
        // was lowered after binding.
        assertThat(limits.getDefaultBatchSize()).isEqualTo(HopePageProperties.DEFAULT_MAX_BATCH_SIZE);
        // The static AspectManager.get() must return the container's bean, so callers outside
        // Spring reach the same aspects.
        assertThat(context.getBean(AspectManager.class)).isSameAs(AspectManager.get());
        assertThat(context.getBean(RuntimeMetaSupplier.class)).isNotNull();
        assertThat(context.getBean(hope.common.spring.problem.HopeProblemProperties.class).getMessages()).containsEntry("validation.error.message", "Validation failed");
        assertThat(context.getBean(HopeExceptionHandler.class)).isNotNull();
        // Only the servlet handler exists in a servlet app; the reactive one is named in full
        // since both share a simple name.
        assertThat(context.getBeansOfType(hope.common.spring.problem.reactive.HopeExceptionHandler.class)).isEmpty();
    }

    @Test
    void pageRequestIsFilledAndClamped() throws Exception {
        // page -2 goes to 0 and size 500 to the max of 30. The unparseable offSet=x does not fail
        // the request, and repeated sort parameters keep their order, so index 1 is id.
        mvc.perform(get("/page?page=-2&size=500&offSet=x&sort=name&sort=id"))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.page").value(0))
                .andExpect(jsonPath("$.size").value(30))
                .andExpect(jsonPath("$.sort[1]").value("id"));
        // With no size given at all, the reply still shows 30.
        mvc.perform(get("/page")).andExpect(jsonPath("$.size").value(30));
    }

    @Test
    void thrownErrorAnswersInTheFormatWithHeaders() throws Exception {
        // Besides the headers the reactive test checks, this expects the application and
        // application-version headers and the absence of a proto-version header.
        mvc.perform(get("/item?id=7"))
                .andExpect(status().isNotFound())
                .andExpect(header().string("x-hope-api-fail", "true"))
                .andExpect(header().string("x-hope-api-domain", "demo"))
                .andExpect(header().string("x-hope-api-application", "shop"))
                .andExpect(header().string("x-hope-track-id", "track-1"))
                .andExpect(header().string("x-hope-extra-domain", "demo"))
                .andExpect(header().string("x-hope-extra-application-version", "1.2.3"))
                .andExpect(header().doesNotExist("x-hope-extra-proto-version"))
                .andExpect(jsonPath("$.message").value("no item 7"))
                .andExpect(jsonPath("$.errors[0].title").value("ITEM_NOT_FOUND"));
    }

    @Test
    void springErrorsAnswerInTheFormat() throws Exception {
        // HTTP_MESSAGE_NOT_READABLE is the ALL_CAPS code ErrorCodeMapper forms from
        // HttpMessageNotReadableException. The trailing Exception is dropped, underscores go
        // before the inner capitals, and the result is upper-cased.
        mvc.perform(post("/paint").contentType(MediaType.APPLICATION_JSON).content("not json"))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.errors[0].title").value("HTTP_MESSAGE_NOT_READABLE"));
        mvc.perform(get("/item"))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.errors[0].title").value("MISSING_REQUEST_VALUE"))
                .andExpect(jsonPath("$.errors[0].properties.name").value("id"));
        // NO_RESOURCE_FOUND likewise matches the ALL_CAPS form of NoResourceFoundException.
        mvc.perform(get("/nowhere"))
                .andExpect(status().isNotFound())
                .andExpect(header().string("x-hope-api-fail", "true"))
                .andExpect(jsonPath("$.errors[0].title").value("NO_RESOURCE_FOUND"));
        // A response body that cannot be written still answers 500 in the Result format.
        mvc.perform(get("/unwritable"))
                .andExpect(status().isInternalServerError())
                .andExpect(jsonPath("$.errors[0].title").value("HTTP_MESSAGE_NOT_WRITABLE"));
    }

    @Test
    void enumsFieldIsCheckedUnderValid() throws Exception {
        // The title is the simple name of the constraint annotation, as no code is configured for
        // it, and field names the property that failed.
        mvc.perform(post("/paint").contentType(MediaType.APPLICATION_JSON).content("{\"color\":\"blue\"}"))
                .andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.errors[0].field").value("color"))
                .andExpect(jsonPath("$.errors[0].title").value("Enums"))
                .andExpect(jsonPath("$.errors[0].description").value("must be one of [red, green]"));
        // red is a Color title, so the same body with it passes.
        mvc.perform(post("/paint").contentType(MediaType.APPLICATION_JSON).content("{\"color\":\"red\"}"))
                .andExpect(status().isOk());
    }

    @Test
    void contextHeadersCanBeSwitchedOff() {
        // A separate context holding only the two auto-configurations shows the property's effect
        // apart from the main test context.
        new WebApplicationContextRunner()
                .withConfiguration(AutoConfigurations.of(HopeSpringCommonConfiguration.class, HopeWebCommonConfiguration.class))
                .withPropertyValues("hope.header.context.enable=false")
                .run(ctx -> assertThat(ctx).doesNotHaveBean(HopeServletHeaderContextAppender.class));
    }

    @Test
    void metadataComesFromEveryDocumentOnTheClassPath() throws Exception {
        RuntimeMetaSupplier supplier = context.getBean(RuntimeMetaSupplier.class);
        // errors() holds one entry per error document found, for the domains demo and other.
        assertThat(supplier.errors()).extracting("domain").containsExactlyInAnyOrder("demo", "other");
        // error() exposes a document whose only error title is ORDER_CLOSED.
        assertThat(supplier.error().get().getErrors()).extracting(it -> it.get("title")).containsExactly("ORDER_CLOSED");
        assertThat(supplier.dictionary().get().getVersion()).isEqualTo("3");
        // the malformed authorities document is skipped, the good one beside it is read
        assertThat(supplier.authorities()).hasSize(1);
        assertThat(supplier.authority().get().getItems()).hasSize(2);
        // two requests that arrive together on a new supplier both see every document
        DefaultRuntimeMetaSupplier fresh = new DefaultRuntimeMetaSupplier();
        // The barrier holds both callables until both have arrived, so their calls to errors()
        // overlap.
        CyclicBarrier together = new CyclicBarrier(2);
        Callable<Integer> read = () -> {
            together.await();
            return fresh.errors().size();
        };
        ExecutorService pool = Executors.newFixedThreadPool(2);
        // Each thread must count both error documents; a partial list would fail the check.
        assertThat(pool.invokeAll(List.of(read, read))).allSatisfy(count -> assertThat(count.get()).isEqualTo(2));
        pool.shutdown();
    }

    @Test
    void infoSectionDescribesTheApplication() {
        // A bare Info.Builder receives only this contributor's output, so the hope section can be
        // checked on its own.
        Info.Builder builder = new Info.Builder();
        context.getBean(HopeProjectInfoContributor.class).contribute(builder);
        // mainClass and mainPackage must name TestApplication and its package.
        assertThat((Map<String, Object>) builder.build().get("hope"))
                .containsEntry("domain", "demo")
                .containsEntry("application", "shop-api")
                .containsEntry("mainClass", TestApplication.class.getName())
                .containsEntry("mainPackage", "hope.common.spring.app")
                .containsEntry("stubBuildTime", "2026-12-01T10:00")
                .containsEntry("proto", "shop-proto");
    }

    @Test
    void aspectsRunByPhaseFromTheHighestPriority() throws Exception {
        Map<String, Object> ctx = new HashMap<>();
        ServiceMethodContext method = new ServiceMethodContext("orders", "close");
        // Registered aspects append "high" then "low" in the before phase, higher priority first,
        // and "after" in the after phase. The exception phase adds nothing, which is why calls
        // ends with exactly three entries.
        AspectManager.get().before(method, ctx);
        AspectManager.get().after(method, ctx, "done");
        AspectManager.get().exception(method, ctx, new IllegalStateException());
        assertThat(ctx.get("calls")).isEqualTo(List.of("high", "low", "after"));
        // the manager that static callers hold before the container builds one does nothing
        Field empty = AspectManager.class.getDeclaredField("EMPTY");
        // EMPTY is private, hence reflection. The two calls only have to return without error,
        // once with a result and once without.
        empty.setAccessible(true);
        ((AspectManager) empty.get(null)).after(method, ctx, "done");
        ((AspectManager) empty.get(null)).after(method, ctx);
    }
}
