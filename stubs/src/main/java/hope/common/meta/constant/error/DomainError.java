// Stand-in for the maker's hope.common.meta module: one domain's error document, as read from JSON.
package hope.common.meta.constant.error;

import hope.common.meta.constant.DomainDocument;

import java.util.List;
import java.util.Map;

public class DomainError extends DomainDocument {
    private List<Map<String, Object>> errors;

    public List<Map<String, Object>> getErrors() {
        return errors;
    }

    public void setErrors(List<Map<String, Object>> errors) {
        this.errors = errors;
    }
}
