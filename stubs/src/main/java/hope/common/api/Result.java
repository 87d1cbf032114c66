// Stand-in for the maker's hope.common.api module: the response body of a call.
package hope.common.api;

import hope.common.api.error.Error;

import java.util.ArrayList;
import java.util.List;

public class Result<T> {
    private T data;
    private String message;
    private List<Error> errors = new ArrayList<>();

    public static <T> Result<T> success(T data) {
        Result<T> result = new Result<>();
        result.data = data;
        return result;
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public Result<T> setMessage(String message) {
        this.message = message;
        return this;
    }

    public List<Error> getErrors() {
        return errors;
    }
}
