/*
 * Five gesture states for zoom handling, declared with NONE first.
 */
package zoom;

public enum GestureState {
	NONE,
    DRAG,
    ZOOM,
    FLING,
    ANIMATE_ZOOM
}
