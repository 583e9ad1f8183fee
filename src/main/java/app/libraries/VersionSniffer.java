package app.libraries;

public abstract class VersionSniffer {

    /**
     * Callers must handle null when the class is absent at runtime.
     */
    public static String readVersion() {
        try {
            return kotlin.KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError e) {
            // The class is not available at runtime
            return null;
        }
    }

}
