/*
 * Boots a sample Spring Boot service that uses the library. main fills the shared RuntimeContext
 * with the domain, application names and main class, then starts Spring. OrderController echoes a
 * bound PageRequest. It also echoes an Order once @Valid has checked that its item is not blank
 * and its state matches an OrderState title. Any id lookup is answered by throwing a
 * HopeErrorDetailException that carries a NOT_FOUND ORDER_NOT_FOUND error, so the library's
 * exception handling shapes that reply.
 */
package hope.example;

import hope.common.api.PageRequest;
import hope.common.api.error.Error;
import hope.common.api.error.HttpStatus;
import hope.common.api.exceptions.HopeErrorDetailException;
import hope.common.enumeration.Enumeration;
import hope.common.runtime.RuntimeContext;
import hope.common.spring.validator.constraints.Enums;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * A user's application of the library. Servlet by default; WebFlux with
 * --spring.main.web-application-type=reactive.
 */
@SpringBootApplication
public class ExampleApplication {

    public static void main(String[] args) {
        // RuntimeContext is filled before SpringApplication.run, so anything that reads it while
        // the context starts already sees these values. The fallback exception handler stamps its
        // errors with getDomain() from here, which gives them the domain shop.
        RuntimeContext.INSTANCE.setDomain("shop").setApplication("shop-example")
                .setRuntimeApplication("shop-example").setMainClass(ExampleApplication.class);
        SpringApplication.run(ExampleApplication.class, args);
    }

    public enum OrderState implements Enumeration {
        OPEN("open", "1"), CLOSED("closed", "2");

        private final String title;
        private final String code;

        OrderState(String title, String code) {
            this.title = title;
            this.code = code;
        }

        public String title() {
            return title;
        }

        public String code() {
            return code;
        }
    }

    /**
     * state is a String, so a constant cannot be passed. With the default NAME type only a title
     * such as "closed" is valid, and a null state passes because restrict is off.
     */
    public record Order(@NotBlank String item, @Enums(OrderState.class) String state) {
    }

    @RestController
    static class OrderController {

        @GetMapping("/orders")
        PageRequest list(PageRequest pageRequest) {
            // The PageRequest is returned as the library bound it from the query string, so a
            // caller sees the page, size and sort that were derived.
            return pageRequest;
        }

        @PostMapping("/orders")
        Order create(@Valid @RequestBody Order order) {
            // @Valid rejects a blank item or an unknown state before this body runs, so any order
            // returned here has passed both checks.
            return order;
        }

        @GetMapping("/orders/{id}")
        Order get(@PathVariable String id) {
            // No order is ever returned: every id ends in this exception. Its Error names
            // ORDER_NOT_FOUND with a NOT_FOUND status for the library's handler to answer with.
            throw new HopeErrorDetailException("order " + id + " not found",
                    new Error("ORDER_NOT_FOUND", "no order " + id).setHttpStatus(HttpStatus.NOT_FOUND));
        }
    }
}
