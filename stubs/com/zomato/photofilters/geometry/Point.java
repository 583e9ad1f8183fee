/*
 * Stand-in for photofilters' Point (the photofilters library is not served by the registry): one
 * knot of a tone curve, input level x mapped to output level y, both 0..255.
 */
package com.zomato.photofilters.geometry;

public class Point {

    public final float x;
    public final float y;

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
