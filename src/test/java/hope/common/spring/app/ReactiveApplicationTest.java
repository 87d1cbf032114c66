/*
 * Starts TestApplication as a WebFlux app and sends real requests through WebTestClient. It checks
 * that the reactive handler beans are present and the servlet ones absent. It checks that page
 * requests are filled and clamped to the configured max of 30. It also checks that thrown errors
 * and framework errors come back in the Result format with the hope headers.
 */
package hope.common.spring.app;

import static org.assertj.core.api.Assertions.assertThat;

import hope.common.spring.problem.reactive.HopeExceptionHandler;
import hope.common.spring.problem.reactive.HopeReactiveBasicErrorWebExceptionHandler;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.webflux.error.ErrorWebExceptionHandler;
import org.springframework.boot.webtestclient.autoconfigure.AutoConfigureWebTestClient;
import org.springframework.context.ApplicationContext;
import org.springframework.http.MediaType;
import org.springframework.test.web.reactive.server.WebTestClient;

/**
 * web-application-type=reactive switches the same test application to WebFlux, and
 * max-page-size=30 gives the page tests the limit they check against.
 */
@SpringBootTest(classes = TestApplication.class, properties = {"spring.main.web-application-type=reactive", "hope.data.max-page-size=30"})
@AutoConfigureWebTestClient
class ReactiveApplicationTest {

    static {
        // The static block runs before Spring builds this class's context, so whatever
        // describeRuntime sets up is already in place at startup.
        TestApplication.describeRuntime();
    }

    @Autowired
    WebTestClient client;
    @Autowired
    ApplicationContext context;

    @Test
    void registersTheReactiveBeans() {
        assertThat(context.getBean(HopeExceptionHandler.class)).isNotNull();
        // singleElement asserts there is no other ErrorWebExceptionHandler bean, Boot's own
        // included.
        assertThat(context.getBeansOfType(ErrorWebExceptionHandler.class).values())
                .singleElement().isInstanceOf(HopeReactiveBasicErrorWebExceptionHandler.class);
        // The servlet HopeExceptionHandler shares the simple name, hence the full name here; it
        // must be absent in a reactive app.
        assertThat(context.getBeansOfType(hope.common.spring.problem.servlet.HopeExceptionHandler.class)).isEmpty();
    }

    @Test
    void pageRequestIsFilledAndClamped() {
        // page -1 becomes 0, size 0 comes back as 30, and the sort value is kept.
        client.get().uri("/page?page=-1&size=0&sort=name").exchange()
                .expectStatus().isOk()
                .expectBody()
                .jsonPath("$.page").isEqualTo(0)
                .jsonPath("$.size").isEqualTo(30)
                .jsonPath("$.sort[0]").isEqualTo("name");
        // A size above the max is cut down to 30.
        client.get().uri("/page?size=500").exchange().expectBody().jsonPath("$.size").isEqualTo(30);
    }

    @Test
    void thrownErrorAnswersInTheFormatWithHeaders() {
        // Expects a 404 whose headers carry the fail flag, domain demo, track id track-1 and the
        // extra domain header. The body must hold the thrown message and the ITEM_NOT_FOUND title.
        client.get().uri("/item?id=7").exchange()
                .expectStatus().isNotFound()
                .expectHeader().valueEquals("x-hope-api-fail", "true")
                .expectHeader().valueEquals("x-hope-api-domain", "demo")
                .expectHeader().valueEquals("x-hope-track-id", "track-1")
                .expectHeader().valueEquals("x-hope-extra-domain", "demo")
                .expectBody()
                .jsonPath("$.message").isEqualTo("no item 7")
                .jsonPath("$.errors[0].title").isEqualTo("ITEM_NOT_FOUND");
    }

    @Test
    void springErrorsAnswerInTheFormat() {
        // blue is not a Color title, so the answer is 400 and the @Enums message lists the
        // accepted titles.
        client.post().uri("/paint").contentType(MediaType.APPLICATION_JSON).bodyValue("{\"color\":\"blue\"}").exchange()
                .expectStatus().isBadRequest()
                .expectBody().jsonPath("$.errors[0].description").isEqualTo("must be one of [red, green]");
        // The title matches the error MissingRequestValueExceptionHandler adds for the reactive
        // missing-value exception.
        client.get().uri("/item").exchange()
                .expectStatus().isBadRequest()
                .expectBody().jsonPath("$.errors[0].title").isEqualTo("MISSING_REQUEST_VALUE");
        // An unmapped path still answers in the Result format, with the application header set to
        // shop.
        client.get().uri("/nowhere").exchange()
                .expectStatus().isNotFound()
                .expectHeader().valueEquals("x-hope-api-application", "shop")
                .expectBody().jsonPath("$.errors[0].title").isEqualTo("NO_RESOURCE_FOUND");
    }
}
