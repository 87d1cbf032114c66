// Stand-in for the maker's hope.common.meta module: one domain's dictionary document, as read from JSON.
package hope.common.meta.constant.dictionary;

import java.util.List;
import java.util.Map;

public class DomainDictionary {
    private String domain;
    private String version;
    private String lastBuildTime;
    private List<Map<String, Object>> dictionaries;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getLastBuildTime() {
        return lastBuildTime;
    }

    public void setLastBuildTime(String lastBuildTime) {
        this.lastBuildTime = lastBuildTime;
    }

    public List<Map<String, Object>> getDictionaries() {
        return dictionaries;
    }

    public void setDictionaries(List<Map<String, Object>> dictionaries) {
        this.dictionaries = dictionaries;
    }
}
