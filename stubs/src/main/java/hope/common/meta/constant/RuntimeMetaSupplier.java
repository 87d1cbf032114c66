// Stand-in for the maker's hope.common.meta module: gives the domain metadata documents.
package hope.common.meta.constant;

import hope.common.meta.constant.authority.DomainAuthority;
import hope.common.meta.constant.dictionary.DomainDictionary;
import hope.common.meta.constant.error.DomainError;

import java.util.List;
import java.util.Optional;

public interface RuntimeMetaSupplier {

    /** The current domain's error document. */
    Optional<DomainError> error();

    List<DomainError> errors();

    /** The current domain's authority document. */
    Optional<DomainAuthority> authority();

    List<DomainAuthority> authorities();

    /** The current domain's dictionary document. */
    Optional<DomainDictionary> dictionary();

    List<DomainDictionary> dictionaries();
}
