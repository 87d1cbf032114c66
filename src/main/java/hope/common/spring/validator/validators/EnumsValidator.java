/*
 * Validates a value against the constants of the Enumeration type named by @Enums. initialize
 * builds two sets: the constants themselves, and either their titles or their codes depending on
 * the annotation's type. isValid checks Enumeration instances against the first set and any other
 * value against the second. Null passes unless restrict is set. On failure the violation message
 * gets a candidates parameter listing the allowed titles or codes.
 */
package hope.common.spring.validator.validators;

import hope.common.enumeration.Enumeration;
import hope.common.spring.validator.constraints.Enums;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;
import jakarta.validation.ValidationException;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.hibernate.validator.constraintvalidation.HibernateConstraintValidatorContext;

/**
 * 校验 {@link Enumeration} 实现类
 */
public class EnumsValidator implements ConstraintValidator<Enums, Object> {

    /**
     * Insertion order follows the constant order, so the candidates text lists values as the enum
     * declares them.
     */
    protected final Set candidates = new LinkedHashSet<>();
    protected final Set constantCandidates = new HashSet<>();
    /**
     * Text form of candidates, e.g. "[A, B]" for titles A and B. It stays "" when there are no
     * constants.
     */
    protected String values = "";
    protected boolean restrict = false;

    @Override
    public void initialize(Enums constraintAnnotation) {
        final Enumeration[] elms = constraintAnnotation.value().getEnumConstants();
        this.restrict = constraintAnnotation.restrict();

        // getEnumConstants returns null when the class is not an enum. Both sets then stay empty,
        // and only null can pass, and only when restrict is false.
        if (elms == null || elms.length == 0) {
            return;
        }

        final Enums.Type type = constraintAnnotation.type();

        for (Enumeration it : elms) {
            constantCandidates.add(it);
        }

        switch (type) {
            case NAME -> {
                for (Enumeration it : elms) {
                    candidates.add(it.title());
                }
            }
            case CODE -> {
                for (Enumeration it : elms) {
                    candidates.add(it.code());
                }
            }
            // Any other type leaves candidates empty, so only matching Enumeration instances or
            // null can pass.
            default -> {
            }
        }

        values = candidates.toString();
    }

    @Override
    public boolean isValid(Object value, ConstraintValidatorContext context) {
        if (value != null) {
            if (value instanceof Enumeration) {
                if (constantCandidates.contains(value)) {
                    return true;
                }
            } else {
                // Matching uses equals, so a value passes only if its type matches what title() or
                // code() returns.
                if (candidates.contains(value)) {
                    return true;
                }
            }
        } else {
            if (!restrict) {
                return true;
            }
        }

        try {
            final HibernateConstraintValidatorContext hvc = context.unwrap(HibernateConstraintValidatorContext.class);

            // Replaces the default violation so the same template is built again with the
            // candidates parameter available.
            hvc.disableDefaultConstraintViolation();

            hvc.addMessageParameter("candidates", values)
                    .buildConstraintViolationWithTemplate(hvc.getDefaultConstraintMessageTemplate())
                    .addConstraintViolation();

        } catch (ValidationException ignored) {
        }

        return false;
    }
}
