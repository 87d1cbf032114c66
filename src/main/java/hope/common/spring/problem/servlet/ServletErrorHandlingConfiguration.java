/*
 * Auto-configuration that imports HopeExceptionHandler as controller advice only in a servlet web
 * application, on top of what AbstractErrorHandlingConfiguration contributes.
 */
package hope.common.spring.problem.servlet;

import hope.common.spring.problem.AbstractErrorHandlingConfiguration;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.context.annotation.Import;

@AutoConfiguration
@ConditionalOnWebApplication(type = ConditionalOnWebApplication.Type.SERVLET)
@Import(HopeExceptionHandler.class)
public class ServletErrorHandlingConfiguration extends AbstractErrorHandlingConfiguration {
}
