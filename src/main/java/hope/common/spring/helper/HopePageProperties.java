/*
 * Binds hope.data settings for page and batch sizes, each starting from a built-in default. The
 * setters return this so they can be chained. getDefaultPageRequest builds an immutable page-0
 * request once and caches it in a static field that all instances share.
 */
package hope.common.spring.helper;

import hope.common.api.PageRequest;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties(prefix = "hope.data")
public class HopePageProperties {

  /**
   * These ceilings and defaults are also used by PageRequestGuardian, both to cap configured
   * values and to clamp requests.
   */
  public static final Integer DEFAULT_MAX_PAGE_SIZE = 200;
  public static final Integer DEFAULT_PAGE_SIZE = 50;
  public static final Integer DEFAULT_MAX_BATCH_SIZE = 2000;
  public static final Integer DEFAULT_BATCH_SIZE = 100;
  /**
   * This static cache takes its size from whichever instance calls getDefaultPageRequest first.
   * For example, if DEFAULT calls it first, the cached size is 50, even for an instance configured
   * with 20.
   */
  protected static PageRequest DEFAULT_PAGE_REQUEST;

  // declared after the default sizes so its fields are not initialized with nulls
  public static final HopePageProperties DEFAULT = new HopePageProperties();

  protected Integer maxPageSize = DEFAULT_MAX_PAGE_SIZE;
  protected Integer defaultPageSize = DEFAULT_PAGE_SIZE;
  protected Integer maxBatchSize = DEFAULT_MAX_BATCH_SIZE;
  protected Integer defaultBatchSize = DEFAULT_BATCH_SIZE;

  public Integer getMaxPageSize() {
    return maxPageSize;
  }
  public HopePageProperties setMaxPageSize(Integer maxPageSize) {
    this.maxPageSize = maxPageSize;
    return this;
  }
  public Integer getDefaultPageSize() {
    return defaultPageSize;
  }
  public HopePageProperties setDefaultPageSize(Integer defaultPageSize) {
    this.defaultPageSize = defaultPageSize;
    return this;
  }
  public Integer getMaxBatchSize() {
    return maxBatchSize;
  }
  public HopePageProperties setMaxBatchSize(Integer maxBatchSize) {
    this.maxBatchSize = maxBatchSize;
    return this;
  }
  public Integer getDefaultBatchSize() {
    return defaultBatchSize;
  }
  public HopePageProperties setDefaultBatchSize(Integer defaultBatchSize) {
    this.defaultBatchSize = defaultBatchSize;
    return this;
  }
  public PageRequest getDefaultPageRequest() {
    if (DEFAULT_PAGE_REQUEST == null) {
      DEFAULT_PAGE_REQUEST = PageRequest.immutableOf(0, this.defaultPageSize);
    }
    return DEFAULT_PAGE_REQUEST;
  }

}
