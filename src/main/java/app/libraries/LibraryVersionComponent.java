/*
 * Builds a user-agent string from the LibraryVersion entries fixed at construction, then appends
 * any versions LibraryRegistry holds when getUserAgent is called. createComponent supplies those
 * entries from the set that the container lambda returns for LibraryVersion.class.
 */
package app.libraries;

import ja.c_2;
import ja.q_2;

import java.util.Iterator;
import java.util.Set;

public class LibraryVersionComponent implements UserAgentSource {

    private final String userAgentBase;
    private final LibraryRegistry registry;

    LibraryVersionComponent(Set<LibraryVersion> libraries, LibraryRegistry registry) {
        // The string is formatted once here, so later changes to the passed set are not reflected;
        // only registry entries are re-read on each call.
        this.userAgentBase = formatLibraries(libraries);
        this.registry = registry;
    }

    public static c_2 createComponent() {
        return c_2.e(UserAgentSource.class)
                .b(q_2.o(LibraryVersion.class))
                .f(container -> {
                    Set<LibraryVersion> libraries = container.e(LibraryVersion.class);
                    return new LibraryVersionComponent(libraries, LibraryRegistry.getInstance());
                })
                .d();
    }

    // Joins the entries as "name/version" separated by spaces
    private static String formatLibraries(Set<LibraryVersion> libraries) {
        StringBuilder sb = new StringBuilder();

        // An explicit iterator lets hasNext decide whether a separator is still needed. For
        // example, entries a/1 and b/2 give "a/1 b/2" with no trailing space, and an empty set
        // gives an empty string.
        for (Iterator<LibraryVersion> iterator = libraries.iterator(); iterator.hasNext(); ) {
            LibraryVersion library = iterator.next();
            sb.append(library.getLibraryName());
            sb.append('/');
            sb.append(library.getVersion());
            if (iterator.hasNext()) {
                sb.append(' ');
            }
        }

        return sb.toString();
    }

    @Override
    public String getUserAgent() {
        // With an empty registry only the base is returned, so no trailing space is added.
        if (registry.getRegisteredVersions().isEmpty()) {
            return userAgentBase;
        }

        return userAgentBase + " " + formatLibraries(registry.getRegisteredVersions());
    }

}
