/*
 * Stand-in for the path type of the vector path colouring helper (see ColorLayoutBuilder): one named
 * path of a loaded vector drawable whose fill colour can be set.
 */
package vectorpath;

import android.graphics.drawable.Drawable;

import java.lang.reflect.Method;

public class PathLines {

    public static class PathLine {

        private final Drawable drawable;
        private final Object path;

        PathLine(Drawable drawable, Object path) {
            this.drawable = drawable;
            this.path = path;
        }

        public void setColor(int color) {
            try {
                Method fill = path.getClass().getDeclaredMethod("setFillColor", int.class);
                fill.setAccessible(true);
                fill.invoke(path, color);
                drawable.invalidateSelf();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
