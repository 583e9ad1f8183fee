/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.garmera.creative.adaptive_icons;

public class AdaptiveIconsBottomAdapter {
}
