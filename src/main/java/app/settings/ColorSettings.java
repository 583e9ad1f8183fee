/*
 * Adds only a context and a FontItem to ClsText. The rest maps many names onto each inherited
 * getter, setter and step method, grouped as text, colour, anchor, position, shadow and border.
 * Copies made by clone or newCopy are ColorSettings, and clone gives the copy a FontItem of its
 * own. Every increase and decrease method passes its bigStep flag straight through, so step sizes
 * and limits are kept in ClsText, not here. Several getters share one value, and some names cross
 * groups: getColor is the border colour, and getRotate is the long-shadow angle.
 */
package app.settings;

import android.content.Context;

import com.garmera.creative.cls.image_editor.ClsRotation;
import com.garmera.creative.cls.image_editor.ClsText;

import font.FontItem;

/**
 * The text layer of the mockup, frame and image editors: ClsText under the names those editors
 * call (each name reads or writes the ClsText value its caller means), with the font as the
 * fonts area's FontItem.
 */
public class ColorSettings extends ClsText {

    /**
     * Kept so clone can copy the font; ClsText gets the same context through super.
     */
    private final Context context;
    /**
     * Starts as a new FontItem; the editors change it through getFont, which returns this object
     * itself.
     */
    private FontItem font = new FontItem();

    public ColorSettings(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Returns a ColorSettings, the type the cast in clone expects from super.clone().
     */
    @Override
    protected ClsText newCopy(Context context) { return new ColorSettings(context); }

    @Override
    public ColorSettings clone() {
        ColorSettings copy = (ColorSettings) super.clone();
        // The copy gets a clone of this font made with this object's context. If font is null, the
        // copy keeps the font it was created with.
        if (font != null) copy.font = font.clone(context);
        return copy;
    }

    /**
     * Returns the live object, so changes made through it apply to this layer and not to copies
     * cloned earlier.
     */
    public FontItem getFont() { return font; }

    // text, size, alignment
    public String getText() { return get_text(); }
    public void setText(String value) { set_text(value); }
    /**
     * Three getters for one size value, and setTextSize is its only setter.
     */
    public int getSizePercent() { return get_size(); }
    public int getTextSize() { return get_size(); }
    public int getSize() { return get_size(); }
    public void setTextSize(int value) { set_size(value); }
    /**
     * getAlignment and getTextAlign both read what setAlignment writes.
     */
    public int getAlignment() { return get_alignment(); }
    public int getTextAlign() { return get_alignment(); }
    public void setAlignment(int value) { set_alignment(value); }

    // colour
    public int getGradient() { return get_gradient(); }
    /**
     * All three gradient getters return the same int that setGradient writes.
     */
    public int getGradientOrientation() { return get_gradient(); }
    public int getGradientType() { return get_gradient(); }
    public void setGradient(int value) { set_gradient(value); }
    /**
     * getColor1 and getColorStart read what setColorStart writes. getColor2, getColorEnd and
     * getGradientEnd read what setColorEnd writes.
     */
    public int getColor1() { return get_colorstart(); }
    public int getColorStart() { return get_colorstart(); }
    public void setColorStart(int value) { set_colorstart(value); }
    public int getColor2() { return get_colorend(); }
    public int getColorEnd() { return get_colorend(); }
    public int getGradientEnd() { return get_colorend(); }
    public void setColorEnd(int value) { set_colorend(value); }
    /**
     * One inverted flag under six names: the three is-getters read it, and any of the three
     * setters changes it for all.
     */
    public boolean isInverted() { return get_colorinverted(); }
    public boolean isColorInverted() { return get_colorinverted(); }
    public void setInverted(boolean value) { set_colorinverted(value); }
    public void setColorInverted(boolean value) { set_colorinverted(value); }
    public boolean isTextInverted() { return get_colorinverted(); }
    public void setTextInverted(boolean value) { set_colorinverted(value); }

    // anchor and rotation
    public int getPosition() { return get_anchor(); }
    public int getAnchor() { return get_anchor(); }
    public int getTextAnchor() { return get_anchor(); }
    /**
     * The anchor and its center flag are set together in one call.
     */
    public void setAnchor(int value, boolean center) { set_anchor(value, center); }
    /**
     * Three names for the same ClsRotation from get_rotation.
     */
    public ClsRotation getTransform() { return get_rotation(); }
    public ClsRotation getOrientation() { return get_rotation(); }
    public ClsRotation getRotation() { return get_rotation(); }

    // position and its bounds
    public int getX() { return get_x(); }
    public int getOffsetX() { return get_x(); }
    public int getTranslateX() { return get_x(); }
    public void setX(int value) { set_x(value); }
    public void setTranslateX(int value) { set_x(value); }
    public void moveXNext(boolean bigStep) { increase_x(bigStep); }
    public void moveXForward(boolean bigStep) { increase_x(bigStep); }
    public void increaseOffsetX(boolean bigStep) { increase_x(bigStep); }
    public void moveXBack(boolean bigStep) { decrease_x(bigStep); }
    public void decreaseOffsetX(boolean bigStep) { decrease_x(bigStep); }
    /**
     * The y offset has the same layout: three getters, two setters, three step-up names and two
     * step-down names.
     */
    public int getY() { return get_y(); }
    public int getOffsetY() { return get_y(); }
    public int getTranslateY() { return get_y(); }
    public void setY(int value) { set_y(value); }
    public void setOffsetY(int value) { set_y(value); }
    public void moveYNext(boolean bigStep) { increase_y(bigStep); }
    public void moveYForward(boolean bigStep) { increase_y(bigStep); }
    public void increaseTranslateY(boolean bigStep) { increase_y(bigStep); }
    public void moveYBack(boolean bigStep) { decrease_y(bigStep); }
    public void decreaseTranslateY(boolean bigStep) { decrease_y(bigStep); }
    /**
     * Text position bounds, three names each: left and right set the x minimum and maximum, top
     * and bottom set the y minimum and maximum.
     */
    public void setMinPositionX(int value) { set_xmin(value); }
    public void setOffsetXMin(int value) { set_xmin(value); }
    public void setLeftOffset(int value) { set_xmin(value); }
    public void setMaxPositionX(int value) { set_xmax(value); }
    public void setOffsetXMax(int value) { set_xmax(value); }
    public void setRightOffset(int value) { set_xmax(value); }
    public void setMinPositionY(int value) { set_ymin(value); }
    public void setOffsetYMin(int value) { set_ymin(value); }
    public void setTopOffset(int value) { set_ymin(value); }
    public void setMaxPositionY(int value) { set_ymax(value); }
    public void setOffsetYMax(int value) { set_ymax(value); }
    public void setBottomOffset(int value) { set_ymax(value); }

    // shadow
    public int getShadowType() { return get_shadowtype(); }
    /**
     * getEffect returns the shadow type, the same int as getShadowType.
     */
    public int getEffect() { return get_shadowtype(); }
    public void setShadowType(int value) { set_shadowtype(value); }
    /**
     * Shadow gradient and its two colours follow the text colour pattern, with an extra getter
     * name for each colour.
     */
    public int getShadowGradient() { return get_shadowgradient(); }
    public int getShadowGradientOrientation() { return get_shadowgradient(); }
    public int getShadowGradientType() { return get_shadowgradient(); }
    public void setShadowGradient(int value) { set_shadowgradient(value); }
    public int getShadowColor1() { return get_shadowcolorstart(); }
    public int getShadowColorStart() { return get_shadowcolorstart(); }
    public int getShadowGradientStart() { return get_shadowcolorstart(); }
    public void setShadowColorStart(int value) { set_shadowcolorstart(value); }
    public int getShadowColor2() { return get_shadowcolorend(); }
    public int getShadowColorEnd() { return get_shadowcolorend(); }
    public int getShadowGradientEnd() { return get_shadowcolorend(); }
    public void setShadowColorEnd(int value) { set_shadowcolorend(value); }
    /**
     * One shadow blur value: three getters, two setters, three step-up and three step-down names.
     */
    public int getShadowBlur() { return get_shadowblur(); }
    public int getShadowRadius() { return get_shadowblur(); }
    public int getBlur() { return get_shadowblur(); }
    public void setShadowBlur(int value) { set_shadowblur(value); }
    public void setBlur(int value) { set_shadowblur(value); }
    public void increaseShadowBlur(boolean bigStep) { increase_shadowblur(bigStep); }
    public void nextBlur(boolean bigStep) { increase_shadowblur(bigStep); }
    public void increaseBlur(boolean bigStep) { increase_shadowblur(bigStep); }
    public void decreaseBlur(boolean bigStep) { decrease_shadowblur(bigStep); }
    public void decreaseShadowBlur(boolean bigStep) { decrease_shadowblur(bigStep); }
    public void backBlur(boolean bigStep) { decrease_shadowblur(bigStep); }
    /**
     * Shadow x offset, stored by ClsText as shadowblurx. getMoveX and getShadowMoveX read it too,
     * and setMoveX writes it.
     */
    public int getShadowX() { return get_shadowblurx(); }
    public int getShadowDx() { return get_shadowblurx(); }
    public int getShadowOffsetX() { return get_shadowblurx(); }
    public int getMoveX() { return get_shadowblurx(); }
    public int getShadowBlurX() { return get_shadowblurx(); }
    public int getShadowMoveX() { return get_shadowblurx(); }
    public void setShadowX(int value) { set_shadowblurx(value); }
    public void setMoveX(int value) { set_shadowblurx(value); }
    public void setShadowBlurX(int value) { set_shadowblurx(value); }
    public void increaseShadowX(boolean bigStep) { increase_shadowblurx(bigStep); }
    public void nextMoveX(boolean bigStep) { increase_shadowblurx(bigStep); }
    public void increaseMoveX(boolean bigStep) { increase_shadowblurx(bigStep); }
    public void decreaseMoveX(boolean bigStep) { decrease_shadowblurx(bigStep); }
    public void decreaseShadowX(boolean bigStep) { decrease_shadowblurx(bigStep); }
    public void backMoveX(boolean bigStep) { decrease_shadowblurx(bigStep); }
    /**
     * Same layout for the shadow y offset, plus one extra setter name, setShadowMoveY.
     */
    public int getShadowY() { return get_shadowblury(); }
    public int getShadowDy() { return get_shadowblury(); }
    public int getShadowOffsetY() { return get_shadowblury(); }
    public int getMoveY() { return get_shadowblury(); }
    public int getShadowBlurY() { return get_shadowblury(); }
    public int getShadowMoveY() { return get_shadowblury(); }
    public void setShadowY(int value) { set_shadowblury(value); }
    public void setMoveY(int value) { set_shadowblury(value); }
    public void setShadowBlurY(int value) { set_shadowblury(value); }
    public void setShadowMoveY(int value) { set_shadowblury(value); }
    public void increaseShadowY(boolean bigStep) { increase_shadowblury(bigStep); }
    public void nextMoveY(boolean bigStep) { increase_shadowblury(bigStep); }
    public void increaseMoveY(boolean bigStep) { increase_shadowblury(bigStep); }
    public void decreaseMoveY(boolean bigStep) { decrease_shadowblury(bigStep); }
    public void decreaseShadowY(boolean bigStep) { decrease_shadowblury(bigStep); }
    public void backMoveY(boolean bigStep) { decrease_shadowblury(bigStep); }
    /**
     * Shadow offset limits: setMinX, setMaxX, setMinY and setMaxY set these, not the text position
     * bounds set by setMinPositionX and the others above.
     */
    public void setMinDistanceX(int value) { set_shadowblurxmin(value); }
    public void setMinX(int value) { set_shadowblurxmin(value); }
    public void setMaxDistanceX(int value) { set_shadowblurxmax(value); }
    public void setMaxX(int value) { set_shadowblurxmax(value); }
    public void setMinDistanceY(int value) { set_shadowblurymin(value); }
    public void setMinY(int value) { set_shadowblurymin(value); }
    public void setMaxDistanceY(int value) { set_shadowblurymax(value); }
    public void setMaxY(int value) { set_shadowblurymax(value); }
    /**
     * getRotate, setRotate and the step methods work on the long-shadow angle, not on the text's
     * ClsRotation returned by getRotation.
     */
    public int getShadowRotate() { return get_shadowlong(); }
    public int getShadowAngle() { return get_shadowlong(); }
    public int getLongShadowAngle() { return get_shadowlong(); }
    public int getRotate() { return get_shadowlong(); }
    public void setShadowRotate(int value) { set_shadowlong(value); }
    public void setRotate(int value) { set_shadowlong(value); }
    public void increaseShadowRotate(boolean bigStep) { increase_shadowlong(bigStep); }
    public void nextRotate(boolean bigStep) { increase_shadowlong(bigStep); }
    public void increaseRotate(boolean bigStep) { increase_shadowlong(bigStep); }
    public void decreaseRotate(boolean bigStep) { decrease_shadowlong(bigStep); }
    public void decreaseShadowRotate(boolean bigStep) { decrease_shadowlong(bigStep); }
    public void backRotate(boolean bigStep) { decrease_shadowlong(bigStep); }

    // border (stroke, outline)
    public boolean hasStroke() { return border_enabled(); }
    public boolean hasOutline() { return border_enabled(); }
    public boolean hasBorder() { return border_enabled(); }
    /**
     * Four getter names and two setter names for one border thickness.
     */
    public int getStrokePercent() { return get_border(); }
    public int getOutlineWidth() { return get_border(); }
    public int getBorderThickness() { return get_border(); }
    public int getThickness() { return get_border(); }
    public void setBorderThickness(int value) { set_border(value); }
    public void setThickness(int value) { set_border(value); }
    public void increaseBorderThickness(boolean bigStep) { increase_border(bigStep); }
    public void increaseThickness(boolean bigStep) { increase_border(bigStep); }
    public void decreaseBorderThickness(boolean bigStep) { decrease_border(bigStep); }
    public void decreaseThickness(boolean bigStep) { decrease_border(bigStep); }
    public int getStrokeColor() { return get_bordercolor(); }
    public int getOutlineColor() { return get_bordercolor(); }
    public int getBorderColor() { return get_bordercolor(); }
    /**
     * getColor and setColor work on the border colour, not the text colour read by getColor1 and
     * written by setColorStart.
     */
    public int getColor() { return get_bordercolor(); }
    public int getTextBorderColor() { return get_bordercolor(); }
    public void setBorderColor(int value) { set_bordercolor(value); }
    public void setColor(int value) { set_bordercolor(value); }
}
