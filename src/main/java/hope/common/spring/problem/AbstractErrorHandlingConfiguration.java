/*
 * Spring configuration base that registers the problem-handling beans. It binds
 * HopeProblemProperties under its prefix, adds error-defaults.properties as a property source, and
 * imports the three mappers along with the handlers for web-layer exceptions. Handlers that need
 * optional libraries sit in nested configurations guarded by ConditionalOnClass, so each is
 * registered only when its trigger class is on the classpath.
 */
package hope.common.spring.problem;

import hope.common.spring.problem.handler.AsyncRequestTimeoutExceptionHandler;
import hope.common.spring.problem.handler.BindExceptionHandler;
import hope.common.spring.problem.handler.ConstraintViolationExceptionHandler;
import hope.common.spring.problem.handler.HopeErrorDetailExceptionHandler;
import hope.common.spring.problem.handler.HttpMediaTypeExceptionHandler;
import hope.common.spring.problem.handler.HttpMessageNotReadableExceptionHandler;
import hope.common.spring.problem.handler.HttpMessageNotWritableExceptionHandler;
import hope.common.spring.problem.handler.MissingRequestValueExceptionHandler;
import hope.common.spring.problem.handler.ObjectOptimisticLockingFailureApiExceptionHandler;
import hope.common.spring.problem.handler.SpringSecurityExceptionHandler;
import hope.common.spring.problem.handler.TypeMismatchExceptionHandler;
import hope.common.spring.problem.mapper.ErrorCodeMapper;
import hope.common.spring.problem.mapper.ErrorMessageMapper;
import hope.common.spring.problem.mapper.HttpStatusMapper;

import jakarta.validation.ConstraintViolationException;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.PropertySource;
import org.springframework.orm.ObjectOptimisticLockingFailureException;
import org.springframework.security.access.AccessDeniedException;

/**
 * Values from error-defaults.properties rank below the application's own properties, so a setting
 * under the hope.error prefix falls back to that file when the application leaves it unset.
 */
@EnableConfigurationProperties({HopeProblemProperties.class})
@PropertySource({"classpath:/error-defaults.properties"})
@Import({
        // The mappers are imported here because AbstractExceptionHandler takes all three through
        // its constructor.
        HttpStatusMapper.class,
        ErrorCodeMapper.class,
        ErrorMessageMapper.class,
        TypeMismatchExceptionHandler.class,
        HttpMessageNotReadableExceptionHandler.class,
        HttpMessageNotWritableExceptionHandler.class,
        BindExceptionHandler.class,
        AsyncRequestTimeoutExceptionHandler.class,
        HttpMediaTypeExceptionHandler.class,
        MissingRequestValueExceptionHandler.class,
        HopeErrorDetailExceptionHandler.class
})
@Configuration
public abstract class AbstractErrorHandlingConfiguration {
    // The bean validation handler is imported only when the jakarta.validation exception class is
    // present, so applications without that library do not fail on a missing class.
    @Configuration
    @ConditionalOnClass(ConstraintViolationException.class)
    @Import({ConstraintViolationExceptionHandler.class})
    static class ConstraintViolationConfiguration {
    }

    // The security handler is imported only when Spring Security's AccessDeniedException is on the
    // classpath.
    @Configuration
    @ConditionalOnClass(AccessDeniedException.class)
    @Import({SpringSecurityExceptionHandler.class})
    static class SpringSecurityConfiguration {
    }

    // The optimistic locking handler is imported only when the Spring ORM exception class is
    // available.
    @Configuration
    @ConditionalOnClass(ObjectOptimisticLockingFailureException.class)
    @Import({ObjectOptimisticLockingFailureApiExceptionHandler.class})
    static class ORMExceptionConfiguration {
    }
}
