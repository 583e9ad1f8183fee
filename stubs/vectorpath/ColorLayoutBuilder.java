/*
 * Stand-in for the vector path colouring helper that AddPostBottomFragment names (a library the
 * registry does not serve). It loads a vector drawable into an image view and hands out its named
 * paths so their colour can be changed.
 */
package vectorpath;

import android.content.Context;
import android.widget.ImageView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import java.lang.reflect.Method;

public class ColorLayoutBuilder {

    private final VectorDrawableCompat drawable;

    public ColorLayoutBuilder(Context context, int drawableRes, ImageView imageView) {
        drawable = VectorDrawableCompat.create(context.getResources(), drawableRes, context.getTheme());
        imageView.setImageDrawable(drawable);
    }

    /**
     * The path named android:name="name" in the vector, or null when the vector has none.
     */
    public PathLines.PathLine findPath(String name) {
        try {
            Method target = VectorDrawableCompat.class.getDeclaredMethod("getTargetByName", String.class);
            target.setAccessible(true);
            Object path = target.invoke(drawable, name);
            return path == null ? null : new PathLines.PathLine(drawable, path);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
