/*
 * Builds a PageRequest for WebFlux handler parameters of exactly that type from the query
 * parameters page, size, offSet and sort. The result is passed through PageRequestGuardian.guard
 * before it reaches the handler.
 */
package hope.common.spring.web.reactive;

import hope.common.api.PageRequest;
import hope.common.spring.helper.PageRequestGuardian;

import java.util.List;

import org.springframework.core.MethodParameter;
import org.springframework.util.MultiValueMap;
import org.springframework.web.reactive.BindingContext;
import org.springframework.web.reactive.result.method.HandlerMethodArgumentResolver;
import org.springframework.web.server.ServerWebExchange;

import reactor.core.publisher.Mono;

public class HopeReactivePageRequestArgumentResolver implements HandlerMethodArgumentResolver {

    @Override
    public boolean supportsParameter(MethodParameter parameter) {
        // Exact type equality, so subclasses of PageRequest are not handled here.
        return parameter.getParameterType().equals(PageRequest.class);
    }

    @Override
    public Mono<Object> resolveArgument(MethodParameter parameter, BindingContext bindingContext, ServerWebExchange exchange) {
        MultiValueMap<String, String> queryParams = exchange.getRequest().getQueryParams();

        // getFirst takes only the first value, e.g. ?page=2&page=5 gives 2.
        String pageStr = queryParams.getFirst("page");
        String sizeStr = queryParams.getFirst("size");
        String offSetStr = queryParams.getFirst("offSet");

        // All sort values are kept in order, e.g. ?sort=a&sort=b gives [a, b].
        List<String> sortValues = queryParams.get("sort");

        PageRequest pageRequest = new PageRequest();

        // An absent parameter leaves the PageRequest default untouched.
        if (pageStr != null) {
            // Non-numeric text makes parseInt throw NumberFormatException here, before any Mono is
            // returned.
            pageRequest.setPage(Integer.parseInt(pageStr));
        }

        if (sizeStr != null) {
            pageRequest.setSize(Integer.parseInt(sizeStr));
        }

        if (offSetStr != null) {
            pageRequest.setOffSet(offSetStr);
        }

        if (sortValues != null) {
            pageRequest.setSort(sortValues);
        }

        return Mono.just(PageRequestGuardian.guard(pageRequest));
    }
}
