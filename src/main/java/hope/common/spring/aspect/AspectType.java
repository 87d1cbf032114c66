package hope.common.spring.aspect;

/**
 * The phase of a service call an Aspect runs in. ALL is reported by aspects that stand for every
 * phase, such as AspectManager's placeholder and composites.
 */
public enum AspectType {
    BEFORE, AFTER, EXCEPTION, ALL
}
