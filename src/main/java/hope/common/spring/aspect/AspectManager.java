/*
 * Dispatches service-method callbacks (before, after, exception) to the registered Aspect beans.
 * At initialization the injected aspects are split into three lists by type, each is sorted by
 * descending priority and wrapped in a CompositeAspect, and any slot with no aspects keeps the
 * NOTHING placeholder. Each constructor call publishes its instance in the static ASPECT field,
 * which starts as the no-op EMPTY manager, so get() returns the last manager constructed.
 * afterPropertiesSet must run before any dispatch, or every slot still holds NOTHING.
 */
package hope.common.spring.aspect;

import hope.common.api.Result;
import hope.common.service.api.ServiceMethodContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;

@Component
public class AspectManager implements InitializingBean {

  protected static final Logger logger = LoggerFactory.getLogger(AspectManager.class);

  /**
   * Sorts by descending priority. For priorities (1, 5), r > l returns 1, so 1 is placed after 5
   * and the list becomes [5, 1]. Equal priorities compare as 0 and keep their injected order,
   * because List.sort is stable.
   */
  static final Comparator<Aspect> comparator = (l, r)->r.priority() > l.priority() ? 1 : r.priority() == l.priority() ? 0 : -1;

  public static Aspect NOTHING = new Aspect() {
    @Override
    public AspectType type() {
      return AspectType.ALL;
    }
    @Override
    public String name() {
      return "EmptyAspect";
    }
  };

  /**
   * Serves as the manager before any Spring-built one exists. All three callbacks do nothing, and
   * so does initialization.
   */
  private static final AspectManager EMPTY = new AspectManager(null) {
    @Override
    public void before(final ServiceMethodContext method, final Map<String, Object> ctx) {}
    @Override
    public <T> void after(final ServiceMethodContext method, final Map<String, Object> ctx, final ResponseEntity<Result<T>> result) {}
    @Override
    public void exception(final ServiceMethodContext method, final Map<String, Object> ctx, final Throwable throwable) {}
    @Override
    public void afterPropertiesSet() { /* NOOP */ }
  };

  /**
   * Each AspectManager constructor overwrites this field, so the last instance constructed wins.
   */
  public static AspectManager ASPECT = EMPTY;

  final protected List<Aspect> aspectList;
  /**
   * A shared 200 response with no body, passed to after aspects when there is no result.
   */
  ResponseEntity OK = ResponseEntity.ok().build();

  private Aspect _before    = NOTHING;
  private Aspect _after     = NOTHING;
  private Aspect _exception = NOTHING;

  /**
   * The aspects are optional, and a null list becomes an empty one. In that case
   * afterPropertiesSet only logs and leaves every slot at NOTHING.
   */
  public AspectManager(@Autowired(required = false) List<Aspect> aspects) {
    this.aspectList = aspects == null ? Collections.emptyList() : aspects;
    ASPECT = this;
  }

  public static AspectManager get() {
    return ASPECT;
  }

  @Override
  public void afterPropertiesSet() {
    if (!this.aspectList.isEmpty()) {
      List<Aspect> allBefore = new ArrayList<>();
      List<Aspect> allAfter = new ArrayList<>();
      List<Aspect> allException = new ArrayList<>();
      for(Aspect aspect : this.aspectList) {
        // Only BEFORE, AFTER and EXCEPTION are routed. An aspect of any other type, such as ALL,
        // is skipped, so each aspect lands in at most one slot.
        switch(aspect.type()) {
        case BEFORE:
          allBefore.add(aspect);
          break;
        case AFTER:
          allAfter.add(aspect);
          break;
        case EXCEPTION:
          allException.add(aspect);
          break;
        default:
          break;
        }
      }

      if (!allBefore.isEmpty()) {
        // Sorting before wrapping fixes the call order, so higher priorities run first.
        allBefore.sort(comparator);
        _before = new CompositeAspect(allBefore);
        if (logger.isDebugEnabled())
          logger.debug("GOT_BEFORE_ASPECTS {}", allBefore.stream().map(Aspect::name).collect(Collectors.toList()));
      }

      if (!allAfter.isEmpty()) {
        allAfter.sort(comparator);
        _after = new CompositeAspect(allAfter);
        if (logger.isDebugEnabled())
          logger.debug("GOT_AFTER_ASPECTS {}", allAfter.stream().map(Aspect::name).collect(Collectors.toList()));
      }

      if (!allException.isEmpty()) {
        allException.sort(comparator);
        _exception = new CompositeAspect(allException);
        if (logger.isDebugEnabled())
          logger.debug("GOT_EXCEPTION_ASPECTS {}", allException.stream().map(Aspect::name).collect(Collectors.toList()));
      }
    } else {
      if (logger.isDebugEnabled())
        logger.debug("NO_ASPECTS_FOUND");
    }
  }

  public void before(final ServiceMethodContext method, final Map<String, Object> ctx) {
    this._before.before(method, ctx);
  }
  public <T> void after(final ServiceMethodContext method, final Map<String, Object> ctx, final ResponseEntity<Result<T>> result) {
    this._after.after(method, ctx, result);
  }
  /**
   * Wraps a plain result in Result.success inside a 200 response, so after aspects receive the
   * same shape as from the ResponseEntity overload.
   */
  public <T> void after(final ServiceMethodContext method, final Map<String, Object> ctx, final T result) {
    this._after.after(method, ctx, ResponseEntity.ok(Result.success(result)));
  }
  public <T> void after(final ServiceMethodContext method, final Map<String, Object> ctx) {
    // The unchecked cast only adapts the generic type of the shared bodiless OK entity.
    this._after.after(method, ctx, (ResponseEntity<Result<Void>>)OK);
  }
  public void exception(final ServiceMethodContext method, final Map<String, Object> ctx, Throwable throwable) {
    this._exception.exception(method, ctx, throwable);
  }

  /**
   * Calls each delegate in list order. No exception is caught, so a delegate that throws stops the
   * ones after it.
   */
  static final class CompositeAspect implements Aspect {

    private final List<Aspect> delegates;

    CompositeAspect(List<Aspect> delegates) {
      this.delegates = delegates;
    }

    @Override
    public void before(final ServiceMethodContext method, final Map<String, Object> ctx) {
      for (Aspect aspect : this.delegates) {
        aspect.before(method, ctx);
      }
    }
    @Override
    public <T> void after(final ServiceMethodContext method, final Map<String, Object> ctx, final ResponseEntity<Result<T>> result) {
      for (Aspect aspect : this.delegates) {
        aspect.after(method, ctx, result);
      }
    }

    @Override
    public void exception(final ServiceMethodContext method, final Map<String, Object> ctx, Throwable throwable) {
      for (Aspect aspect : this.delegates) {
        aspect.exception(method, ctx, throwable);
      }
    }

    @Override
    public AspectType type() {
      return AspectType.ALL;
    }

  }

}
