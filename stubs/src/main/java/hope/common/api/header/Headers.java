// Stand-in for the maker's hope.common.api module: the names of the headers of a failed call.
package hope.common.api.header;

public enum Headers {
    API_FAIL_FLAG("x-hope-api-fail"),
    API_DOMAIN("x-hope-api-domain"),
    API_APPLICATION("x-hope-api-application"),
    TRACK_ID("x-hope-track-id");

    private final String title;

    Headers(String title) {
        this.title = title;
    }

    public String title() {
        return title;
    }
}
