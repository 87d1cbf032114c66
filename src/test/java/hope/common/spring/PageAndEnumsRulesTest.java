/*
 * Checks two rule sets without a Spring context. The first is PageRequestGuardian lowering
 * configured page and batch limits to its caps and then clamping a request. The second is the
 * @Enums constraint, run through a plain Jakarta Validator on a holder with a NAME field and a
 * restricted CODE field. The one Validator is built once and shared by every test.
 */
package hope.common.spring;

import static org.assertj.core.api.Assertions.assertThat;

import hope.common.api.PageRequest;
import hope.common.spring.app.TestApplication.Color;
import hope.common.spring.helper.HopePageProperties;
import hope.common.spring.helper.PageRequestGuardian;
import hope.common.spring.validator.constraints.Enums;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.Validation;
import jakarta.validation.Validator;

import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class PageAndEnumsRulesTest {

    static final Validator validator = Validation.buildDefaultValidatorFactory().getValidator();

    @Test
    void guardianLowersConfiguredLimitsAboveTheHardCaps() throws Exception {
        // Every value is set above the caps the assertions expect. Max page 500 and default page
        // 300 both end at 200, and a null max batch and a default batch of 9000 both end at 2000.
        HopePageProperties properties = new HopePageProperties().setMaxPageSize(500).setDefaultPageSize(300)
                .setMaxBatchSize(null).setDefaultBatchSize(9000);
        PageRequestGuardian guardian = new PageRequestGuardian(properties);
        // afterPropertiesSet is called by hand, as Spring would call it on a bean, before the
        // limits are read back.
        guardian.afterPropertiesSet();
        assertThat(properties.getMaxPageSize()).isEqualTo(200);
        assertThat(properties.getDefaultPageSize()).isEqualTo(200);
        assertThat(properties.getMaxBatchSize()).isEqualTo(2000);
        assertThat(properties.getDefaultBatchSize()).isEqualTo(2000);

        PageRequest request = new PageRequest();
        request.setPage(-4);
        request.setSize(201);
        // guard is static yet applies the 200 limit set up above: page -4 becomes 0 and size 201
        // becomes 200.
        PageRequest guarded = PageRequestGuardian.guard(request);
        assertThat(guarded.getPage()).isZero();
        assertThat(guarded.getSize()).isEqualTo(200);
    }

    static class Holder {
        @Enums(Color.class)
        Object name;
        /**
         * CODE with restrict means "1" is accepted, "green" is refused, and null fails as well.
         */
        @Enums(value = Color.class, type = Enums.Type.CODE, restrict = true)
        Object code;

        Holder(Object name, Object code) {
            this.name = name;
            this.code = code;
        }
    }

    private static Set<String> failing(Holder holder) {
        // Each violation is rendered as path plus message so the set can be compared with plain
        // strings. By then {candidates} has been filled with the accepted values.
        return validator.validate(holder).stream().map(it -> it.getPropertyPath() + " " + it.getMessage()).collect(Collectors.toSet());
    }

    @Test
    void enumsMatchesNamesCodesAndConstants() {
        assertThat(failing(new Holder("green", "1"))).isEmpty();
        // Constants are accepted as they are, on the NAME field and the CODE field alike.
        assertThat(failing(new Holder(Color.RED, Color.GREEN))).isEmpty();
        // Matching is case-sensitive: "GREEN" is not the title "green", and a title is not a valid
        // code.
        assertThat(failing(new Holder("GREEN", "green")))
                .containsExactlyInAnyOrder("name must be one of [red, green]", "code must be one of [1, 2]");
    }

    @Test
    void enumsRefusesNullOnlyWhenRestricted() {
        Set<ConstraintViolation<Holder>> violations = validator.validate(new Holder(null, null));
        // Only code fails, because the unrestricted name field lets null pass.
        assertThat(violations).extracting(it -> it.getPropertyPath().toString()).containsExactly("code");
    }
}
