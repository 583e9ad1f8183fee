/*
 * Immutable name and version pair implementing LibraryVersion with value equality.
 */
package app.libraries;

final class LibraryVersionValue extends LibraryVersion {

    private final String libraryName;
    private final String version;

    LibraryVersionValue(String libraryName, String version) {
        // Both fields are rejected when null, so equals and hashCode can dereference them without
        // checks.
        if (libraryName == null) {
            throw new NullPointerException("Null libraryName");
        }
        this.libraryName = libraryName;
        if (version == null) {
            throw new NullPointerException("Null version");
        }
        this.version = version;
    }

    @Override
    public String getLibraryName() {
        return libraryName;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Compares through the getters against any LibraryVersion, not only this class, so it
        // matches other implementations with the same name and version.
        if (o instanceof LibraryVersion) {
            LibraryVersion that = (LibraryVersion) o;
            return this.libraryName.equals(that.getLibraryName())
                    && this.version.equals(that.getVersion());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Mixes the two field hashes with the multiplier 1000003, so values that are equal under
        // equals always get equal hashes.
        int h = 1;
        h *= 1000003;
        h ^= libraryName.hashCode();
        h *= 1000003;
        h ^= version.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "LibraryVersion{" +
                "libraryName=" + libraryName + ", " +
                "version=" + version +
                "}";
    }

}
