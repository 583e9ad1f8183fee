package app.serialization.descriptors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class DescriptorsTest {

    @Test
    public void kindsAreNamedByTheirClassAndHashByTheName() {
        assertEquals("LIST", StructureKind.LIST.INSTANCE.toString());
        assertEquals("SEALED", PolymorphicKind.SEALED.INSTANCE.toString());
        assertEquals("ENUM".hashCode(), SerialKind.ENUM.INSTANCE.hashCode());
        assertNotEquals(StructureKind.MAP.INSTANCE, StructureKind.LIST.INSTANCE);
    }

    @Test
    public void elementsWalkEveryIndexInOrderEachTimeAndAreReadOnly() {
        List<Integer> asked = new ArrayList<>();
        SerialDescriptor descriptor = (SerialDescriptor) Proxy.newProxyInstance(
                SerialDescriptor.class.getClassLoader(), new Class[]{SerialDescriptor.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("getElementsCount")) {
                        return 3;
                    }
                    if (method.getName().equals("getElementDescriptor")) {
                        asked.add((Integer) args[0]);
                        return null;
                    }
                    throw new UnsupportedOperationException(method.getName());
                });
        Iterable elements = DescriptorElementsKt.elements(descriptor);
        for (int pass = 0; pass < 2; pass++) {
            for (Object ignored : elements) {
            }
        }
        assertEquals(Arrays.asList(0, 1, 2, 0, 1, 2), asked);
        Iterator iterator = elements.iterator();
        iterator.next();
        try {
            iterator.remove();
            fail("the element view is read-only");
        } catch (UnsupportedOperationException expected) {
        }
    }
}
