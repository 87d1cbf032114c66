/*
 * Adds a "hope" section to the actuator info endpoint, built from the RuntimeContext singleton.
 * The map is filled on the first request and reused after that, so later changes to the runtime
 * context do not show up in it.
 */
package hope.common.spring.actuator;

import hope.common.runtime.RuntimeContext;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.boot.actuate.info.Info;
import org.springframework.boot.actuate.info.InfoContributor;
import org.springframework.stereotype.Component;

@Component
@SuppressWarnings("rawtypes")
public class HopeProjectInfoContributor implements InfoContributor {

  private final Map hopeMeta = new LinkedHashMap();

  @SuppressWarnings("unchecked")
  private synchronized Map getHopeMeta() {
    // An empty map means it has not been built yet. Because the method is synchronized, two
    // concurrent info requests cannot fill it twice. Only domain falls back to NA; the other
    // values are stored even when null.
    if (hopeMeta.isEmpty()) {
      RuntimeContext runTimeCtx = RuntimeContext.INSTANCE;
      hopeMeta.put("domain", runTimeCtx.getDomain() != null ? runTimeCtx.getDomain() : "NA");
      hopeMeta.put("application", runTimeCtx.getRuntimeApplication());
      hopeMeta.put("mainClass", runTimeCtx.getMainClass());
      hopeMeta.put("mainPackage", runTimeCtx.getMainPackage());
      hopeMeta.put("stubBuildTime", runTimeCtx.getStubBuildTime());
      if (runTimeCtx.getRuntimeApplication() != null) {
        hopeMeta.put("project", runTimeCtx.getRuntimeApplication());
      }
      if (runTimeCtx.getModule() != null) {
        hopeMeta.put("proto", runTimeCtx.getModule().project());
      }
    }
    return hopeMeta;
  }

  @Override
  public void contribute(Info.Builder builder) {
    builder.withDetail("hope", getHopeMeta());
  }
}
