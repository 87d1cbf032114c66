package hope.common.spring.problem.reactive;

import hope.common.spring.problem.AbstractErrorHandlingConfiguration;
import hope.common.spring.problem.handler.ServerErrorExceptionHandler;
import hope.common.spring.problem.handler.ServerWebInputExceptionHandler;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.context.annotation.Import;

/**
 * Active only in reactive web applications. It registers both the controller advice and the
 * lower-level web exception handler, so errors raised inside and outside controllers share one
 * format. Running before Spring Boot's error auto-configuration, its web exception handler takes
 * the place of Spring Boot's default one.
 */
@AutoConfiguration(beforeName = "org.springframework.boot.webflux.autoconfigure.error.ErrorWebFluxAutoConfiguration")
@ConditionalOnWebApplication(type = ConditionalOnWebApplication.Type.REACTIVE)
@Import({ServerErrorExceptionHandler.class, ServerWebInputExceptionHandler.class, HopeExceptionHandler.class, HopeReactiveBasicErrorWebExceptionHandler.class})
public class ReactiveErrorHandlingConfiguration extends AbstractErrorHandlingConfiguration {
}
