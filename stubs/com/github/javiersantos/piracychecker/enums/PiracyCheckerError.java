/*
 * Stand-in for PiracyChecker's PiracyCheckerError (not served by the registry).
 */
package com.github.javiersantos.piracychecker.enums;

public enum PiracyCheckerError {
    NOT_LICENSED
}
