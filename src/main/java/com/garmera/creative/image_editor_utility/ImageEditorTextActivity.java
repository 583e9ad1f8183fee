/*
 * Renders user-styled text onto a copy of ImageEditorActivity's full-size bitmap, and offers it as
 * a preview, an applied edit or a discarded one. onCreateView builds three synced tabs and a
 * shared ClsText filled with defaults. The tab adapter is given this fragment, whose public text
 * and userclick fields are what a render reads. inizialize_text starts a background task that
 * snapshots every ClsText field, draws shadow, edge and fill layers over the image, and hands the
 * result to onPostExecute. The running flag keeps renders one at a time; onPostExecute is the only
 * place that chains a further render.
 */
package com.garmera.creative.image_editor_utility;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsColorPicker;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsText;
import com.garmera.creative.image_editor.ImageEditorActivity;

/**
 * Its public fields are shared with whatever holds this fragment, such as the tabs adapter it is
 * passed to: text holds every style value the render reads, and userclick selects what happens
 * once a render ends.
 */
public class ImageEditorTextActivity extends Fragment {

    /**
     * Opaque black in the #AARRGGBB form that Color.parseColor accepts; every default color of the
     * text, edge and shadow starts from it.
     */
    private static final String TEXTDEFAULTCOLOR = "#FF000000";
    private ImageEditorActivity imageeditoractivity;
    public ClsText text;
    public ClsColorPicker colorpicker;
    int colorclick;
    /**
     * Set to true when a render task is constructed; onPostExecute clears it only after an error
     * or after showing a render that matches the current text. While it is true, execute_click and
     * inizialize_text start nothing.
     */
    private boolean running;
    /**
     * 0 keeps renders as live previews, 1 asks to discard the edit, 2 asks to apply it; read by
     * execute_click and again by onPostExecute.
     */
    public int userclick;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            // The view is inflated unattached because the fragment manager adds the returned view
            // to container itself.
            View view = inflater.inflate(R.layout.image_editor_text_activity, container, false);

            // If this cast or anything below throws, the catch reports it and the fragment gets no
            // view.
            imageeditoractivity = ((ImageEditorActivity)getActivity());

            //tabs
            TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
            // Tab position is passed straight to the pager below, so tab 0, 1 and 2 show adapter
            // pages 0, 1 and 2 in this order.
            tabLayout.addTab(tabLayout.newTab().setText(imageeditoractivity.getResources().getString(R.string.text)));
            tabLayout.addTab(tabLayout.newTab().setText(imageeditoractivity.getResources().getString(R.string.effect)));
            tabLayout.addTab(tabLayout.newTab().setText(imageeditoractivity.getResources().getString(R.string.position)));
            tabLayout.setTabIndicatorFullWidth(false);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            final ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager_editortext);
            // The adapter is given the tab count, three here, and this fragment itself.
            ImageEditorTextTabsAdapter tabsAdapter = new ImageEditorTextTabsAdapter(getFragmentManager(),tabLayout.getTabCount(),imageeditoractivity, this);
            viewPager.setAdapter(tabsAdapter);
            // Two listeners keep pager and tabs in step: swiping the pager selects the matching
            // tab through this listener, and picking a tab moves the pager in onTabSelected.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {

                    try {
                        viewPager.setCurrentItem(tab.getPosition());
                    } catch (Exception e) {
                        new ClsError().add_error(imageeditoractivity, "ImageEditorTextActivity", "onTabSelected", e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                    }

                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }

            });

            /*SHARED OBJECT*/
            text = new ClsText();
            //text
            text.string = "";
            // Gradient type 0 is a flat color. A percent of 50 makes a linear gradient span the
            // whole text box, because the render puts the end point at percent × 2 of the box.
            text.gradient = 0;
            text.gradientpercent = 50;
            text.colorstart = Color.parseColor(TEXTDEFAULTCOLOR);
            text.colorend = Color.parseColor(TEXTDEFAULTCOLOR);
            // Size is a percent of the image width: 20 on a 1000 px wide bitmap gives 200 px text.
            text.size = 20;
            text.fonttitle = "Default";
            // Font 0 together with an empty fontpath keeps the Paint's default typeface; a nonzero
            // font is a font resource id, and it wins over fontpath when both are set.
            text.font = 0;
            text.fontpath = "";
            // 0, 1 and 2 mean left, center and right, but alignment only matters for text of more
            // than one row.
            text.alignment = 1;
            //edge
            text.edge = 0;
            // An edge of 0 draws no outline; a positive edge is, like size, a percent of the image
            // width, used as the stroke width.
            text.edgegradient = 0;
            text.edgegradientpercent = 50;
            text.edgecolorstart = Color.parseColor(TEXTDEFAULTCOLOR);
            text.edgecolorend = Color.parseColor(TEXTDEFAULTCOLOR);
            // edgefilter picks how the fill color is composited onto the glyph layer: 0 keeps it
            // inside the glyphs, 1 paints it around them.
            text.edgefilter = 0;
            //shadow
            text.shadow = 0;
            // Shadow 0 disables it; a positive value becomes the ScriptIntrinsicBlur radius.
            // shadowx and shadowy are the shadow's offset from the text in full-size pixels.
            text.shadowx = 25;
            text.shadowy = 25;
            text.shadowgradient = 0;
            text.shadowgradientpercent = 50;
            text.shadowcolorstart = Color.parseColor(TEXTDEFAULTCOLOR);
            text.shadowcolorend = Color.parseColor(TEXTDEFAULTCOLOR);
            //position
            text.x = 0;
            // x and y shift the text from the centered position, in full-size bitmap pixels;
            // rotate is in degrees.
            text.y = 0;
            text.rotate = 0;
            // Reflection values are passed to Matrix.preScale, so 1 leaves the layer as drawn and
            // a negative value mirrors it.
            text.reflectionhorizontal = 1;
            text.reflectionvertical = 1;

            colorpicker = new ClsColorPicker(imageeditoractivity);
            colorpicker.reset();

            colorclick = 0;
            running = false;
            userclick = 0;

            return view;

        } catch (Exception e) {

            new ClsError().add_error(imageeditoractivity, "ImageEditorTextActivity", "onCreateView", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
            // Returning null leaves the fragment without a view once the error is reported.
            return null;

        }

    }

    @Override
    public void onDestroy() {

        try {

            // The picker is reset before super.onDestroy. If onCreateView failed before creating
            // it, the resulting exception is reported and super.onDestroy still runs.
            colorpicker.reset();

        } catch (Exception e) {

            new ClsError().add_error(imageeditoractivity, "ImageEditorTextActivity", "onDestroy", e.getMessage(), 0, true, imageeditoractivity.activitystatus);

        }

        super.onDestroy();

    }

    /**
     * Acts on userclick only when no render is running. While one runs, the same choice is carried
     * out by onPostExecute when that render ends.
     */
    public void execute_click() {

        try {

            if (!running) {

                switch (userclick) {
                    case 1:
                        //esc
                        imageeditoractivity.imageview.setImageBitmap(imageeditoractivity.bitmapscaled);
                        imageeditoractivity.show_fragmentbottom();
                        break;
                    case 2:
                        //apply
                        inizialize_text();
                        break;
                    default:
                        break;
                }

            }

        } catch (Exception e) {

            new ClsError().add_error(imageeditoractivity, "ImageEditorTextActivity", "execute_click", e.getMessage(), 2, true, imageeditoractivity.activitystatus);

        }

    }

    /**
     * Formats a color int as # followed by eight uppercase hex digits, AARRGGBB, the same form as
     * TEXTDEFAULTCOLOR.
     */
    String get_hexcolor(int color) {

        String hexcolor = "";

        try {

            // toHexString drops leading zeros, so a color with alpha 0 comes back short:
            // 0x00FF0000 gives FF0000, six digits.
            hexcolor = Integer.toHexString(color).toUpperCase();

            // Padding restores eight digits: FF0000 becomes 00FF0000, and 0 becomes 00000000.
            switch (hexcolor.length()) {
                case 1:
                    hexcolor = "0000000" + hexcolor;
                    break;
                case 2:
                    hexcolor = "000000" + hexcolor;
                    break;
                case 3:
                    hexcolor = "00000" + hexcolor;
                    break;
                case 4:
                    hexcolor = "0000" + hexcolor;
                    break;
                case 5:
                    hexcolor = "000" + hexcolor;
                    break;
                case 6:
                    hexcolor = "00" + hexcolor;
                    break;
                case 7:
                    hexcolor = "0" + hexcolor;
                    break;
                case 8:
                    break;
                default:
                    hexcolor = "00000000";
            }

            // Example: 0xFF000000 returns #FF000000.
            hexcolor = "#" + hexcolor;

        } catch (Exception e) {

            new ClsError().add_error(imageeditoractivity, "ImageEditorTextActivity", "get_hexcolor", e.getMessage(), 0, true, imageeditoractivity.activitystatus);

        }

        return hexcolor;

    }

    /**
     * Starts a render unless one is running. A request made while one runs is dropped here, but
     * onPostExecute renders again if the text changed meanwhile.
     */
    void inizialize_text() {

        try {

            if (!running) {

                // The task's constructor runs here, on the caller's thread, so the snapshot and
                // the running flag are set before doInBackground starts.
                new inizialize_text().execute();

            }

        } catch (Exception e) {

            new ClsError().add_error(imageeditoractivity, "ImageEditorTextActivity", "inizialize_text", e.getMessage(), 0, true, imageeditoractivity.activitystatus);

        }

    }

    /**
     * One render pass. The constructor snapshots every ClsText field, doInBackground draws into
     * bitmaptext off the main thread, and onPostExecute publishes the result or chains another
     * pass on the main thread. Each instance executes only once.
     */
    public class inizialize_text extends AsyncTask<Void, Integer, Void> {

        private String textstring;
        /**
         * Copies of the ClsText fields, so edits to text made while drawing cannot change a render
         * halfway through, and can be compared afterwards to detect a stale result.
         */
        private int textgradient, textgradientpercent, textcolorstart, textcolorend, textsize, textfont;
        private String textfontpath;
        private int textalignment, edge, edgegradient, edgegradientpercent, edgecolorstart, edgecolorend, edgefilter, shadow, shadowx, shadowy, shadowgradient, shadowgradientpercent, shadowcolorstart, shadowcolorend, textx, texty, textrotate, textreflectionhorizontal, textreflectionvertical;
        /**
         * The full-size result: a copy of the source image with the text layers drawn over it.
         */
        private Bitmap bitmaptext;
        /**
         * Message of an exception caught in the constructor or in doInBackground; when it is
         * non-null, onPostExecute reports it and shows nothing.
         */
        private String error;

        inizialize_text() {

            try {

                // running is set here rather than in doInBackground, so a second call made right
                // after execute already sees it.
                running = true;
                imageeditoractivity.circularprogressview.setVisibility(View.VISIBLE);

                textstring = text.string;

                //text
                textgradient = text.gradient;
                textgradientpercent = text.gradientpercent;
                textcolorstart = text.colorstart;
                textcolorend = text.colorend;
                textsize = text.size;
                textfont = text.font;
                textfontpath = text.fontpath;
                textalignment = text.alignment;
                //edge
                edge = text.edge;
                edgegradient = text.edgegradient;
                edgegradientpercent = text.edgegradientpercent;
                edgecolorstart = text.edgecolorstart;
                edgecolorend = text.edgecolorend;
                edgefilter = text.edgefilter;
                //shadow
                shadow = text.shadow;
                shadowx = text.shadowx;
                shadowy = text.shadowy;
                shadowgradient = text.shadowgradient;
                shadowgradientpercent = text.shadowgradientpercent;
                shadowcolorstart = text.shadowcolorstart;
                shadowcolorend = text.shadowcolorend;
                //position
                textx = text.x;
                texty = text.y;
                textrotate = text.rotate;
                textreflectionhorizontal = text.reflectionhorizontal;
                textreflectionvertical = text.reflectionvertical;

            } catch (Exception e) {

                error = e.getMessage();

            }

        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {

                // Empty text skips all drawing and takes the plain copy in the else branch.
                if (textstring.length() > 0) {

                    // The source is copied as mutable ARGB_8888 and drawn onto a new bitmap of the
                    // same size; every layer below is composited onto that new bitmap.
                    Bitmap maintextbitmap = imageeditoractivity.bitmap.copy(Bitmap.Config.ARGB_8888, true);
                    bitmaptext = Bitmap.createBitmap(maintextbitmap.getWidth(), maintextbitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas maintextcanvas = new Canvas(bitmaptext);
                    maintextcanvas.drawBitmap(maintextbitmap, 0, 0, null);

                    Paint paintfill = new Paint();
                    Paint paintstroke = new Paint();
                    // Both paints get the same size, typeface and alignment: paintstroke outlines
                    // glyphs for the edge layer, and paintfill fills them.
                    paintstroke.setStyle(Paint.Style.STROKE);

                    // String.split drops trailing empty strings, so a final newline adds no extra
                    // row.
                    String[] rowstring = textstring.split("\n");

                    // A single row is always centered, whatever the alignment setting.
                    if (rowstring.length > 1) {

                        switch (textalignment) {
                            case 0:
                                //left
                                paintfill.setTextAlign(Paint.Align.LEFT);
                                paintstroke.setTextAlign(Paint.Align.LEFT);
                                break;
                            case 1:
                                //center
                                paintfill.setTextAlign(Paint.Align.CENTER);
                                paintstroke.setTextAlign(Paint.Align.CENTER);
                                break;
                            case 2:
                                //right
                                paintfill.setTextAlign(Paint.Align.RIGHT);
                                paintstroke.setTextAlign(Paint.Align.RIGHT);
                                break;
                            default:
                                break;
                        }

                    } else {

                        paintfill.setTextAlign(Paint.Align.CENTER);
                        paintstroke.setTextAlign(Paint.Align.CENTER);

                    }

                    // A font file is loaded only with storage permission, and the empty checks
                    // keep an empty path away from createFromFile.
                    if (!textfontpath.equals("") && !textfontpath.isEmpty() && imageeditoractivity.check_storagepermission()) {

                        Typeface font = Typeface.createFromFile(textfontpath);
                        paintfill.setTypeface(font);
                        paintstroke.setTypeface(font);

                    }

                    // A resource font is applied after the file font, so when both are set the
                    // resource font wins.
                    if (textfont != 0) {

                        Typeface font = ResourcesCompat.getFont(imageeditoractivity, textfont);
                        paintfill.setTypeface(font);
                        paintstroke.setTypeface(font);

                    }

                    int charwidth;
                    // The operands are ints, so the percent is taken in integer math before the
                    // float conversion: size 20 on a 1234 px image gives 24680 / 100 = 246, not
                    // 246.8.
                    float fontsize = textsize * maintextbitmap.getWidth() / 100;
                    // Edge uses the same scale; edge 0 gives a stroke width of 0, but then no
                    // stroke layer is drawn at all.
                    float fontstroke = edge * maintextbitmap.getWidth() / 100;
                    paintfill.setTextSize(fontsize);
                    paintstroke.setTextSize(fontsize);
                    paintfill.setStrokeWidth(fontstroke);
                    paintstroke.setStrokeWidth(fontstroke);

                    // The longest row by character count, not by measured width, sets the box
                    // width.
                    String maxstring = rowstring[0];
                    for (int x = 1; x < rowstring.length; x++) {

                        if (rowstring[x].length() > maxstring.length()) {

                            maxstring = rowstring[x];

                        }

                    }

                    // charwidth is the average advance of that row, and the box adds one character
                    // of margin on each side. Example: a 10-character row measuring 1000 px gives
                    // charwidth 100 and stringwidth 1200.
                    charwidth = (int) (paintfill.measureText(maxstring) / maxstring.length());
                    int stringwidth = (maxstring.length() + 2) * charwidth;
                    Paint.FontMetrics metrics = paintfill.getFontMetrics();
                    // A row's height is the full font extent plus leading, and rows are stacked
                    // with no further gap.
                    int rowheight = (int) (metrics.bottom - metrics.top + metrics.leading);
                    int stringheight = rowheight * rowstring.length;

                    // The fill and edge layers are separate transparent bitmaps of the box size.
                    // Each is colored later and composited onto the image on its own.
                    Bitmap textfillbitmap = Bitmap.createBitmap(stringwidth, stringheight, Bitmap.Config.ARGB_8888);
                    Canvas textfillcanvas = new Canvas(textfillbitmap);
                    Bitmap textstrokebitmap = null;
                    Canvas textstrokecanvas = null;

                    // The edge layer exists only when edge is above 0; later steps test for it
                    // before using it.
                    if (edge > 0) {

                        textstrokebitmap = Bitmap.createBitmap(stringwidth, stringheight, Bitmap.Config.ARGB_8888);
                        textstrokecanvas = new Canvas(textstrokebitmap);

                    }

                    int stringoffset;
                    // This is the x where the paint's alignment anchors each row. With the 1200 px
                    // box above, left draws from 100, center is at 600, and right ends at 1100.
                    if (rowstring.length > 1) {

                        switch (textalignment) {
                            case 0:
                                //left, one character of margin
                                stringoffset = charwidth;
                                break;
                            case 1:
                                //center
                                stringoffset = stringwidth / 2;
                                break;
                            case 2:
                                //right
                                stringoffset = stringwidth - charwidth;
                                break;
                            default:
                                stringoffset = 0;
                                break;
                        }

                    } else {

                        stringoffset = stringwidth / 2;

                    }

                    //baseline of each row at three quarters of its height
                    int originalrowheight = -rowheight;
                    // originalrowheight is the top of the current row, stepping 0, rowheight, 2 ×
                    // rowheight. Integer division applies, so a rowheight of 98 puts the baseline
                    // 98 / 4 × 3 = 72 below the row top.
                    for (String stringrow: rowstring) {

                        originalrowheight += rowheight;
                        textfillcanvas.drawText(stringrow,stringoffset,originalrowheight + (rowheight / 4 * 3),paintfill);

                        // The outline is drawn at the same point as the fill, so the two layers
                        // line up exactly.
                        if (textstrokecanvas != null) {

                            textstrokecanvas.drawText(stringrow,stringoffset,originalrowheight + (rowheight / 4 * 3),paintstroke);

                        }

                    }

                    Paint paint = new Paint();
                    Matrix matrix = new Matrix();
                    // preRotate then preScale means points are scaled first and rotated second,
                    // both about the layer's origin; createBitmap later builds each transformed
                    // layer from this matrix.
                    matrix.preRotate(textrotate);
                    int rotateoffsetx = 0, rotateoffsety = 0;

                    // For a quarter turn the reflection factors swap, so each one still flips
                    // along the same screen axis after the layer turns, and the centering offsets
                    // use the layer's swapped size. Example: a 1000 × 800 image and a 400 × 100
                    // layer give offsets 450, 200 at 90 degrees and 300, 350 otherwise.
                    if (textrotate == 90 || textrotate == -90) {

                        //90 degrees
                        matrix.preScale(textreflectionvertical, textreflectionhorizontal);
                        rotateoffsetx = maintextcanvas.getWidth() / 2 - textfillcanvas.getHeight() / 2;
                        rotateoffsety = maintextcanvas.getHeight() / 2 - textfillcanvas.getWidth() / 2;

                    } else {

                        matrix.preScale(textreflectionhorizontal, textreflectionvertical);
                        rotateoffsetx = maintextcanvas.getWidth() / 2 - textfillcanvas.getWidth() / 2;
                        rotateoffsety = maintextcanvas.getHeight() / 2 - textfillcanvas.getHeight() / 2;

                    }

                    // A percent strictly between 0 and 100 selects the gradient. The linear end
                    // point sits at percent × 2 of the box, so with stringwidth 400, 50 reaches
                    // 400 and 25 reaches 200, and CLAMP holds the end color beyond that.
                    if (textgradientpercent > 0 && textgradientpercent < 100) {

                        switch (textgradient) {
                            case 0:
                                //no gradient
                                paint.setColor(textcolorstart);
                                break;
                            case 1:
                                //linear right
                                paint.setShader(new LinearGradient(0, 0, (float) textgradientpercent * (float) stringwidth / (float) 100 * (float) 2, 0, textcolorstart, textcolorend, Shader.TileMode.CLAMP));
                                break;
                            case 2:
                                //linear lower
                                paint.setShader(new LinearGradient(0, 0, 0, (float) textgradientpercent * (float) stringheight / (float) 100 * (float) 2, textcolorstart, textcolorend, Shader.TileMode.CLAMP));
                                break;
                            case 3:
                                //linear diagonal
                                paint.setShader(new LinearGradient(0, 0, (float) textgradientpercent * (float) stringwidth / (float) 100 * (float) 2, (float) textgradientpercent * (float) stringheight / (float) 100 * (float) 2, textcolorstart, textcolorend, Shader.TileMode.CLAMP));
                                break;
                            case 4:
                                //circular
                                int minradius;
                                // The radius comes from the larger box side: a 400 × 100 box at 50
                                // percent gives radius 200, centered on the box.
                                if (stringwidth >= stringheight) {

                                    minradius =  stringwidth * textgradientpercent / 100;

                                } else {

                                    minradius = stringheight * textgradientpercent / 100;

                                }
                                paint.setShader(new RadialGradient((float) stringwidth / (float) 2, (float) stringheight / (float) 2, minradius, textcolorstart, textcolorend, Shader.TileMode.CLAMP));
                                break;
                        }

                    }

                    // At 0 and 100 the layer gets a solid color: 0 gives the end color and 100 the
                    // start color.
                    if (textgradientpercent == 0) {

                        paint.setColor(textcolorend);

                    }

                    if (textgradientpercent == 100) {

                        paint.setColor(textcolorstart);

                    }

                    // The mode decides where the next rectangle paints. SRC_IN keeps color only
                    // where glyph pixels are, recoloring the text. SRC_OUT, for edgefilter 1,
                    // paints only where the layer is empty and clears the glyphs, leaving the text
                    // as a cut-out. Any value other than 1 gives SRC_IN.
                    switch (edgefilter) {
                        default:
                            //xfermode src in
                            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                            break;
                        case 1:
                            //xfermode src out
                            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
                            break;
                    }

                    // This step colors the fill layer; until now its glyphs carry paintfill's
                    // default black.
                    textfillcanvas.drawRect(0, 0, (float) stringwidth, (float) stringheight, paint);
                    Bitmap bitmaptextfilled;

                    // Shadow layers are drawn before the edge and the fill, so both of those cover
                    // them.
                    if (shadow > 0) {

                        // The layer is shrunk by the activity's scaled factor before blurring and
                        // stretched back afterwards, so the blur spreads in proportion to that
                        // factor: with scaled 2, radius 10 covers about 20 full-size pixels.
                        Bitmap scaledblur = Bitmap.createScaledBitmap(textfillbitmap, (int) (stringwidth / imageeditoractivity.scaled), (int) (stringheight / imageeditoractivity.scaled), true);
                        RenderScript script = RenderScript.create(imageeditoractivity);
                        ScriptIntrinsicBlur intrinsicblur = ScriptIntrinsicBlur.create(script, Element.U8_4(script));
                        // The input is a second scaled copy of the layer. The output allocation is
                        // backed by scaledblur, and copyTo writes the blurred pixels back into it.
                        Allocation allocationinput = Allocation.createFromBitmap(script, Bitmap.createScaledBitmap(textfillbitmap, (int) (stringwidth / imageeditoractivity.scaled), (int) (stringheight / imageeditoractivity.scaled), true));
                        Allocation allocationoutput = Allocation.createFromBitmap(script, scaledblur);
                        // ScriptIntrinsicBlur accepts a radius above 0 and up to 25. A larger
                        // shadow throws, and the render ends with an error.
                        intrinsicblur.setRadius(shadow);
                        intrinsicblur.setInput(allocationinput);
                        intrinsicblur.forEach(allocationoutput);
                        allocationoutput.copyTo(scaledblur);
                        // Stretched back to the box size so the shadow lines up with the unblurred
                        // layers.
                        bitmaptextfilled = Bitmap.createScaledBitmap(scaledblur, stringwidth, stringheight, true);

                        Canvas textfilledcanvas = new Canvas(bitmaptextfilled);
                        paint = new Paint();

                        // The same gradient and solid-color rules as the fill, applied to the
                        // shadow colors.
                        if (shadowgradientpercent > 0 && shadowgradientpercent < 100) {

                            switch (shadowgradient) {
                                case 0:
                                    //no gradient
                                    paint.setColor(shadowcolorstart);
                                    break;
                                case 1:
                                    //linear right
                                    paint.setShader(new LinearGradient(0, 0, (float) shadowgradientpercent * (float) stringwidth / (float) 100 * (float) 2, 0, shadowcolorstart, shadowcolorend, Shader.TileMode.CLAMP));
                                    break;
                                case 2:
                                    //linear lower
                                    paint.setShader(new LinearGradient(0, 0, 0, (float) shadowgradientpercent * (float) stringheight / (float) 100 * (float) 2, shadowcolorstart, shadowcolorend, Shader.TileMode.CLAMP));
                                    break;
                                case 3:
                                    //linear diagonal
                                    paint.setShader(new LinearGradient(0, 0, (float) shadowgradientpercent * (float) stringwidth / (float) 100 * (float) 2, (float) shadowgradientpercent * (float) stringheight / (float) 100 * (float) 2, shadowcolorstart, shadowcolorend, Shader.TileMode.CLAMP));
                                    break;
                                case 4:
                                    //circular
                                    int minradius;
                                    if (stringwidth >= stringheight) {

                                        minradius = stringwidth * shadowgradientpercent / 100;

                                    } else {

                                        minradius = stringheight * shadowgradientpercent / 100;

                                    }
                                    paint.setShader(new RadialGradient((float) stringwidth / (float) 2, (float) stringheight / (float) 2, minradius, shadowcolorstart, shadowcolorend, Shader.TileMode.CLAMP));
                                    break;
                            }

                        }

                        if (shadowgradientpercent == 0) {

                            paint.setColor(shadowcolorend);

                        }

                        if (shadowgradientpercent == 100) {

                            paint.setColor(shadowcolorstart);

                        }

                        // SRC_IN keeps the blurred alpha as the shadow's shape and replaces only
                        // its color. edgefilter does not affect shadows.
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

                        // With an edge, its outline is blurred the same way and drawn first, so
                        // the fill's shadow lies over the outline's shadow; this one paint colors
                        // both.
                        if (edge > 0 && textstrokebitmap != null) {

                            Bitmap scaledblurstroke = Bitmap.createScaledBitmap(textstrokebitmap, (int) (stringwidth / imageeditoractivity.scaled), (int) (stringheight / imageeditoractivity.scaled), true);
                            RenderScript scriptstroke = RenderScript.create(imageeditoractivity);
                            ScriptIntrinsicBlur intrinsicblurstroke = ScriptIntrinsicBlur.create(scriptstroke, Element.U8_4(scriptstroke));
                            Allocation allocationinputstroke = Allocation.createFromBitmap(scriptstroke, Bitmap.createScaledBitmap(textstrokebitmap, (int) (stringwidth / imageeditoractivity.scaled), (int) (stringheight / imageeditoractivity.scaled), true));
                            Allocation allocationoutputstroke = Allocation.createFromBitmap(scriptstroke, scaledblurstroke);
                            intrinsicblurstroke.setRadius(shadow);
                            intrinsicblurstroke.setInput(allocationinputstroke);
                            intrinsicblurstroke.forEach(allocationoutputstroke);
                            allocationoutputstroke.copyTo(scaledblurstroke);
                            Bitmap bitmaptextstrokefilled = Bitmap.createScaledBitmap(scaledblurstroke, stringwidth, stringheight, true);

                            Canvas textstrokefilledcanvas = new Canvas(bitmaptextstrokefilled);
                            textstrokefilledcanvas.drawRect(0, 0, (float) stringwidth, (float) stringheight, paint);
                            Bitmap textstrokerotate = Bitmap.createBitmap(bitmaptextstrokefilled, 0, 0, stringwidth, stringheight, matrix, true);

                            // Shadows sit at the text position plus shadowx and shadowy.
                            maintextcanvas.drawBitmap(textstrokerotate, textx + rotateoffsetx + shadowx, texty + rotateoffsety + shadowy, null);

                        }

                        textfilledcanvas.drawRect(0, 0, (float) stringwidth, (float) stringheight, paint);
                        Bitmap textfillrotate = Bitmap.createBitmap(bitmaptextfilled, 0, 0, stringwidth, stringheight, matrix, true);

                        maintextcanvas.drawBitmap(textfillrotate, textx + rotateoffsetx + shadowx, texty + rotateoffsety + shadowy, null);

                    }

                    // The edge layer is recolored with its own gradient rules and lands above any
                    // shadow and below the fill.
                    if (textstrokebitmap != null) {

                        paint = new Paint();
                        if (edgegradientpercent > 0 && edgegradientpercent < 100) {

                            switch (edgegradient) {
                                case 0:
                                    //no gradient
                                    paint.setColor(edgecolorstart);
                                    break;
                                case 1:
                                    //linear right
                                    paint.setShader(new LinearGradient(0, 0, (float) edgegradientpercent * (float) stringwidth / (float) 100 * (float) 2, 0, edgecolorstart, edgecolorend, Shader.TileMode.CLAMP));
                                    break;
                                case 2:
                                    //linear lower
                                    paint.setShader(new LinearGradient(0, 0, 0, (float) edgegradientpercent * (float) stringheight / (float) 100 * (float) 2, edgecolorstart, edgecolorend, Shader.TileMode.CLAMP));
                                    break;
                                case 3:
                                    //linear diagonal
                                    paint.setShader(new LinearGradient(0, 0, (float) edgegradientpercent * (float) stringwidth / (float) 100 * (float) 2, (float) edgegradientpercent * (float) stringheight / (float) 100 * (float) 2, edgecolorstart, edgecolorend, Shader.TileMode.CLAMP));
                                    break;
                                case 4:
                                    //circular
                                    int minradius;
                                    if (stringwidth >= stringheight) {

                                        minradius =  stringwidth * edgegradientpercent / 100;

                                    } else {

                                        minradius = stringheight * edgegradientpercent / 100;

                                    }
                                    paint.setShader(new RadialGradient((float) stringwidth / (float) 2, (float) stringheight / (float) 2, minradius, edgecolorstart, edgecolorend, Shader.TileMode.CLAMP));
                                    break;
                            }

                        }

                        if (edgegradientpercent == 0) {

                            paint.setColor(edgecolorend);

                        }

                        if (edgegradientpercent == 100) {

                            paint.setColor(edgecolorstart);

                        }

                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                        textstrokecanvas.drawRect(0, 0, (float) stringwidth, (float) stringheight, paint);
                        // createBitmap applies the matrix; for angles that are not multiples of
                        // 90, the rotated layer comes out as its larger bounding box.
                        Bitmap textstrokerotate = Bitmap.createBitmap(textstrokebitmap, 0, 0, stringwidth, stringheight, matrix, true);

                        maintextcanvas.drawBitmap(textstrokerotate, textx + rotateoffsetx, texty + rotateoffsety, null);

                    }

                    // The fill goes last, on top of everything else, at the same position as the
                    // edge so the two align.
                    Bitmap textfillrotate = Bitmap.createBitmap(textfillbitmap, 0, 0, stringwidth, stringheight, matrix, true);

                    maintextcanvas.drawBitmap(textfillrotate, rotateoffsetx + textx, rotateoffsety + texty, null);

                } else {

                    // With no text, the result is the full-size image unchanged, which apply keeps.
                    bitmaptext = imageeditoractivity.bitmap.copy(Bitmap.Config.ARGB_8888, true);

                }

            } catch (Exception e) {

                // A failure anywhere while drawing is kept for onPostExecute, which reports it on
                // the main thread.
                error = e.getMessage();

            }

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {

            super.onPostExecute(result);

            try {

                // The progress view is hidden for every outcome, including an error.
                imageeditoractivity.circularprogressview.setVisibility(View.GONE);

                if (error != null) {

                    new ClsError().add_error(imageeditoractivity, "=ImageEditorTextActivity", "inizialize_text", error, 0, true, imageeditoractivity.activitystatus);
                    // Clearing running after an error lets the next edit or click start a fresh
                    // render.
                    running = false;

                } else {

                    // The task works on a snapshot, so edits made while it ran are missing from
                    // bitmaptext.
                    boolean current = textstring.equals(text.string) && textgradient == text.gradient && textgradientpercent == text.gradientpercent && textcolorstart == text.colorstart && textcolorend == text.colorend && textsize == text.size && textfont == text.font && textfontpath.equals(text.fontpath) && textalignment == text.alignment && edge == text.edge && edgegradient == text.edgegradient && edgegradientpercent == text.edgegradientpercent && edgecolorstart == text.edgecolorstart && edgecolorend == text.edgecolorend && edgefilter == text.edgefilter && shadow == text.shadow && shadowx == text.shadowx && shadowy == text.shadowy && shadowgradient == text.shadowgradient && shadowgradientpercent == text.shadowgradientpercent && shadowcolorstart == text.shadowcolorstart && shadowcolorend == text.shadowcolorend && textx == text.x && texty == text.y && textrotate == text.rotate && textreflectionhorizontal == text.reflectionhorizontal && textreflectionvertical == text.reflectionvertical;

                    // userclick 0 means a live preview. A click set while the task ran is handled
                    // here after the render, because execute_click does nothing while running is
                    // true; apply waits for a render of the current text.
                    if (userclick == 0 || (userclick == 2 && !current)) {

                        // The preview shows the full-size result, not a scaled copy. A stale
                        // result is still shown, so the view keeps up with the edits.
                        imageeditoractivity.imageview.setImageBitmap(bitmaptext);

                        // If any field now differs, it renders again from the new values. running
                        // stays true until a render matches the current text, so a burst of edits
                        // queues at most one further pass.
                        if (current) {

                            // Apart from the error path, this is the only place running is
                            // cleared.
                            running = false;

                        } else {

                            // A new task instance is created because an AsyncTask can be executed
                            // only once.
                            new inizialize_text().execute();

                        }

                    } else {

                        // Reached for discard at any time, and for apply only once the result
                        // matches the current text; any other userclick value does nothing here.
                        switch (userclick) {
                            case 1:
                                //esc
                                imageeditoractivity.imageview.setImageBitmap(imageeditoractivity.bitmapscaled);
                                imageeditoractivity.show_fragmentbottom();
                                break;
                            case 2:
                                //apply
                                imageeditoractivity.bitmapundo = imageeditoractivity.bitmap.copy(Bitmap.Config.ARGB_8888, true);
                                // bitmap takes a copy of the result, and bitmapscaled is rebuilt
                                // from it using the scaled factor: 2000 × 1000 with scaled 2 gives
                                // 1000 × 500.
                                imageeditoractivity.bitmap = bitmaptext.copy(Bitmap.Config.ARGB_8888, true);
                                imageeditoractivity.bitmapscaled = Bitmap.createScaledBitmap(imageeditoractivity.bitmap, (int) (imageeditoractivity.bitmap.getWidth() / imageeditoractivity.scaled), (int) (imageeditoractivity.bitmap.getHeight() / imageeditoractivity.scaled), true);
                                imageeditoractivity.imageview.setImageBitmap(imageeditoractivity.bitmapscaled);
                                imageeditoractivity.show_fragmentbottom();
                                break;
                            default:
                                break;
                        }

                    }

                }

            } catch (Exception e) {

                new ClsError().add_error(imageeditoractivity, "=ImageEditorTextActivity", "inizialize_text", e.getMessage(), 0, true, imageeditoractivity.activitystatus);

            }

        }

    }

}
