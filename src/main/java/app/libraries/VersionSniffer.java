package app.libraries;

public abstract class VersionSniffer {

    /**
     * Callers must handle null when the class is absent at runtime.
     */
    public static String readVersion() {
        try {
            return yd.f_2.y.toString();
        } catch (NoClassDefFoundError e) {
            // The class is not available at runtime
            return null;
        }
    }

}
