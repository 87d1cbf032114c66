/*
 * WebFlux filter that adds fixed informational headers to every response. Once properties are set,
 * it reads domain, application version, proto version and stub build time from RuntimeContext. It
 * keeps only the values present and swaps the no-op appender for one that adds them. filter calls
 * the appender before passing the exchange down the chain. The filter is active unless
 * hope.header.context.enable is set to false.
 */
package hope.common.spring.web.reactive;

import hope.common.runtime.RuntimeContext;

import java.util.Optional;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.http.HttpHeaders;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.web.server.ServerWebExchange;
import org.springframework.web.server.WebFilter;
import org.springframework.web.server.WebFilterChain;

import reactor.core.publisher.Mono;

@ConditionalOnWebApplication(type = ConditionalOnWebApplication.Type.REACTIVE)
@ConditionalOnProperty(prefix = "hope.header.context", value = "enable", matchIfMissing = true)
@Component
public class HopeReactiveHeaderContextAppender implements WebFilter, InitializingBean {

    /**
     * volatile, so the appender assigned in afterPropertiesSet is seen by the threads handling
     * requests.
     */
    protected volatile HeaderAppender appender = exchange -> {
        // By default, nothing to do
    };

    @Override
    public Mono<Void> filter(ServerWebExchange exchange, WebFilterChain chain) {
        // Headers are added before the chain runs, while the response is still open for changes.
        appender.enrich(exchange);

        return chain.filter(exchange);
    }

    @Override
    public void afterPropertiesSet() {
        final RuntimeContext rc = RuntimeContext.INSTANCE;
        // Built once and captured by the appender, so the values are not recomputed per request.
        final HttpHeaders extra = new HttpHeaders();

        if (StringUtils.hasText(rc.getDomain())) {
            extra.add("x-hope-extra-domain", rc.getDomain());
        }

        Optional<String> appVersion = rc.applicationVersion();

        if (appVersion.isPresent()) {
            extra.add("x-hope-extra-application-version", appVersion.get());
        }

        Optional<String> protoVersion = rc.protoVersion();

        if (protoVersion.isPresent()) {
            extra.add("x-hope-extra-proto-version", protoVersion.get());
        }

        if (StringUtils.hasText(rc.getStubBuildTime())) {
            extra.add("x-hope-extra-build-time", rc.getStubBuildTime());
        }

        // With nothing to add, the no-op default stays in place.
        if (!extra.isEmpty()) {
            // addAll appends, so any values already set under these names are kept alongside.
            appender = exchange -> exchange.getResponse()
                    .getHeaders()
                    .addAll(extra);
        }
    }

    @FunctionalInterface
    interface HeaderAppender {

        void enrich(final ServerWebExchange exchange);
    }
}
