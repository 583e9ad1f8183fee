/*
 * Declares an empty public class with no fields or methods.
 */
package com.garmera.creative.adaptive_icons;

public class AdaptiveIconsBottom {
}
