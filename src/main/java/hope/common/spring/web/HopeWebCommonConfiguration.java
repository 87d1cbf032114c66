/*
 * Imports both header appender filters; each becomes a bean only under its own web-type condition.
 * Also registers a PageRequest argument resolver for whichever web stack is running. The two
 * nested configurations exclude each other by web application type. The servlet one adds
 * HopeServletPageRequestArgumentResolver through a WebMvcConfigurer. The reactive one adds
 * HopeReactivePageRequestArgumentResolver through a WebFluxConfigurer.
 */
package hope.common.spring.web;

import hope.common.spring.web.reactive.HopeReactiveHeaderContextAppender;
import hope.common.spring.web.reactive.HopeReactivePageRequestArgumentResolver;
import hope.common.spring.web.servlet.HopeServletHeaderContextAppender;
import hope.common.spring.web.servlet.HopeServletPageRequestArgumentResolver;

import java.util.List;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.reactive.config.WebFluxConfigurer;
import org.springframework.web.reactive.result.method.annotation.ArgumentResolverConfigurer;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
@Import({HopeServletHeaderContextAppender.class, HopeReactiveHeaderContextAppender.class})
public class HopeWebCommonConfiguration {

    // The class condition keeps this configuration from loading when Spring MVC is not on the
    // classpath, so the WebMvcConfigurer type is never touched.
    @Configuration
    @ConditionalOnClass(WebMvcConfigurer.class)
    @ConditionalOnWebApplication(type = ConditionalOnWebApplication.Type.SERVLET)
    static class ServletConfiguration {

        @Bean
        public WebMvcConfigurer servletPageRequestConfigurer() {
            return new WebMvcConfigurer() {
                @Override
                public void addArgumentResolvers(List<HandlerMethodArgumentResolver> resolvers) {
                    // From here on, any controller parameter of type PageRequest is built from
                    // request parameters by this resolver.
                    resolvers.add(new HopeServletPageRequestArgumentResolver());
                }
            };
        }
    }

    // Mirrors the servlet configuration, gated on WebFlux being present and the application being
    // reactive.
    @Configuration
    @ConditionalOnClass(WebFluxConfigurer.class)
    @ConditionalOnWebApplication(type = ConditionalOnWebApplication.Type.REACTIVE)
    static class ReactiveConfiguration {

        @Bean
        public WebFluxConfigurer reactivePageRequestConfigurer() {
            return new WebFluxConfigurer() {
                @Override
                public void configureArgumentResolvers(ArgumentResolverConfigurer configurer) {
                    // A custom resolver lets WebFlux handler methods declare PageRequest
                    // parameters.
                    configurer.addCustomResolver(new HopeReactivePageRequestArgumentResolver());
                }
            };
        }
    }
}
