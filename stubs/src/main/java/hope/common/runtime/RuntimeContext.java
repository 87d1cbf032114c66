// Stand-in for the maker's hope.common.runtime module: what the application tells about itself at
// start. Every value is empty until the application sets it.
package hope.common.runtime;

import java.util.Optional;

public enum RuntimeContext {
    INSTANCE;

    private volatile String domain;
    private volatile String application;
    private volatile String runtimeApplication;
    private volatile String mainClass;
    private volatile String mainPackage;
    private volatile String stubBuildTime;
    private volatile String applicationVersion;
    private volatile String protoVersion;
    private volatile Module module;
    private volatile boolean forbiddenExplicitHttpErrorCode;

    /**
     * The proto module the application was built from.
     */
    public record Module(String project) {
    }

    public String getDomain() {
        return domain;
    }

    public RuntimeContext setDomain(String domain) {
        this.domain = domain;
        return this;
    }

    public String getApplication() {
        return application;
    }

    public RuntimeContext setApplication(String application) {
        this.application = application;
        return this;
    }

    public String getRuntimeApplication() {
        return runtimeApplication;
    }

    public RuntimeContext setRuntimeApplication(String runtimeApplication) {
        this.runtimeApplication = runtimeApplication;
        return this;
    }

    public String getMainClass() {
        return mainClass;
    }

    public RuntimeContext setMainClass(Class<?> mainClass) {
        this.mainClass = mainClass == null ? null : mainClass.getName();
        this.mainPackage = mainClass == null ? null : mainClass.getPackageName();
        return this;
    }

    public String getMainPackage() {
        return mainPackage;
    }

    public String getStubBuildTime() {
        return stubBuildTime;
    }

    public RuntimeContext setStubBuildTime(String stubBuildTime) {
        this.stubBuildTime = stubBuildTime;
        return this;
    }

    public Optional<String> applicationVersion() {
        return Optional.ofNullable(applicationVersion);
    }

    public RuntimeContext setApplicationVersion(String applicationVersion) {
        this.applicationVersion = applicationVersion;
        return this;
    }

    public Optional<String> protoVersion() {
        return Optional.ofNullable(protoVersion);
    }

    public RuntimeContext setProtoVersion(String protoVersion) {
        this.protoVersion = protoVersion;
        return this;
    }

    public Module getModule() {
        return module;
    }

    public RuntimeContext setModule(Module module) {
        this.module = module;
        return this;
    }

    public boolean isForbiddenExplicitHttpErrorCode() {
        return forbiddenExplicitHttpErrorCode;
    }
}
