/*
 * Walks a descriptor's element descriptors in index order, from 0 up to the element count read
 * when the iterator is constructed.
 */
package app.serialization.descriptors;

import java.util.Iterator;

import kotlin.jvm.internal.markers.KMappedMarker;

public final class DescriptorIterator implements Iterator, KMappedMarker {

    final SerialDescriptor descriptor;
    private int remaining;

    DescriptorIterator(SerialDescriptor descriptor) {
        this.descriptor = descriptor;
        this.remaining = descriptor.getElementsCount();
    }

    @Override
    public SerialDescriptor next() {
        // The index is count minus remaining, read before the decrement, so with 3 elements the
        // calls yield 0, 1 and 2. There is no bounds check here, so callers check hasNext first.
        return descriptor.getElementDescriptor(descriptor.getElementsCount() - remaining--);
    }

    @Override
    public boolean hasNext() {
        return remaining > 0;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
