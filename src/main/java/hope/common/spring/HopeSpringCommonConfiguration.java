/*
 * Spring Boot auto-configuration that registers a classpath property source of predefined
 * defaults, binds HopePageProperties, and imports the runtime meta supplier, the page request
 * guardian and the aspect manager as beans. A nested configuration adds the project info
 * contributor only when the actuator InfoContributor class is on the classpath, so applications
 * without actuator still start.
 */
package hope.common.spring;

import hope.common.spring.actuator.HopeProjectInfoContributor;
import hope.common.spring.aspect.AspectManager;
import hope.common.spring.helper.HopePageProperties;
import hope.common.spring.helper.PageRequestGuardian;
import hope.common.spring.meta.DefaultRuntimeMetaSupplier;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.PropertySource;

@AutoConfiguration
@PropertySource(value = "classpath:/hope-predefined-default.yml")
@EnableConfigurationProperties(HopePageProperties.class)
@Import({DefaultRuntimeMetaSupplier.class, PageRequestGuardian.class, AspectManager.class})
public class HopeSpringCommonConfiguration {

  // With proxyBeanMethods off, no proxy is built. The single bean method here is not called by any
  // other bean method, so nothing depends on one.
  @Configuration(proxyBeanMethods = false)
  @ConditionalOnClass(name="org.springframework.boot.actuate.info.InfoContributor")
  public static class ActuatorConfiguration {

    @Bean
    public HopeProjectInfoContributor hopeProjectInfoContributor() {
      return new HopeProjectInfoContributor();
    }
  }
}
