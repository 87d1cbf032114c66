// Stand-in for the maker's hope.common.api module: the HTTP status an Error asks for.
package hope.common.api.error;

public enum HttpStatus {
    BAD_REQUEST(400), UNAUTHORIZED(401), FORBIDDEN(403), NOT_FOUND(404), CONFLICT(409),
    INTERNAL_SERVER_ERROR(500), SERVICE_UNAVAILABLE(503);

    public final int code;

    HttpStatus(int code) {
        this.code = code;
    }
}
