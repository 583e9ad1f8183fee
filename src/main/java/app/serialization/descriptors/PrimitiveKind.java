/*
 * Abstract base for primitive serial kinds; subclasses use the protected no-argument constructor.
 */
package app.serialization.descriptors;

public abstract class PrimitiveKind extends SerialKind {

    protected PrimitiveKind() {
        super(null);
    }
}
