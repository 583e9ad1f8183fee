/*
 * Static helpers that return c_2 values for a LibraryVersion: one from a fixed name and version,
 * and one whose version a VersionExtractor computes from the Context value the lambda reads.
 */
package app.libraries;

import android.content.Context;

import ja.c_2;
import ja.q_2;

public abstract class LibraryVersionComponents {

    public static c_2 create(String libraryName,
            String version) {
        return c_2.l(LibraryVersion.create(libraryName, version), LibraryVersion.class);
    }

    public static c_2 createWithContext(
            String libraryName, VersionExtractor extractor) {
        return c_2.m(LibraryVersion.class)
                .b(q_2.l(Context.class))
                .f(
                        container -> LibraryVersion.create(
                                libraryName,
                                extractor.extract(container.a(Context.class))))
                .d();
    }

    public interface VersionExtractor {

        /**
         * Receives the Context value from createWithContext; the returned string becomes the
         * version.
         */
        String extract(Object context);

    }
}
