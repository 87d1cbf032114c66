// Stand-in for the maker's hope.common.meta module: one domain's authority document, as read from JSON.
package hope.common.meta.constant.authority;

import hope.common.meta.constant.DomainDocument;

import java.util.List;
import java.util.Map;

public class DomainAuthority extends DomainDocument {
    private List<Map<String, Object>> items;

    public List<Map<String, Object>> getItems() {
        return items;
    }

    public void setItems(List<Map<String, Object>> items) {
        this.items = items;
    }
}
