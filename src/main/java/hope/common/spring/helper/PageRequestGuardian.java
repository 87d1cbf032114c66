/*
 * Normalizes incoming page requests. A null request becomes a default one, and the page is raised
 * to at least 0. The size is set to the default when it is missing or non-positive, or cut to the
 * maximum when it is too large. The static guard method delegates to INSTANCE, which starts as an
 * anonymous guardian using the built-in constants and is replaced by each guardian constructed.
 * afterPropertiesSet fills in null settings and caps them at the built-in limits, and check relies
 * on it having run first.
 */
package hope.common.spring.helper;

import hope.common.api.PageRequest;

import org.springframework.beans.factory.InitializingBean;

public class PageRequestGuardian implements InitializingBean {

  private static final PageRequest DEFAULT_PAGE_REQUEST = PageRequest.immutableOf(0, HopePageProperties.DEFAULT_PAGE_SIZE);
  /**
   * This fallback guardian has no properties, and its check reads only the HopePageProperties
   * constants.
   */
  public static PageRequestGuardian INSTANCE = new PageRequestGuardian(null) {
    @Override
    public PageRequest check(final PageRequest pageRequest) {
      if (pageRequest == null)
        return DEFAULT_PAGE_REQUEST;

      // ensure page not less than zero
      if (pageRequest.getPage() == null || pageRequest.getPage() <= 0) {
        pageRequest.setPage(0);
      }
      // ensure size is bounded
      if (pageRequest.getSize() == null || pageRequest.getSize() <= 0) {
        pageRequest.setSize(HopePageProperties.DEFAULT_PAGE_SIZE);
      } else if (pageRequest.getSize() > HopePageProperties.DEFAULT_MAX_PAGE_SIZE) {
        pageRequest.setSize(HopePageProperties.DEFAULT_MAX_PAGE_SIZE);
      }
      return pageRequest;
    }
  };

  protected HopePageProperties properties;

  public PageRequestGuardian(final HopePageProperties properties) {
    this.properties = properties;
    INSTANCE = this;
  }

  public static PageRequest guard(final PageRequest pageRequest) {
    return INSTANCE.check(pageRequest);
  }

  /**
   * Mutates and returns the given request. With a max of 200 and a default of 50, page -3 with
   * size 500 becomes page 0 with size 200, and a null size becomes 50. A null request gets the
   * shared immutable default, not a new object.
   */
  public PageRequest check(final PageRequest pageRequest) {
    if (pageRequest == null)
      return this.properties.getDefaultPageRequest();

    // ensure page not less than zero
    if (pageRequest.getPage() == null || pageRequest.getPage() <= 0) {
      pageRequest.setPage(0);
    }
    // ensure size is bounded
    if (pageRequest.getSize() == null || pageRequest.getSize() <= 0) {
      pageRequest.setSize(this.properties.getDefaultPageSize());
    } else if (pageRequest.getSize() > this.properties.getMaxPageSize()) {
      pageRequest.setSize(this.properties.getMaxPageSize());
    }
    return pageRequest;
  }

  @Override
  public void afterPropertiesSet() throws Exception {
    if (this.properties == null) {
      this.properties = HopePageProperties.DEFAULT;
    } else {
      // ensure page size not exceed to limit
      if (this.properties.getMaxPageSize() == null) {
        this.properties.setMaxPageSize(HopePageProperties.DEFAULT_MAX_PAGE_SIZE);
      } else if (this.properties.getMaxPageSize() > HopePageProperties.DEFAULT_MAX_PAGE_SIZE) {
        this.properties.setMaxPageSize(HopePageProperties.DEFAULT_MAX_PAGE_SIZE);
      }
      if (this.properties.getDefaultPageSize() == null) {
        this.properties.setDefaultPageSize(HopePageProperties.DEFAULT_PAGE_SIZE);
      } else if (this.properties.getDefaultPageSize() > this.properties.getMaxPageSize()) {
        this.properties.setDefaultPageSize(this.properties.getMaxPageSize());
      }
      // ensure batch size not exceed to limit
      if (this.properties.getMaxBatchSize() == null) {
        this.properties.setMaxBatchSize(HopePageProperties.DEFAULT_MAX_BATCH_SIZE);
      } else if (this.properties.getMaxBatchSize() > HopePageProperties.DEFAULT_MAX_BATCH_SIZE) {
        this.properties.setMaxBatchSize(HopePageProperties.DEFAULT_MAX_BATCH_SIZE);
      }
      if (this.properties.getDefaultBatchSize() == null) {
        this.properties.setDefaultBatchSize(HopePageProperties.DEFAULT_BATCH_SIZE);
      } else if (this.properties.getDefaultBatchSize() > this.properties.getMaxBatchSize()) {
        this.properties.setDefaultBatchSize(this.properties.getMaxBatchSize());
      }
    }
  }

}
