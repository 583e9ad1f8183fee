package com.garmera.creative.cls.post;

import android.app.Activity;
import android.view.View;

import com.garmera.creative.cls.ClsError;

public class ClsPostImageResize {

    /*adatta le dimensioni dell'immagine alla larghezza della view e le scala in percentuale*/

    //dimensioni ridimensionate
    private int resizewidth;
    private int resizeheight;

    /**
     * Shrinks the image to the view's inner width only when it is wider, then scales both sides by
     * percent. With a null view the original size is returned, not even scaled by percent.
     */
    public ClsPostImageResize(Activity activity, int imagewidth, int imageheight, int percent, View view) {

        resizewidth = imagewidth;
        resizeheight = imageheight;

        if (view != null) {

            try {

                //larghezza utile della view (senza padding)
                int viewwidth = view.getWidth() - (view.getPaddingLeft() + view.getPaddingRight());
                //proporzione in percentuale della larghezza della view rispetto a quella dell'immagine
                double viewratio = 100 * viewwidth / (double)imagewidth;

                // Before layout the view width is 0 and the ratio is meaningless, so the original
                // size is kept.
                if (viewwidth <= 0) {

                    //la view non ha ancora una larghezza

                } else {

                    if (imagewidth <= viewwidth) {

                        //l'immagine entra dentro la larghezza della view

                    } else {

                        //l'immagine non entra dentro la larghezza della view (bisogna ridimensionarla)
                        resizewidth = viewwidth;
                        // Example: a 2000x1000 image in a view 500 wide gives a ratio of 25 and a
                        // height of 250. The aspect ratio is kept, truncated to int.
                        resizeheight = (int) (imageheight * viewratio / 100);

                    }

                }

                // Integer division truncates. With percent 50, 250x125 becomes 125x62. This
                // scaling also applies when the view has no width yet.
                resizewidth = resizewidth * percent / 100;
                resizeheight = resizeheight * percent / 100;

            } catch (Exception e) {

                new ClsError().add_error(activity, "ClsPostImageResize", "ClsPostImageResize", e.getMessage(), 0,false,3);

            }

        }

    }

    public int get_resizeheight() {

        return resizeheight;

    }

    public int get_resizewidth() {

        return resizewidth;

    }

}
