/*
 * Exposes a descriptor's child element descriptors as an Iterable. Each iterator() call starts a
 * fresh DescriptorIterator at element 0, so the result can be looped over more than once.
 */
package app.serialization.descriptors;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.markers.KMappedMarker;

public abstract class DescriptorElementsKt {

    public static final Iterable elements(SerialDescriptor serialDescriptor) {

        Intrinsics.checkNotNullParameter(serialDescriptor, "<this>");

        final class ElementsIterable implements Iterable, KMappedMarker {

            @Override
            public Iterator iterator() {
                return new DescriptorIterator(serialDescriptor);
            }
        }

        return new ElementsIterable();
    }
}
