// Stand-in for the maker's hope.common.api module: an exception that carries its Errors.
package hope.common.api.exceptions;

import hope.common.api.error.Error;

import java.util.List;

public class HopeErrorDetailException extends RuntimeException {
    private final List<Error> errors;

    public HopeErrorDetailException(String message, Error... errors) {
        super(message);
        this.errors = List.of(errors);
    }

    public List<Error> getErrors() {
        return errors;
    }
}
