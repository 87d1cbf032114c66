// Stand-in for the maker's hope.common.api module: the HTTP status an Error asks for.
package hope.common.api.error;

public enum HttpStatus {
    FORBIDDEN(403), NOT_FOUND(404);

    public final int code;

    HttpStatus(int code) {
        this.code = code;
    }
}
