/*
 * Settings bound under the hope.error prefix that drive error responses: custom codes, message
 * texts and HTTP statuses keyed by string, the logging level that LoggingService reads, and the
 * error code strategy. Each setter returns this, so values can be chained in code as well as bound
 * by Spring.
 */
package hope.common.spring.problem;

import java.util.HashMap;
import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.http.HttpStatus;

@ConfigurationProperties(prefix = HopeProblemProperties.PREFIX)
public class HopeProblemProperties {
    public static final String PREFIX ="hope.error";

    /*
        custom error code 사전 설정.
     */
    protected Map<String, String> codes = new HashMap<>();
    /**
     * By default only the exception message is logged, without a stack trace.
     */
    protected LogLevel logLevel = LogLevel.MESSAGE_ONLY;
    protected ErrorCodeStrategy errorCodeStrategy = ErrorCodeStrategy.ALL_CAPS;

    /**
     * Values bind from HttpStatus enum names, such as NOT_FOUND.
     */
    private Map<String, HttpStatus> httpStatuses = new HashMap<>();
    private boolean searchSuperClassHierarchy = false;
    private boolean addPathToError = true;
    private Map<String, String> messages = new HashMap<>(); // for error message code to message reference.

    public Map<String, String> getCodes() {
        return codes;
    }

    /**
     * Replaces the whole map rather than merging into it; passing null makes getCodes return null.
     */
    public HopeProblemProperties setCodes(Map<String, String> codes) {
        this.codes = codes;
        return this;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    public HopeProblemProperties setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    public Map<String, HttpStatus> getHttpStatuses() {
        return httpStatuses;
    }

    public HopeProblemProperties setHttpStatuses(Map<String, HttpStatus> httpStatuses) {
        this.httpStatuses = httpStatuses;
        return this;
    }

    public boolean isSearchSuperClassHierarchy() {
        return searchSuperClassHierarchy;
    }

    public HopeProblemProperties setSearchSuperClassHierarchy(boolean searchSuperClassHierarchy) {
        this.searchSuperClassHierarchy = searchSuperClassHierarchy;
        return this;
    }

    public ErrorCodeStrategy getErrorCodeStrategy() {
        return errorCodeStrategy;
    }

    public HopeProblemProperties setErrorCodeStrategy(ErrorCodeStrategy errorCodeStrategy) {
        this.errorCodeStrategy = errorCodeStrategy;
        return this;
    }

    public boolean isAddPathToError() {
        return addPathToError;
    }

    public HopeProblemProperties setAddPathToError(boolean addPathToError) {
        this.addPathToError = addPathToError;
        return this;
    }

    public Map<String, String> getMessages() {
        return messages;
    }

    public HopeProblemProperties setMessages(Map<String, String> messages) {
        this.messages = messages;
        return this;
    }

    /**
     * NO_LOGGING skips logging and WITH_STACKTRACE logs the message with its stack trace.
     * MESSAGE_ONLY, like any value other than those two, logs only the message.
     */
    public enum LogLevel {
        NO_LOGGING, MESSAGE_ONLY, WITH_STACKTRACE
    }

    public enum ErrorCodeStrategy {
        FULL_QUALIFIED_NAME, ALL_CAPS
    }
}
