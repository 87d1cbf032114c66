package hope.common.spring.problem.mapper;

import hope.common.spring.problem.HopeProblemProperties;
import hope.common.spring.problem.ResponseErrorCode;

import java.util.Map;

/**
 * Gives the error code of an exception or of a validation code: hope.error.codes first, then
 * {@link ResponseErrorCode} on the exception class, then a code formed by the configured strategy.
 */
public class ErrorCodeMapper {

    private final HopeProblemProperties properties;

    public ErrorCodeMapper(final HopeProblemProperties properties) {
        this.properties = properties;
    }

    /**
     * The value configured for the exception's class name, or for a superclass's name when
     * search-super-class-hierarchy is on; null when there is none.
     */
    static <V> V lookup(final Map<String, V> configured, final Class<?> type, final boolean searchSuperClassHierarchy) {
        if (configured == null) {
            return null;
        }
        for (Class<?> current = type; current != null; current = current.getSuperclass()) {
            V value = configured.get(current.getName());
            if (value != null || !searchSuperClassHierarchy) {
                return value;
            }
        }
        return null;
    }

    public String getErrorCode(final Throwable exception) {
        final Class<?> type = exception.getClass();
        final String code = lookup(properties.getCodes(), type, properties.isSearchSuperClassHierarchy());
        if (code != null) {
            return code;
        }
        final ResponseErrorCode annotation = type.getAnnotation(ResponseErrorCode.class);
        if (annotation != null) {
            return annotation.value();
        }
        if (properties.getErrorCodeStrategy() == HopeProblemProperties.ErrorCodeStrategy.FULL_QUALIFIED_NAME) {
            return type.getName();
        }
        // ALL_CAPS: UserNotFoundException gives USER_NOT_FOUND
        final String name = type.getSimpleName().replaceFirst("(?<=.)Exception$", "");
        return name.replaceAll("([a-z0-9])([A-Z])", "$1_$2").replaceAll("([A-Z])([A-Z][a-z])", "$1_$2").toUpperCase();
    }

    /**
     * A code configured for the field specific code, else for the code, else the code itself.
     */
    public String getErrorCode(final String fieldSpecificCode, final String code) {
        final Map<String, String> codes = properties.getCodes();
        if (codes != null && codes.containsKey(fieldSpecificCode)) {
            return codes.get(fieldSpecificCode);
        }
        return getErrorCode(code);
    }

    public String getErrorCode(final String code) {
        final Map<String, String> codes = properties.getCodes();
        return codes != null && codes.containsKey(code) ? codes.get(code) : code;
    }
}
