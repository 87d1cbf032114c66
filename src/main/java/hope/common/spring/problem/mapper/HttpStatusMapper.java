package hope.common.spring.problem.mapper;

import hope.common.spring.problem.HopeProblemProperties;

import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.http.HttpStatus;
import org.springframework.http.HttpStatusCode;
import org.springframework.web.ErrorResponse;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Gives the status of an exception: hope.error.http-statuses first, then the exception's own
 * status (an ErrorResponse such as ResponseStatusException, or {@link ResponseStatus} on its
 * class), then the given default.
 */
public class HttpStatusMapper {

    private final HopeProblemProperties properties;

    public HttpStatusMapper(final HopeProblemProperties properties) {
        this.properties = properties;
    }

    public HttpStatusCode getHttpStatus(final Throwable exception, final HttpStatus defaultStatus) {
        final HttpStatus configured = ErrorCodeMapper.lookup(properties.getHttpStatuses(), exception.getClass(), properties.isSearchSuperClassHierarchy());
        if (configured != null) {
            return configured;
        }
        if (exception instanceof ErrorResponse errorResponse) {
            return errorResponse.getStatusCode();
        }
        final ResponseStatus responseStatus = AnnotatedElementUtils.findMergedAnnotation(exception.getClass(), ResponseStatus.class);
        if (responseStatus != null) {
            return responseStatus.code();
        }
        return defaultStatus;
    }
}
