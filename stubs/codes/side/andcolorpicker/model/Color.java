/*
 * Stand-in for andcolorpicker's Color (the andcolorpicker library is not served by the registry):
 * the colour model a picker seek bar edits.
 */
package codes.side.andcolorpicker.model;

public interface Color {
}
