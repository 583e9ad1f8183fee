package config;

/**
 * Written from its one caller (service.HuaweiMessageService): the build's switch for handling push
 * messages. This build handles them.
 */
public final class AppConfig {

    public static boolean pushEnabled = true;

    private AppConfig() {
    }
}
