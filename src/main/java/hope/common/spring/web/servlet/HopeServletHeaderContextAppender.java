/*
 * Servlet filter that sets fixed informational headers on every response. Once properties are set,
 * it reads domain, application version, proto version and stub build time from RuntimeContext. It
 * keeps only the values present and swaps the no-op appender for one that sets them. doFilter
 * applies the appender before the rest of the chain runs, so the headers are in place before the
 * response can be committed. The filter is active unless hope.header.context.enable is set to
 * false.
 */
package hope.common.spring.web.servlet;

import hope.common.runtime.RuntimeContext;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

@ConditionalOnWebApplication(type = ConditionalOnWebApplication.Type.SERVLET)
@ConditionalOnProperty(prefix = "hope.header.context", value = "enable", matchIfMissing = true)
@Component
public class HopeServletHeaderContextAppender implements Filter, InitializingBean {

    protected HeaderAppender appender = httpServletResponse -> {
        // By default, nothing to do
    };

    @Override
    public void afterPropertiesSet() {
        final RuntimeContext rc = RuntimeContext.INSTANCE;
        // Insertion order fixes header order: domain, application version, proto version, build
        // time.
        final Map<String, String> extra = new LinkedHashMap<>();

        if (StringUtils.hasText(rc.getDomain())) {
            extra.put("x-hope-extra-domain", rc.getDomain());
        }

        Optional<String> appVersion = rc.applicationVersion();

        if (appVersion.isPresent()) {
            extra.put("x-hope-extra-application-version", appVersion.get());
        }

        Optional<String> protoVersion = rc.protoVersion();

        if (protoVersion.isPresent()) {
            extra.put("x-hope-extra-proto-version", protoVersion.get());
        }

        if (StringUtils.hasText(rc.getStubBuildTime())) {
            extra.put("x-hope-extra-build-time", rc.getStubBuildTime());
        }

        // With nothing to add, the no-op default stays and each request skips header work.
        if (!extra.isEmpty()) {
            // setHeader replaces any value already set under the same name rather than adding a
            // second one.
            appender = httpServletResponse -> extra.forEach(httpServletResponse::setHeader);
        }
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
        // The cast requires an HTTP servlet response; any other ServletResponse would throw
        // ClassCastException.
        appender.enrich((HttpServletResponse) servletResponse);

        filterChain.doFilter(servletRequest, servletResponse);
    }

    @FunctionalInterface
    interface HeaderAppender {

        void enrich(final HttpServletResponse response);

    }
}
