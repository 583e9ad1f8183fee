/*
 * Wraps ClsFont so that one font record answers to many method names. Every getter and setter
 * below reads or writes one of three inherited values: the title, the resource id or the file
 * path. clone builds a separate FontItem holding those three values, so setters called on the copy
 * leave the source unchanged.
 */
package font;

import android.content.Context;

import com.garmera.creative.cls.font.ClsFont;

/**
 * Joins the name the newer screens use (font.FontItem) to the font the older ones keep
 * (cls.font.ClsFont): the same title, resource id and file path, read under each caller's names.
 */
public class FontItem extends ClsFont {

    @Override
    public FontItem clone(Context context) {
        // The return type is FontItem rather than ClsFont, so callers keep the alias methods
        // without a cast.
        FontItem font = new FontItem();
        font.set_title(get_title());
        font.set_resource(get_resource());
        font.set_path(get_path());
        return font;
    }

    public String getName() { return get_title(); }
    public void setName(String name) { set_title(name); }

    public int getResourceId() { return get_resource(); }
    public void setResourceId(int resource) { set_resource(resource); }
    public int getFontId() { return get_resource(); }
    public void setFontId(int resource) { set_resource(resource); }
    public int getFontIndex() { return get_resource(); }
    public void setFontIndex(int resource) { set_resource(resource); }
    public int getFontType() { return get_resource(); }
    public void setFontType(int resource) { set_resource(resource); }

    public String getPath() { return get_path(); }
    public void setPath(String path) { set_path(path); }
    public String getFilePath() { return get_path(); }
    public String getFontPath() { return get_path(); }
    public void setFontPath(String path) { set_path(path); }
    public String getFontName() { return get_path(); }
    public void setFontName(String path) { set_path(path); }

    /**
     * Both methods answer from has_path, so whether a font counts as file-backed depends on its
     * path, not on its resource id.
     */
    public boolean isFromFile() { return has_path(); }
    public boolean isFile() { return has_path(); }
    public boolean isDefault() { return is_defaultresource(); }
    public boolean isSystemDefault() { return is_defaultresource(); }
}
