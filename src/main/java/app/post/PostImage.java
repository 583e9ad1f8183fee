/*
 * Parses an image descriptor string into a source or URL, a thumbnail URL, width, height, size and
 * a color value. The string is split on "<;;;>", and its prefix picks the layout. The source
 * layout holds source, width, height, size and color in that order; the URL layout holds URL,
 * thumbnail URL, width, height, size and color. Each part's value is the text after the last
 * occurrence of its label resource. Post.getText uses isLoaded to decide whether an image span is
 * cut from the text.
 */
package app.post;

import android.content.Context;
import android.graphics.Color;

import app.core.ErrorLogger;

import com.garmera.creative.R;

public class PostImage {

    private String source;
    private String url;
    private String thumbUrl;
    private int width;
    private int height;
    private int size;
    private int colorPalette;
    private boolean loaded;

    public PostImage(Context context, String imageSource) {

        this.source = "";
        this.url = "";
        this.thumbUrl = "";
        this.width = 0;
        this.height = 0;
        this.size = 0;
        // Color.BLACK remains the color when nothing is parsed.
        this.colorPalette = Color.BLACK;
        this.loaded = false;

        try {
            // Null or empty input keeps every default, and loaded stays false.
            if(imageSource != null && !imageSource.isEmpty()) {
                String[] imageSourceDetails = imageSource.split("<;;;>");

                String imageSourceWidth = context.getResources().getString(R.string.postimage_width);
                String imageSourceHeight = context.getResources().getString(R.string.postimage_height);
                String imageSourceSize = context.getResources().getString(R.string.postimage_size);
                String imageSourceColorPalette = context.getResources().getString(R.string.postimage_colorpalette);

                // The source layout leaves url and thumbUrl empty, so hasUrl and hasThumb return
                // false for it.
                if(imageSource.startsWith(context.getResources().getString(R.string.postimage_source))) {
                    String imageSourceSource = context.getResources().getString(R.string.postimage_source);
                    this.source = imageSourceDetails[0].substring(imageSourceDetails[0].lastIndexOf(imageSourceSource) + imageSourceSource.length());
                    // For example, a width part made of the width label followed by 640 yields
                    // 640. Parts are read by position, so their order must match the layout.
                    this.width = Integer.parseInt(imageSourceDetails[1].substring(imageSourceDetails[1].lastIndexOf(imageSourceWidth) + imageSourceWidth.length()));
                    this.height = Integer.parseInt(imageSourceDetails[2].substring(imageSourceDetails[2].lastIndexOf(imageSourceHeight) + imageSourceHeight.length()));
                    this.size = Integer.parseInt(imageSourceDetails[3].substring(imageSourceDetails[3].lastIndexOf(imageSourceSize) + imageSourceSize.length()));
                    this.colorPalette = Integer.parseInt(imageSourceDetails[4].substring(imageSourceDetails[4].lastIndexOf(imageSourceColorPalette) + imageSourceColorPalette.length()));
                } else if(imageSource.startsWith(context.getResources().getString(R.string.postimage_url))) {
                    String imageSourceUrl = context.getResources().getString(R.string.postimage_url);
                    String imageSourceThumbUrl = context.getResources().getString(R.string.postimage_thumb);
                    this.url = imageSourceDetails[0].substring(imageSourceDetails[0].lastIndexOf(imageSourceUrl) + imageSourceUrl.length());
                    this.thumbUrl = imageSourceDetails[1].substring(imageSourceDetails[1].lastIndexOf(imageSourceThumbUrl) + imageSourceThumbUrl.length());
                    this.width = Integer.parseInt(imageSourceDetails[2].substring(imageSourceDetails[2].lastIndexOf(imageSourceWidth) + imageSourceWidth.length()));
                    this.height = Integer.parseInt(imageSourceDetails[3].substring(imageSourceDetails[3].lastIndexOf(imageSourceHeight) + imageSourceHeight.length()));
                    this.size = Integer.parseInt(imageSourceDetails[4].substring(imageSourceDetails[4].lastIndexOf(imageSourceSize) + imageSourceSize.length()));
                    this.colorPalette = Integer.parseInt(imageSourceDetails[5].substring(imageSourceDetails[5].lastIndexOf(imageSourceColorPalette) + imageSourceColorPalette.length()));
                }

                // Reached whenever the input is non-empty and no parse step threw. That includes
                // input matching neither prefix, which keeps the defaults yet reports loaded.
                this.loaded = true;
            }
        } catch (Exception e) {
            // Too few parts or a non-numeric number throws; loaded then stays false, while fields
            // set before the failure keep their values.
            new ErrorLogger().logError(context, "ClsPostImage", "ClsPostImage", e.getMessage(), 0, false, 3);
        }
    }

    public boolean hasThumb() {
        // Only the URL layout sets thumbUrl, so a source-layout image never has a thumb.
        return this.thumbUrl != null && !this.thumbUrl.isEmpty();
    }

    public boolean hasUrl() {
        return this.url != null && !this.url.isEmpty();
    }

    public int getColorPalette() {
        return this.colorPalette;
    }

    public int getHeight() {
        return this.height;
    }

    public int getSize() {
        return this.size;
    }

    public String getSource() {
        return this.source;
    }

    public String getThumbUrl() {
        return this.thumbUrl;
    }

    public String getUrl() {
        return this.url;
    }

    public int getWidth() {
        return this.width;
    }

    public boolean isLoaded() {
        return this.loaded;
    }

}
