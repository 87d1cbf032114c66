// Stand-in for the maker's hope.common.meta module: what every domain metadata document tells of
// itself.
package hope.common.meta.constant;

public abstract class DomainDocument {
    private String domain;
    private String version;
    private String lastBuildTime;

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
}
