/*
 * Describes the shape of a serialized type: its name, kind, nullability and inline flag. It also
 * gives each element's name, descriptor, annotations and optionality, addressed by index from 0 to
 * getElementsCount() minus 1.
 */
package app.serialization.descriptors;

import java.util.List;

import kotlin.collections.CollectionsKt;

public interface SerialDescriptor {

    String getSerialName();

    boolean isNullable();

    int getElementIndex(String str);

    SerialKind getKind();

    int getElementsCount();

    String getElementName(int i);

    List getAnnotations();

    boolean isInline();

    List getElementAnnotations(int i);

    SerialDescriptor getElementDescriptor(int i);

    boolean isElementOptional(int i);

    /**
     * Fallback values for implementers: no annotations, not inline and not nullable.
     */
    abstract class DefaultImpls {

        public static List getAnnotations2(SerialDescriptor serialDescriptor) {
            return CollectionsKt.emptyList();
        }

        public static boolean isInline(SerialDescriptor serialDescriptor) {
            return false;
        }

        public static boolean isNullable(SerialDescriptor serialDescriptor) {
            return false;
        }

    }

}
