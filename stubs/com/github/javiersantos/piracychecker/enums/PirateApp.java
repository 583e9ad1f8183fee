/*
 * Stand-in for PiracyChecker's PirateApp (not served by the registry). The stand-in checker looks
 * for no pirate apps, so it never builds one.
 */
package com.github.javiersantos.piracychecker.enums;

public final class PirateApp {

    private PirateApp() {
    }
}
