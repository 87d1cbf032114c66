// Stand-in for the maker's hope.common.api module: one error of a failed call.
package hope.common.api.error;

import java.util.LinkedHashMap;
import java.util.Map;

public class Error {
    private String domain;
    private String title;
    private String description;
    private String path;
    private String field;
    private String rejectedValue;
    private HttpStatus httpStatus;
    private Map<String, Object> properties = new LinkedHashMap<>();

    public Error(String title, String description) {
        this.title = title;
        this.description = description;
    }

    /**
     * A new Error with the same values, so that shared constants are never changed.
     */
    public Error copy() {
        Error copy = new Error(title, description);
        copy.domain = domain;
        copy.path = path;
        copy.field = field;
        copy.rejectedValue = rejectedValue;
        copy.httpStatus = httpStatus;
        copy.properties = new LinkedHashMap<>(properties);
        return copy;
    }

    public String getDomain() {
        return domain;
    }

    public Error setDomain(String domain) {
        this.domain = domain;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public Error setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public Error setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getPath() {
        return path;
    }

    public Error setPath(String path) {
        this.path = path;
        return this;
    }

    public String getField() {
        return field;
    }

    public Error setField(String field) {
        this.field = field;
        return this;
    }

    public String getRejectedValue() {
        return rejectedValue;
    }

    public Error setRejectedValue(String rejectedValue) {
        this.rejectedValue = rejectedValue;
        return this;
    }

    public HttpStatus getHttpStatus() {
        return httpStatus;
    }

    public Error setHttpStatus(HttpStatus httpStatus) {
        this.httpStatus = httpStatus;
        return this;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public Error setProperty(String name, Object value) {
        this.properties.put(name, value);
        return this;
    }
}
