/*
 * Builds a PageRequest for Spring MVC controller parameters of exactly that type from the request
 * parameters page, size, offSet and sort. The result is passed through PageRequestGuardian.guard.
 * Servlet parameters include the query string and form-encoded body fields.
 */
package hope.common.spring.web.servlet;

import hope.common.api.PageRequest;
import hope.common.spring.helper.PageRequestGuardian;

import java.util.Arrays;

import org.springframework.core.MethodParameter;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

public class HopeServletPageRequestArgumentResolver implements HandlerMethodArgumentResolver {

    @Override
    public boolean supportsParameter(MethodParameter parameter) {
        // Exact type equality, so subclasses of PageRequest are not handled here.
        return parameter.getParameterType().equals(PageRequest.class);
    }

    @Override
    public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer, NativeWebRequest webRequest, WebDataBinderFactory binderFactory) {
        // getParameter returns only the first value when a name repeats.
        String pageParam = webRequest.getParameter("page");
        String sizeParam = webRequest.getParameter("size");
        String offSetParam = webRequest.getParameter("offSet");

        // Every sort value is kept, e.g. ?sort=a&sort=b gives [a, b]. Null means the parameter is
        // absent.
        String[] sortParams = webRequest.getParameterValues("sort");

        PageRequest pageRequest = new PageRequest();

        if (pageParam != null) {
            // Non-numeric text makes parseInt throw NumberFormatException out of the resolver.
            pageRequest.setPage(Integer.parseInt(pageParam));
        }

        if (sizeParam != null) {
            pageRequest.setSize(Integer.parseInt(sizeParam));
        }

        if (offSetParam != null) {
            pageRequest.setOffSet(offSetParam);
        }

        if (sortParams != null) {
            pageRequest.setSort(Arrays.asList(sortParams));
        }

        return PageRequestGuardian.guard(pageRequest);
    }
}
