package hope.common.spring.validator.constraints;

import hope.common.enumeration.Enumeration;
import hope.common.spring.validator.validators.EnumsValidator;

import jakarta.validation.Constraint;
import jakarta.validation.Payload;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The value must be one of the constants of an {@link Enumeration} enum: an Enumeration constant,
 * or the title() (NAME) or code() (CODE) of one.
 */
@Documented
@Constraint(validatedBy = EnumsValidator.class)
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.ANNOTATION_TYPE, ElementType.TYPE_USE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Enums {

    /**
     * {candidates} is filled by the validator with the accepted values.
     */
    String message() default "must be one of {candidates}";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    Class<? extends Enumeration> value();

    Type type() default Type.NAME;

    /**
     * When set, null fails too.
     */
    boolean restrict() default false;

    enum Type {
        NAME, CODE
    }
}
