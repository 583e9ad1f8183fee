/*
 * Root of the serial kind hierarchy. Kinds are singletons told apart by their class, and
 * ContextualKind and ENUM are defined here.
 */
package app.serialization.descriptors;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

public abstract class SerialKind {

    private SerialKind() {}

    // Subclasses pass a null marker
    public SerialKind(DefaultConstructorMarker marker) {
        this();
    }

    /**
     * The hash is derived from toString, so two kinds with the same simple class name share a
     * hash; equals stays identity-based.
     */
    public int hashCode() {
        return toString().hashCode();
    }

    public String toString() {

        String simpleName = Reflection.getOrCreateKotlinClass(getClass()).getSimpleName();
        // Throws if the class has no simple name, as with an anonymous subclass.
        Intrinsics.checkNotNull(simpleName);

        return simpleName;
    }

    public static final class ContextualKind extends SerialKind {

        public static final ContextualKind INSTANCE = new ContextualKind();

        private ContextualKind() {
            super(null);
        }
    }

    public static final class ENUM extends SerialKind {

        public static final ENUM INSTANCE = new ENUM();

        private ENUM() {
            super(null);
        }
    }
}
