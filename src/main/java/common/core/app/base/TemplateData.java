package common.core.app.base;

import android.content.Context;

import com.garmera.creative.cls.ClsColorPicker;

/**
 * ClsColorPicker under the name the colour picker screen uses: the colours it edits and hands
 * back to the screen that opened it.
 */
public class TemplateData extends ClsColorPicker {

    public TemplateData(Context context) {
        super(context);
    }

    public boolean hasAlpha() { return get_alphaslider(); }
    public boolean allowsGradient() { return get_gradientlayout(); }
    public int getGradientType() { return get_gradient(); }
    public void setGradientType(int value) { set_gradient(value); }
    public int getStartColor() { return get_colorstart(); }
    public void setStartColor(int value) { set_colorstart(value); }
    public int getEndColor() { return get_colorend(); }
    public void setEndColor(int value) { set_colorend(value); }
    public void setChanged(boolean issaved) { set_saved(issaved); }
}
