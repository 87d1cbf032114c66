// Stand-in for the maker's hope.common.meta module: one domain's dictionary document, as read from JSON.
package hope.common.meta.constant.dictionary;

import hope.common.meta.constant.DomainDocument;

import java.util.List;
import java.util.Map;

public class DomainDictionary extends DomainDocument {
    private List<Map<String, Object>> dictionaries;

    public List<Map<String, Object>> getDictionaries() {
        return dictionaries;
    }

    public void setDictionaries(List<Map<String, Object>> dictionaries) {
        this.dictionaries = dictionaries;
    }
}
