package font;

import android.content.Context;

import com.garmera.creative.cls.font.ClsFontPicker;

/**
 * Joins the name the newer screens use (font.FontHelper) to the picked-font store the older ones
 * keep (cls.font.ClsFontPicker): FontActivity writes the pick there, each caller reads it back.
 */
public class FontHelper extends ClsFontPicker {

    public FontHelper(Context context) {
        super(context);
    }

    public void setResourceId(int resource) { set_resource(resource); }
    public void setPath(String path) { set_path(path); }

    public int getFontId() { return get_resource(); }
    public int getFontIndex() { return get_resource(); }
    public int getFontType() { return get_resource(); }
    public String getFontPath() { return get_path(); }
    public String getFontName() { return get_path(); }
}
