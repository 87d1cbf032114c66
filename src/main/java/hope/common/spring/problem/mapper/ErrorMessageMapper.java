/*
 * Resolves reply messages from hope.error.messages. For an exception it reuses
 * ErrorCodeMapper.lookup on the class name, optionally climbing superclasses, and otherwise falls
 * back to the exception's message. For validation keys it tries the field-specific key, then the
 * plain code, then the caller's default.
 */
package hope.common.spring.problem.mapper;

import hope.common.spring.problem.HopeProblemProperties;

import java.util.Locale;
import java.util.Map;

/**
 * Gives the message of an exception or of a validation code: hope.error.messages first, then the
 * exception's own message or the given default.
 */
public class ErrorMessageMapper {

    private final HopeProblemProperties properties;

    public ErrorMessageMapper(final HopeProblemProperties properties) {
        this.properties = properties;
    }

    public String getErrorMessage(final Throwable exception, final Locale locale) {
        final String message = ErrorCodeMapper.lookup(properties.getMessages(), exception.getClass(), properties.isSearchSuperClassHierarchy());
        // An exception with no configured entry and no message of its own yields null.
        return message != null ? message : exception.getMessage();
    }

    public String getErrorMessage(final String fieldSpecificCode, final String code, final String defaultMessage) {
        final Map<String, String> messages = properties.getMessages();
        // containsKey is used, not a null check, so a key present with a null value returns null
        // instead of falling through to the plain code.
        if (messages != null && messages.containsKey(fieldSpecificCode)) {
            return messages.get(fieldSpecificCode);
        }
        // For example, when neither "color.Enums" nor "Enums" is configured, the violation's own
        // interpolated text is returned.
        return getErrorMessage(code, defaultMessage);
    }

    public String getErrorMessage(final String code, final String defaultMessage) {
        final Map<String, String> messages = properties.getMessages();
        return messages != null && messages.containsKey(code) ? messages.get(code) : defaultMessage;
    }
}
