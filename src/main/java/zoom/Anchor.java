/*
 * Three anchor constants for zooming: the center and two opposite corners.
 */
package zoom;

public enum Anchor {
	CENTER,
    TOP_LEFT,
    BOTTOM_RIGHT
}
