/*
 * Defines the structured serial kinds as singletons: ClassKind, LIST, MAP, OBJECT and RECORD.
 * Their constructors are private, so each is reachable only through its INSTANCE field, and
 * comparing against INSTANCE identifies the kind. toString gives the nested class name, for
 * example LIST.
 */
package app.serialization.descriptors;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class StructureKind extends SerialKind {

    private StructureKind() {
        super(null);
    }

    /**
     * This public entry takes a marker that subclasses pass as null, and it only forwards to the
     * private constructor.
     */
    public StructureKind(DefaultConstructorMarker marker) {
        this();
    }

    public static final class ClassKind extends StructureKind {

        public static final ClassKind INSTANCE = new ClassKind();

        private ClassKind() {
            super(null);
        }
    }

    public static final class LIST extends StructureKind {

        public static final LIST INSTANCE = new LIST();

        private LIST() {
            super(null);
        }
    }

    public static final class MAP extends StructureKind {

        public static final MAP INSTANCE = new MAP();

        private MAP() {
            super(null);
        }
    }

    public static final class OBJECT extends StructureKind {

        public static final OBJECT INSTANCE = new OBJECT();

        private OBJECT() {
            super(null);
        }
    }

    public static final class RECORD extends StructureKind {

        public static final RECORD INSTANCE = new RECORD();

        private RECORD() {
            super(null);
        }
    }
}
