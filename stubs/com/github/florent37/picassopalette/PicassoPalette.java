/*
 * Stand-in for picassopalette (not served by the registry): a Picasso Callback that, once Picasso
 * has put the bitmap into the image view, builds that bitmap's Palette (androidx.palette, off the
 * main thread) and hands it to the callbacks given with intoCallBack, on the main thread.
 */
package com.github.florent37.picassopalette;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.palette.graphics.Palette;

import com.squareup.picasso.Callback;

import java.util.ArrayList;
import java.util.List;

public class PicassoPalette implements Callback {

    private final ImageView imageView;
    private final List<CallBack> callBacks = new ArrayList<>();

    private PicassoPalette(ImageView imageView) {
        this.imageView = imageView;
    }

    public static PicassoPalette with(String url, ImageView imageView) {
        return new PicassoPalette(imageView);
    }

    /**
     * Chooses the swatch that colour targets would take; the app gives no colour targets, only
     * callbacks, which get the whole Palette.
     */
    public PicassoPalette use(int profile) {
        return this;
    }

    public PicassoPalette intoCallBack(CallBack callBack) {
        callBacks.add(callBack);
        return this;
    }

    @Override
    public void onSuccess() {
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null) {
                Palette.from(bitmap).generate(palette -> {
                    for (CallBack callBack : callBacks) {
                        callBack.onPaletteLoaded(palette);
                    }
                });
            }
        }
    }

    @Override
    public void onError(Exception e) {
    }

    public interface CallBack {
        void onPaletteLoaded(Palette palette);
    }

    public static final class Profile {
        public static final int MUTED = 3;

        private Profile() {
        }
    }
}
