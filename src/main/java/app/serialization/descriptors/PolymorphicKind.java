/*
 * Defines the four polymorphic serial kinds as singletons: ABSTRACT, INTERFACE, OPEN and SEALED.
 * Each subclass calls super(null), which reaches the public marker constructor and then the
 * private one. The subclass constructors are private, so INSTANCE is the only object of each.
 * SerialKind's toString returns the nested class name, so SEALED.INSTANCE prints SEALED.
 */
package app.serialization.descriptors;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class PolymorphicKind extends SerialKind {

    private PolymorphicKind() {
        super(null);
    }

    public PolymorphicKind(DefaultConstructorMarker marker) {
        this();
    }

    public static final class ABSTRACT extends PolymorphicKind {

        public static final ABSTRACT INSTANCE = new ABSTRACT();

        private ABSTRACT() {
            super(null);
        }
    }

    public static final class INTERFACE extends PolymorphicKind {

        public static final INTERFACE INSTANCE = new INTERFACE();

        private INTERFACE() {
            super(null);
        }
    }

    public static final class OPEN extends PolymorphicKind {

        public static final OPEN INSTANCE = new OPEN();

        private OPEN() {
            super(null);
        }
    }

    public static final class SEALED extends PolymorphicKind {

        public static final SEALED INSTANCE = new SEALED();

        private SEALED() {
            super(null);
        }
    }
}
