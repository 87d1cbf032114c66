/*
 * Unit tests for the problem handling rules, run without a Spring context: handlers and mappers
 * are built by hand from HopeProblemProperties and called directly. They check how one handler is
 * chosen among candidates and in what order the code, status and message mappers consult settings,
 * exception annotations and defaults. They also check how binding and constraint failures become
 * one Error each, and what the detail and fallback handlers answer. Each handler writes into a
 * SimpleResultBuilder, and answer reads the result back as a ResponseEntity. Some tests change a
 * settings object after building mappers on it and expect the mappers to see the change.
 */
package hope.common.spring.problem;

import static org.assertj.core.api.Assertions.assertThat;

import hope.common.api.Result;
import hope.common.api.error.Error;
import hope.common.api.exceptions.HopeErrorDetailException;
import hope.common.spring.SimpleResultBuilder;
import hope.common.spring.problem.handler.ApiExceptionHandler;
import hope.common.spring.problem.handler.BindExceptionHandler;
import hope.common.spring.problem.handler.ConstraintViolationExceptionHandler;
import hope.common.spring.problem.handler.HopeErrorDetailExceptionHandler;
import hope.common.spring.problem.mapper.ErrorCodeMapper;
import hope.common.spring.problem.mapper.ErrorMessageMapper;
import hope.common.spring.problem.mapper.HttpStatusMapper;
import hope.common.spring.problem.reactive.HopeReactiveBasicErrorWebExceptionHandler;
import hope.common.spring.problem.servlet.HopeExceptionHandler;

import jakarta.validation.ConstraintViolationException;
import jakarta.validation.Validation;
import jakarta.validation.constraints.Min;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.support.StaticListableBeanFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.BeanPropertyBindingResult;
import org.springframework.validation.BindException;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.server.ResponseStatusException;

class ErrorHandlingRulesTest {

    /**
     * A plain runtime exception with no annotations, so its code, status and message come only
     * from settings or from defaults.
     */
    static class UserNotFoundException extends RuntimeException {
        UserNotFoundException(String message) {
            super(message);
        }
    }

    /**
     * Has its own code and status annotations but extends UserNotFoundException, so it shows
     * whether the subclass's annotations or the settings kept for its parent win.
     */
    @ResponseErrorCode("GONE_USER")
    @ResponseStatus(HttpStatus.GONE)
    static class DeletedUserException extends UserNotFoundException {
        DeletedUserException() {
            super("deleted");
        }
    }

    /**
     * Builds a handler that claims only IllegalStateException and reports exactness from the
     * argument; handle does nothing because these handlers are only chosen in the test, never run.
     */
    static ApiExceptionHandler handler(boolean exact) {
        return new ApiExceptionHandler() {
            public boolean canHandle(Throwable exception) {
                return exception instanceof IllegalStateException;
            }

            public boolean exactly(Throwable exception) {
                return exact;
            }

            public void handle(Throwable exception, SimpleResultBuilder resultBuilder, Locale locale) {
            }
        };
    }

    /**
     * Default settings shared by tests that only read them; tests that change settings build their
     * own instance so the change stays within that test.
     */
    static HopeProblemProperties properties = new HopeProblemProperties();

    /**
     * Calls the handle overload that takes no locale, then casts the built ResponseEntity to a raw
     * type so its wildcard body type fits the declared return type.
     */
    static ResponseEntity<Result<?>> answer(ApiExceptionHandler handler, Throwable exception) {
        SimpleResultBuilder<?> builder = new SimpleResultBuilder<>();
        handler.handle(exception, builder);
        return (ResponseEntity) builder.done();
    }

    @Test
    void bestMatchPrefersTheFirstExactHandler() {
        // All three claim IllegalStateException, and the expected winner is exact: the first exact
        // handler is chosen over an earlier loose one and a later exact one.
        ApiExceptionHandler loose = handler(false), exact = handler(true), laterExact = handler(true);
        List<ApiExceptionHandler> handlers = List.of(loose, exact, laterExact);
        HttpStatusMapper statuses = new HttpStatusMapper(properties);
        ErrorCodeMapper codes = new ErrorCodeMapper(properties);
        ErrorMessageMapper messages = new ErrorMessageMapper(properties);
        HopeExceptionHandler advice = new HopeExceptionHandler(handlers, properties, statuses, codes, messages,
                new StaticListableBeanFactory().getBeanProvider(TrackIdPicker.class));
        // The instance initializer of this anonymous subclass runs the same check from inside the
        // reactive handler, so the reactive and servlet handlers are both checked against one
        // list.
        HopeReactiveBasicErrorWebExceptionHandler web = new HopeReactiveBasicErrorWebExceptionHandler(handlers, properties, statuses, codes, messages) {
            {
                assertThat(bestMatch(new IllegalStateException())).isSameAs(exact);
            }
        };

        assertThat(advice.bestMatch(new IllegalStateException())).isSameAs(exact);
        // No handler claims IllegalArgumentException, so bestMatch gives the shared EMPTY handler
        // rather than null.
        assertThat(advice.bestMatch(new IllegalArgumentException())).isSameAs(AbstractExceptionHandler.EMPTY);
        // With only a loose handler present it is still chosen: exactness ranks candidates but
        // does not exclude them.
        assertThat(new HopeExceptionHandler(List.of(loose), properties, statuses, codes, messages,
                new StaticListableBeanFactory().getBeanProvider(TrackIdPicker.class)).bestMatch(new IllegalStateException())).isSameAs(loose);
    }

    @Test
    void mappersTakeSettingsFirstThenTheExceptionThenTheDefault() {
        // Settings for exceptions are keyed by the fully qualified class name; settings for
        // validation errors are keyed by field plus constraint ("age.Min") or by the constraint
        // alone ("Min").
        HopeProblemProperties settings = new HopeProblemProperties()
                .setCodes(Map.of(UserNotFoundException.class.getName(), "NO_USER", "age.Min", "TOO_YOUNG"))
                .setHttpStatuses(Map.of(UserNotFoundException.class.getName(), HttpStatus.NOT_FOUND))
                .setMessages(Map.of(UserNotFoundException.class.getName(), "No such user", "Min", "too small"));
        ErrorCodeMapper codes = new ErrorCodeMapper(settings);
        HttpStatusMapper statuses = new HttpStatusMapper(settings);
        ErrorMessageMapper messages = new ErrorMessageMapper(settings);

        assertThat(codes.getErrorCode(new UserNotFoundException("x"))).isEqualTo("NO_USER");
        assertThat(statuses.getHttpStatus(new UserNotFoundException("x"), HttpStatus.INTERNAL_SERVER_ERROR)).isEqualTo(HttpStatus.NOT_FOUND);
        assertThat(messages.getErrorMessage(new UserNotFoundException("x"), Locale.ROOT)).isEqualTo("No such user");
        // a subclass meets its own annotations while the hierarchy is not searched
        assertThat(codes.getErrorCode(new DeletedUserException())).isEqualTo("GONE_USER");
        assertThat(statuses.getHttpStatus(new DeletedUserException(), HttpStatus.INTERNAL_SERVER_ERROR)).isEqualTo(HttpStatus.GONE);
        // No message setting names DeletedUserException and it has no message annotation, so its
        // own exception message "deleted" is used.
        assertThat(messages.getErrorMessage(new DeletedUserException(), Locale.ROOT)).isEqualTo("deleted");
        // Once the hierarchy is searched, the setting kept for the parent UserNotFoundException
        // gives NO_USER ahead of the subclass's own GONE_USER annotation.
        settings.setSearchSuperClassHierarchy(true);
        assertThat(codes.getErrorCode(new DeletedUserException())).isEqualTo("NO_USER");
        assertThat(messages.getErrorMessage(new DeletedUserException(), Locale.ROOT)).isEqualTo("No such user");

        // A ResponseStatusException carries its own status, which is taken when no setting names
        // it; an unrelated exception gets the default passed in, here BAD_GATEWAY.
        assertThat(statuses.getHttpStatus(new ResponseStatusException(HttpStatus.NOT_FOUND), HttpStatus.INTERNAL_SERVER_ERROR)).isEqualTo(HttpStatus.NOT_FOUND);
        assertThat(statuses.getHttpStatus(new IllegalStateException(), HttpStatus.BAD_GATEWAY)).isEqualTo(HttpStatus.BAD_GATEWAY);

        // The specific key "age.Min" wins. "name.Min" has no entry and "Min" has no code setting,
        // so the constraint name itself is returned. "age.Max" and "Max" have no message, so the
        // third argument is used.
        assertThat(codes.getErrorCode("age.Min", "Min")).isEqualTo("TOO_YOUNG");
        assertThat(codes.getErrorCode("name.Min", "Min")).isEqualTo("Min");
        assertThat(messages.getErrorMessage("age.Min", "Min", "default")).isEqualTo("too small");
        assertThat(messages.getErrorMessage("age.Max", "Max", "default")).isEqualTo("default");
    }

    @Test
    void codeStrategiesFormTheDefaultCode() {
        HopeProblemProperties settings = new HopeProblemProperties();
        // The default strategy gives UserNotFoundException as USER_NOT_FOUND and a bare Exception
        // as EXCEPTION, so the suffix is dropped only when something is left before it;
        // FULL_QUALIFIED_NAME returns Class.getName unchanged.
        assertThat(new ErrorCodeMapper(settings).getErrorCode(new UserNotFoundException("x"))).isEqualTo("USER_NOT_FOUND");
        assertThat(new ErrorCodeMapper(settings).getErrorCode(new Exception())).isEqualTo("EXCEPTION");
        settings.setErrorCodeStrategy(HopeProblemProperties.ErrorCodeStrategy.FULL_QUALIFIED_NAME);
        assertThat(new ErrorCodeMapper(settings).getErrorCode(new UserNotFoundException("x"))).isEqualTo(UserNotFoundException.class.getName());
    }

    @Test
    void bindErrorsGiveOneErrorPerFieldAndGlobalError() {
        HopeProblemProperties settings = new HopeProblemProperties().setCodes(Map.of("age.Min", "TOO_YOUNG"));
        BindExceptionHandler handler = new BindExceptionHandler(settings, new HttpStatusMapper(settings), new ErrorCodeMapper(settings), new ErrorMessageMapper(settings));
        BeanPropertyBindingResult result = new BeanPropertyBindingResult(new Object(), "user");
        // The field error's code list holds "Min", so the "age.Min" setting makes the title
        // TOO_YOUNG, and the rejected value 3 comes back as the string "3".
        result.addError(new org.springframework.validation.FieldError("user", "age", 3, false, new String[]{"Min"}, null, "too young"));
        // reject adds a global error with code "Dates"; no setting matches it, so the code itself
        // becomes the title and the default message becomes the description.
        result.reject("Dates", "dates are crossed");

        ResponseEntity<Result<?>> answer = answer(handler, new BindException(result));

        assertThat(answer.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        // The top message is BindException's own text, which counts both errors; the Errors follow
        // in the order field error, then global error.
        assertThat(answer.getBody().getMessage()).isEqualTo("Validation failed for object='user'. Error count: 2");
        Error field = answer.getBody().getErrors().get(0);
        assertThat(field.getTitle()).isEqualTo("TOO_YOUNG");
        assertThat(field.getField()).isEqualTo("age");
        assertThat(field.getRejectedValue()).isEqualTo("3");
        assertThat(field.getProperties()).containsEntry("bindType", "field");
        Error global = answer.getBody().getErrors().get(1);
        assertThat(global.getTitle()).isEqualTo("Dates");
        assertThat(global.getDescription()).isEqualTo("dates are crossed");
        assertThat(global.getProperties()).containsEntry("bindType", "global");
    }

    static class Order {
        @Min(1)
        int amount;
    }

    @Test
    void constraintViolationsGiveOneErrorEach() {
        // The "validation.error.message" setting replaces the top message for constraint failures,
        // which gives "Invalid order".
        HopeProblemProperties settings = new HopeProblemProperties().setMessages(Map.of("validation.error.message", "Invalid order"));
        ConstraintViolationExceptionHandler handler = new ConstraintViolationExceptionHandler(settings, new HttpStatusMapper(settings), new ErrorCodeMapper(settings), new ErrorMessageMapper(settings));
        ConstraintViolationException exception = new ConstraintViolationException(Validation.buildDefaultValidatorFactory().getValidator().validate(new Order()));

        ResponseEntity<Result<?>> answer = answer(handler, exception);

        assertThat(answer.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(answer.getBody().getMessage()).isEqualTo("Invalid order");
        Error error = answer.getBody().getErrors().get(0);
        assertThat(error.getTitle()).isEqualTo("Min");
        assertThat(error.getPath()).isEqualTo("amount");
        assertThat(error.getRejectedValue()).isEqualTo("0");
        assertThat(error.getProperties()).containsEntry("x-hope-violation-kind", "PROPERTY");
        // The same handler and exception run again after the change, so the handler reads whether
        // to add the path from the settings on each call.
        settings.setAddPathToError(false);
        assertThat(answer(handler, exception).getBody().getErrors().get(0).getPath()).isNull();
    }

    @Test
    void detailErrorsTakeTheirOwnStatusOrTheMappedOne() {
        // The CONFLICT setting, keyed by the detail exception's class name, is used only when no
        // Error it carries asks for a status.
        HopeProblemProperties settings = new HopeProblemProperties()
                .setHttpStatuses(Map.of(HopeErrorDetailException.class.getName(), HttpStatus.CONFLICT));
        HopeErrorDetailExceptionHandler handler = new HopeErrorDetailExceptionHandler(settings, new HttpStatusMapper(settings), new ErrorCodeMapper(settings), new ErrorMessageMapper(settings));

        // Error B's FORBIDDEN wins over the CONFLICT setting and both Errors stay in order; with
        // only A, which asks for no status, the mapped CONFLICT is used.
        ResponseEntity<Result<?>> own = answer(handler, new HopeErrorDetailException("m",
                new Error("A", "a"), new Error("B", "b").setHttpStatus(hope.common.api.error.HttpStatus.FORBIDDEN)));
        assertThat(own.getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
        assertThat(own.getBody().getErrors()).extracting(Error::getTitle).containsExactly("A", "B");
        assertThat(answer(handler, new HopeErrorDetailException("m", new Error("A", "a"))).getStatusCode()).isEqualTo(HttpStatus.CONFLICT);
    }

    @Test
    void fallbackAnswersAnUnclaimedException() {
        // With default settings nothing names UserNotFoundException, so the status falls back to
        // 500, the exception message "who?" becomes the message, and the default code strategy
        // gives the only title, USER_NOT_FOUND.
        DefaultFallbackApiExceptionHandler fallback = new DefaultFallbackApiExceptionHandler(properties,
                new HttpStatusMapper(properties), new ErrorCodeMapper(properties), new ErrorMessageMapper(properties));
        SimpleResultBuilder<?> builder = new SimpleResultBuilder<>();
        // Uses the three-argument handle with an explicit locale, unlike answer.
        fallback.handle(new UserNotFoundException("who?"), builder, Locale.ROOT);
        ResponseEntity<? extends Result<?>> answer = builder.done();

        assertThat(answer.getStatusCode()).isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
        assertThat(answer.getBody().getMessage()).isEqualTo("who?");
        assertThat(answer.getBody().getErrors()).extracting(Error::getTitle).containsExactly("USER_NOT_FOUND");
    }
}
