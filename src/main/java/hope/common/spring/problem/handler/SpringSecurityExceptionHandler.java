/*
 * Translates a fixed set of Spring Security authentication and authorization exceptions into the
 * shared error response, giving each one an HTTP status and a domain error. Two static maps keyed
 * by exception class hold the status and the error. canHandle consults only the status map, and
 * handle reads both maps to fill the result builder, adding a localized message from the base
 * class. Because exactly always returns true, a selector that ranks exact handlers first puts this
 * one ahead of inexact handlers that also accept the same exception.
 */
package hope.common.spring.problem.handler;

import hope.common.api.error.Error;
import hope.common.spring.SimpleResultBuilder;
import hope.common.spring.problem.HopeProblemProperties;
import hope.common.spring.problem.mapper.ErrorCodeMapper;
import hope.common.spring.problem.mapper.ErrorMessageMapper;
import hope.common.spring.problem.mapper.HttpStatusMapper;
import hope.common.wire.errors.ServerErrorEnum;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.springframework.http.HttpStatus;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.security.authentication.AccountExpiredException;
import org.springframework.security.authentication.AuthenticationCredentialsNotFoundException;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.DisabledException;
import org.springframework.security.authentication.InsufficientAuthenticationException;
import org.springframework.security.authentication.LockedException;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

/**
 * Spring Security exceptions normally produce a special response of their own.
 * This handler maps them to the common error format so they look the same as other exceptions.
 */
public class SpringSecurityExceptionHandler extends AbstractApiExceptionHandler {
    /**
     * Keyed by concrete class and looked up with getClass(), so a subclass of any listed exception
     * is not matched. This map alone decides what canHandle accepts.
     */
    private static final Map<Class<? extends Exception>, HttpStatus> EXCEPTION_TO_STATUS_MAPPING = new HashMap<>();
    /**
     * Must hold the same keys as the status map. A class added only to the status map would be
     * accepted by canHandle but reported with the generic SERVER_ERROR.
     */
    private static final Map<Class<? extends Exception>, Error> EXCEPTION_TO_ERROR_MAPPING = new HashMap<>();

    static {
        // Each pair of puts assigns a status and an error. For example, a BadCredentialsException
        // becomes 400 with SECURITY_BAD_CREDENTIALS, while an AccessDeniedException becomes 403
        // with SECURITY_ACCESS_DENIED.
        EXCEPTION_TO_STATUS_MAPPING.put(AccessDeniedException.class, HttpStatus.FORBIDDEN);
        EXCEPTION_TO_ERROR_MAPPING.put(AccessDeniedException.class, ServerErrorEnum.SECURITY_ACCESS_DENIED);

        EXCEPTION_TO_STATUS_MAPPING.put(AccountExpiredException.class, HttpStatus.BAD_REQUEST);
        EXCEPTION_TO_ERROR_MAPPING.put(AccountExpiredException.class, ServerErrorEnum.SECURITY_ACCOUNT_EXPIRED);

        EXCEPTION_TO_STATUS_MAPPING.put(AuthenticationCredentialsNotFoundException.class, HttpStatus.UNAUTHORIZED);
        EXCEPTION_TO_ERROR_MAPPING.put(AuthenticationCredentialsNotFoundException.class, ServerErrorEnum.SECURITY_AUTHENTICATION_CREDENTIALS_NOT_FOUND);

        EXCEPTION_TO_STATUS_MAPPING.put(AuthenticationServiceException.class, HttpStatus.INTERNAL_SERVER_ERROR);
        EXCEPTION_TO_ERROR_MAPPING.put(AuthenticationServiceException.class, ServerErrorEnum.SECURITY_AUTHENTICATION_SERVICE);

        EXCEPTION_TO_STATUS_MAPPING.put(BadCredentialsException.class, HttpStatus.BAD_REQUEST);
        EXCEPTION_TO_ERROR_MAPPING.put(BadCredentialsException.class, ServerErrorEnum.SECURITY_BAD_CREDENTIALS);

        EXCEPTION_TO_STATUS_MAPPING.put(UsernameNotFoundException.class, HttpStatus.BAD_REQUEST);
        EXCEPTION_TO_ERROR_MAPPING.put(UsernameNotFoundException.class, ServerErrorEnum.SECURITY_USER_NOT_FOUND);

        EXCEPTION_TO_STATUS_MAPPING.put(InsufficientAuthenticationException.class, HttpStatus.UNAUTHORIZED);
        EXCEPTION_TO_ERROR_MAPPING.put(InsufficientAuthenticationException.class, ServerErrorEnum.SECURITY_INSUFFICIENT_AUTHENTICATION);

        EXCEPTION_TO_STATUS_MAPPING.put(LockedException.class, HttpStatus.BAD_REQUEST);
        EXCEPTION_TO_ERROR_MAPPING.put(LockedException.class, ServerErrorEnum.SECURITY_LOCKED);

        EXCEPTION_TO_STATUS_MAPPING.put(DisabledException.class, HttpStatus.BAD_REQUEST);
        EXCEPTION_TO_ERROR_MAPPING.put(DisabledException.class, ServerErrorEnum.SECURITY_DISABLED);
    }

    public SpringSecurityExceptionHandler(HopeProblemProperties properties,
                                          HttpStatusMapper httpStatusMapper,
                                          ErrorCodeMapper errorCodeMapper,
                                          ErrorMessageMapper errorMessageMapper) {
        super(properties, httpStatusMapper, errorCodeMapper, errorMessageMapper);
    }

    @Override
    public boolean canHandle(Throwable exception) {
        // The lookup is on the exact runtime class, so an exception whose class extends, say,
        // LockedException gets false here and is left to other handlers or the fallback.
        return EXCEPTION_TO_STATUS_MAPPING.containsKey(exception.getClass());
    }

    @Override
    public boolean exactly(Throwable exception) {
        // The answer does not depend on the exception instance, so this handler's rank among
        // matching handlers is the same for every accepted class.
        return true;
    }

    @Override
    public void handle(Throwable exception, SimpleResultBuilder builder, Locale locale) {
        // The defaults take effect only when handle is called for a class that canHandle rejects;
        // every accepted class has an entry in both maps.
        HttpStatus httpStatus = EXCEPTION_TO_STATUS_MAPPING.getOrDefault(exception.getClass(), HttpStatus.INTERNAL_SERVER_ERROR);
        builder.status(httpStatus);
        builder.message(getErrorMessage(exception, locale));

        Error error = EXCEPTION_TO_ERROR_MAPPING.getOrDefault(exception.getClass(), ServerErrorEnum.SERVER_ERROR);
        builder.error(domainError(error));
    }
}
