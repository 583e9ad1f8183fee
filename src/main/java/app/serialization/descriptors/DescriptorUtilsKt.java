/*
 * Resolves a descriptor to its class, then looks up a matching serializer in a SerializerRegistry
 * and returns that serializer's descriptor.
 */
package app.serialization.descriptors;

import internal.WrappedDescriptor;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.KClass;

import modules.SerializerRegistry;

import serializers.Serializer;

public abstract class DescriptorUtilsKt {

    public static final KClass findClassOf(SerialDescriptor serialDescriptor) {

        Intrinsics.e(serialDescriptor, "<this>");

        // Unwraps nested WrappedDescriptor layers by recursion until it reaches a descriptor that
        // is not a wrapper.
        if (serialDescriptor instanceof WrappedDescriptor) {
            return findClassOf(((WrappedDescriptor) serialDescriptor).getWrapped());
        }

        return null;
    }

    public static final SerialDescriptor findDescriptor(SerializerRegistry module, SerialDescriptor serialDescriptor) {

        Intrinsics.e(module, "<this>");
        Intrinsics.e(serialDescriptor, "descriptor");

        KClass classId = findClassOf(serialDescriptor);

        // Null propagates: a missing class or a missing registered serializer both give null
        // rather than an exception.
        if (classId != null) {
            Serializer serializer = SerializerRegistry.getSerializer(module, classId, null, 2, null);
            return serializer == null ? null : serializer.getDescriptor();
        }

        return null;
    }
}
