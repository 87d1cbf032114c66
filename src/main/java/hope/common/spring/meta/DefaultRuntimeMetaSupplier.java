/*
 * Reads every error, dictionary and authority JSON resource found on the classpath into three
 * in-memory lists, then serves either a whole list or the single entry whose domain matches the
 * current RuntimeContext domain. Every public accessor calls doLoad first, so callers need no
 * separate start-up call, and the lists are only read after loading. doLoad is synchronized and
 * guarded by the shared started flag. Resources are located by loadResources, parsed with a
 * Jackson mapper, and kept only when they carry at least one item.
 */
package hope.common.spring.meta;

import hope.common.meta.constant.RuntimeMetaSupplier;
import hope.common.meta.constant.authority.DomainAuthority;
import hope.common.meta.constant.dictionary.DomainDictionary;
import hope.common.meta.constant.error.DomainError;
import hope.common.runtime.RuntimeContext;
import hope.common.spring.Constant;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tools.jackson.databind.DeserializationFeature;
import tools.jackson.databind.ObjectMapper;
import tools.jackson.databind.json.JsonMapper;

public class DefaultRuntimeMetaSupplier implements Constant, RuntimeMetaSupplier {
    static final Logger logger = LoggerFactory.getLogger(DefaultRuntimeMetaSupplier.class);

    /**
     * Filled by doLoad with one entry per parsed error resource that has a non-empty error list;
     * error() searches it and errors() hands it out as is.
     */
    protected List<DomainError> domainErrors;
    protected List<DomainDictionary> domainDictionaries;
    protected List<DomainAuthority> domainAuthorities;
    /**
     * Set to true by the first doLoad call before any resource is parsed, so a load that fails
     * part way is never retried.
     */
    protected AtomicBoolean started;

    public DefaultRuntimeMetaSupplier() {
        this.domainErrors = new ArrayList<>();
        this.domainDictionaries = new ArrayList<>();
        this.domainAuthorities = new ArrayList<>();
        this.started = new AtomicBoolean(false);
    }

    /*
        최기 시점에 정보 모두 읽어오기....
     */
    private synchronized void doLoad() {

        // Only the first call loads. Later calls wait for it and then skip loading even if every
        // file failed, so the lists are never filled a second time.
        if (started.compareAndSet(false, true)) {
            // The resource names come from the Hope constants. The class's own loader is used, so
            // matching resources in every jar it can see are included, one stream each.
            List<InputStream> errors = loadResources(Hope.ERRORS, DefaultRuntimeMetaSupplier.class.getClassLoader());
            List<InputStream> dictionaries = loadResources(Hope.DICTIONARIES, DefaultRuntimeMetaSupplier.class.getClassLoader());
            List<InputStream> authorities = loadResources(Hope.AUTHORITIES, DefaultRuntimeMetaSupplier.class.getClassLoader());

            // Built for this one load and dropped when the three loops finish; it is configured
            // not to fail on ignored properties.
            ObjectMapper mapper = JsonMapper.builder().configure(DeserializationFeature.FAIL_ON_IGNORED_PROPERTIES, false).build();

            if (!errors.isEmpty()) {
                for (InputStream stream : errors) {
                    try {
                        // A stream that fails to parse is logged and skipped, so one bad resource
                        // does not stop the rest; Throwable is caught, so errors as well as
                        // exceptions are absorbed here.
                        DomainError domainError = mapper.readValue(stream, DomainError.class);
                        if (logger.isDebugEnabled()) {
                            logger.debug("LOAD_DOMAIN_ERROR_FROM_DOMAIN {} VERSION {} LAST_BUILD_TIME {}, CANDIDATES_CNT {}", domainError.getDomain(),
                                    domainError.getVersion(), domainError.getLastBuildTime(), domainError.getErrors() != null ? domainError.getErrors().size() : 0);
                        }
                        // A resource whose error list is null or empty is dropped, so error() can
                        // never return it even when its domain matches.
                        if (domainError.getErrors() != null && !domainError.getErrors().isEmpty()) {
                            domainErrors.add(domainError);
                        }
                    } catch (Throwable e) {
                        logger.error("FAIL_LOAD_ERROR_CONSTANTS", e);
                    }
                }
            }

            if (!dictionaries.isEmpty()) {
                for (InputStream stream : dictionaries) {
                    try {
                        DomainDictionary domainDictionary = mapper.readValue(stream, DomainDictionary.class);
                        if (logger.isDebugEnabled()) {
                            logger.debug("LOAD_DOMAIN_DICTIONARY_FROM_DOMAIN {} VERSION {} LAST_BUILD_TIME {} CANDIDATES_CNT {}", domainDictionary.getDomain(),
                                    domainDictionary.getVersion(), domainDictionary.getLastBuildTime(), domainDictionary.getDictionaries() != null ? domainDictionary.getDictionaries().size() : 0);
                        }
                        // Same rule as for errors: only dictionaries with at least one entry are
                        // kept.
                        if (domainDictionary.getDictionaries() != null && !domainDictionary.getDictionaries().isEmpty()) {
                            domainDictionaries.add(domainDictionary);
                        }
                    } catch (Throwable e) {
                        logger.error("FAIL_LOAD_DICTIONARY_CONSTANTS", e);
                    }
                }
            }

            if (!authorities.isEmpty()) {
                for (InputStream stream : authorities) {
                    try {
                        DomainAuthority domainAuthority = mapper.readValue(stream, DomainAuthority.class);
                        if (logger.isDebugEnabled()) {
                            logger.debug("LOAD_DOMAIN_AUTHORITY_FROM_DOMAIN {} VERSION {} LAST_BUILD_TIME {} CANDIDATES_CNT {}", domainAuthority.getDomain(),
                                    domainAuthority.getVersion(), domainAuthority.getLastBuildTime(), domainAuthority.getItems() != null ? domainAuthority.getItems().size() : 0);
                        }
                        // Likewise, an authority resource without items is left out of the list.
                        if (domainAuthority.getItems() != null && !domainAuthority.getItems().isEmpty()) {
                            domainAuthorities.add(domainAuthority);
                        }
                    } catch (Throwable e) {
                        logger.error("FAIL_LOAD_DICTIONARY_CONSTANTS", e);
                    }
                }
            }
        }
    }

    /**
     * Opens a stream for every resource of the given name visible to the loader, across all
     * classpath roots and jars, so several modules can each contribute their own file. A null
     * loader falls back to the system class loader. If the lookup itself throws, an empty list is
     * returned. A URL that cannot be opened is logged and skipped, so the list can be shorter than
     * the number of matches.
     */
    protected static List<InputStream> loadResources(final String name, final ClassLoader classLoader) {
        List<InputStream> list = new ArrayList<>();
        Enumeration<URL> resources = null;
        try {
            resources = (classLoader == null ? ClassLoader.getSystemClassLoader() : classLoader).getResources(name);
        } catch (IOException e) {
            logger.error("FAIL_LOAD_RESOURCES {}", name, e);
            return list;
        }

        while (resources.hasMoreElements()) {
            URL url = resources.nextElement();
            try {
                list.add(url.openStream());
            } catch (IOException e) {
                logger.error("FAIL_READ_RESOURCES {} FROM_URL {}", name, url, e);
            }
        }
        return list;
    }

    @Override
    public Optional<DomainError> error() {
        doLoad();
        // Matching uses Objects.equals, so a null runtime domain matches only entries whose domain
        // is also null. When two resources declare the same domain, the one found first in
        // classpath order wins.
        String domain = RuntimeContext.INSTANCE.getDomain();
        if (domainErrors != null && !domainErrors.isEmpty()) {
            return domainErrors.stream().filter(it -> Objects.equals(domain, it.getDomain())).findFirst();
        }

        return Optional.empty();
    }

    @Override
    public List<DomainError> errors() {
        doLoad();
        // The field itself is returned, so changes a caller makes to this list are seen by later
        // error() lookups.
        return this.domainErrors;
    }

    @Override
    public Optional<DomainAuthority> authority() {
        doLoad();
        // Same lookup rule as error(): first entry whose domain equals the runtime domain, or
        // empty.
        String domain = RuntimeContext.INSTANCE.getDomain();
        if (domainAuthorities != null && !domainAuthorities.isEmpty()) {
            return domainAuthorities.stream().filter(it -> Objects.equals(domain, it.getDomain())).findFirst();
        }

        return Optional.empty();
    }

    @Override
    public List<DomainAuthority> authorities() {
        doLoad();
        return this.domainAuthorities;
    }

    @Override
    public Optional<DomainDictionary> dictionary() {
        doLoad();
        // Same lookup rule as error(), applied to the dictionary list.
        String domain = RuntimeContext.INSTANCE.getDomain();
        if (domainDictionaries != null && !domainDictionaries.isEmpty()) {
            return domainDictionaries.stream().filter(it -> Objects.equals(domain, it.getDomain())).findFirst();
        }

        return Optional.empty();
    }

    @Override
    public List<DomainDictionary> dictionaries() {
        doLoad();
        return this.domainDictionaries;
    }

}
