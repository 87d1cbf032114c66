/*
 * Shared string constants: a meta resource prefix, domain resource file names, an extension key
 * and a message key.
 */
package hope.common.spring;

public interface Constant {

  String DEFAULT_META_PREFIX = "/meta/";
  /**
   * A Spring placeholder that uses hope.meta.resource.prefix when it is set and otherwise
   * evaluates the SpEL reference to DEFAULT_META_PREFIX.
   */
  String META_PREFIX         = "${hope.meta.resource.prefix:#{T(hope.common.spring.Constant).DEFAULT_META_PREFIX}}";

  interface Hope {
    String ERRORS = "hope-domain-errors.json";
    String DICTIONARIES = "hope-domain-dictionaries.json";
    String AUTHORITIES = "hope-domain-authorities.json";
  }

  interface Extension {

    String VALIDATION_KIND = "x-hope-violation-kind";
  }

  interface Message {

    String VALIDATION_ERROR = "validation.error.message";
  }
}
