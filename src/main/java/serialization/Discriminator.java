/*
 * Runtime-retained annotation holding one discriminator string, readable through reflection.
 */
package serialization;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)

public @interface Discriminator {
    String discriminator();
}
