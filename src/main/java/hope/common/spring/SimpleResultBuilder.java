package hope.common.spring;

import hope.common.api.Result;
import hope.common.api.error.Error;
import hope.common.api.exceptions.HopeErrorDetailException;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.HttpStatusCode;
import org.springframework.http.ResponseEntity;

/**
 * Collects the status, headers, message and errors of a response, then builds it with done().
 * The status may be set before or after headers are added: done() uses the last one set.
 */
public class SimpleResultBuilder<T> {

    private final Result<T> result = Result.success(null);
    private final HttpHeaders headers = new HttpHeaders();
    private final Body body = new Body();
    // An error response whose handler sets no status is a server failure.
    private HttpStatusCode status = HttpStatus.INTERNAL_SERVER_ERROR;

    public SimpleResultBuilder<T> status(final HttpStatus status) {
        this.status = status;
        return this;
    }

    public SimpleResultBuilder<T> status(final int status) {
        this.status = HttpStatusCode.valueOf(status);
        return this;
    }

    public SimpleResultBuilder<T> badRequest() {
        return status(HttpStatus.BAD_REQUEST);
    }

    public SimpleResultBuilder<T> internalServerError() {
        return status(HttpStatus.INTERNAL_SERVER_ERROR);
    }

    public SimpleResultBuilder<T> message(final String message) {
        this.result.setMessage(message);
        return this;
    }

    public SimpleResultBuilder<T> error(final Error error) {
        this.result.getErrors().add(error);
        return this;
    }

    public SimpleResultBuilder<T> error(final HopeErrorDetailException exception) {
        if (exception.getErrors() != null) {
            this.result.getErrors().addAll(exception.getErrors());
        }
        return this;
    }

    /**
     * The headers of the response, in the shape of ResponseEntity's builders.
     */
    public Body body() {
        return this.body;
    }

    public ResponseEntity<Result<T>> done() {
        return ResponseEntity.status(this.status).headers(this.headers).body(this.result);
    }

    public final class Body {

        public Body header(final String name, final String value) {
            headers.add(name, value);
            return this;
        }
    }
}
