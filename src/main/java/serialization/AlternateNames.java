package serialization;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Alternative names for the annotated element.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface AlternateNames {
    /**
     * Runtime retention on this annotation makes these names readable through reflection.
     */
    String[] names();
}
