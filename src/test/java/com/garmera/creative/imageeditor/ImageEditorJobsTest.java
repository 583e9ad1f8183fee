/*
 * Drives ImageEditorActivity under Robolectric with native graphics and checks activity.bitmap
 * after each editing tab's done button. Each test first calls pickPicture, which writes a 60x40
 * PNG to the cache directory and returns its file URI as the result of the activity's GET_CONTENT
 * request. Tabs are opened through the activity's show*Fragment methods and then found in the
 * fragment manager by type. Asynchronous work is awaited with waitFor, which idles the main looper
 * between short sleeps. TestServer runs for each test, started in start and stopped in stop.
 */
package com.garmera.creative.imageeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.colorpicker.ColorPickerBottomSheet;
import app.imageeditor.CropFragment;
import app.imageeditor.GrungeEditorFragment;
import app.imageeditor.GrungeTextureTabFragment;
import app.imageeditor.ImageEditorEditFragment;
import app.imageeditor.ImageEditorFiltersFragment;
import app.imageeditor.ImageEditorTextFragment2;
import app.imageeditor.RotateFragment;
import app.imageeditor.TextColorTabFragment;

import com.garmera.creative.R;
import com.garmera.creative.image_editor.ImageEditorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import server.TestServer;

/** The image editor's jobs, each on a picture picked through the editor's own picker. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditorJobsTest {

    private ImageEditorActivity activity;

    @Before
    public void start() throws Exception {
        TestServer.start();
        // activities get a display of their own (the editor sizes its preview from it)
        System.setProperty("robolectric.createActivityContexts", "true");
        // The activity is built after the property is set, so it is created with it; setup() takes
        // it through creation to a resumed, visible state.
        ActivityController<ImageEditorActivity> controller = Robolectric.buildActivity(ImageEditorActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stop() {
        TestServer.stop();
        // the property would stay set for the classes run after this one in the same JVM
        System.clearProperty("robolectric.createActivityContexts");
    }

    /**
     * Polls at most 400 times, idling the main looper and then sleeping 10 ms, for about 4 s in
     * all. When time runs out it returns without failing and leaves the caller's asserts to catch
     * it. It idles once more at the end so that tasks posted by the last step also run.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Packs every pixel, row by row with a stride equal to the width, into an int array for
     * Arrays.equals comparisons.
     */
    private static int[] pixels(Bitmap bitmap) {
        int[] p = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(p, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return p;
    }

    /** Picks a 60x40 gradient picture through the editor's add button and image picker. */
    private void pickPicture() throws Exception {
        // Pixel (x,y) is rgb(30+3x, 50+4y, 220-2x). At x 59, y 39 this gives rgb(207, 206, 102),
        // so every channel stays within 0..255.
        Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 40; y++)
            for (int x = 0; x < 60; x++)
                picture.setPixel(x, y, Color.rgb(30 + x * 3, 50 + y * 4, 220 - x * 2));
        // PNG is lossless, which opensAnImage relies on when it compares a single pixel for exact
        // equality.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
        shadowOf(activity).clickMenuItem(com.garmera.creative.R.id.action_add);
        // getNextStartedActivityForResult takes the request the add click recorded. receiveResult
        // then hands the file URI back as that request's RESULT_OK result, as a picker would.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(Intent.ACTION_GET_CONTENT.equals(request.getAction()));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The picture counts as open once activity.bitmap is non-null.
        waitFor(() -> activity.bitmap != null);
    }

    /** The filters tab: a pack's row previews the pack, done applies it to the picture. */
    private void applyFilterPack(int position) throws Exception {
        // The tab's view is awaited before any lookup because fragment transactions run only when
        // the looper is idled.
        activity.showFiltersFragment(null);
        waitFor(() -> filtersTab() != null && filtersTab().getView() != null);
        ImageEditorFiltersFragment tab = filtersTab();
        RecyclerView filters = tab.getView().findViewById(R.id.recyclerview_filters);
        // A RecyclerView binds rows only during layout. It is scrolled and then measured and laid
        // out at 400x200, so findViewHolderForAdapterPosition has a holder for the row rather than
        // null.
        filters.scrollToPosition(position);
        filters.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        filters.layout(0, 0, 400, 200);
        filters.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.layout_filter).performClick();
        // The done button becoming visible is taken as the sign that the pack's preview is ready.
        waitFor(() -> tab.getView().findViewById(R.id.image_done).getVisibility() == View.VISIBLE);
        // The pixels are taken just before done, so the wait below ends only once done has written
        // a different picture into activity.bitmap.
        int[] before = pixels(activity.bitmap);
        tab.getView().findViewById(R.id.image_done).performClick();
        waitFor(() -> !Arrays.equals(before, pixels(activity.bitmap)));
    }

    /**
     * Returns the first ImageEditorFiltersFragment in the fragment manager, or null while none has
     * been added, which waitFor keeps polling on.
     */
    private ImageEditorFiltersFragment filtersTab() {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof ImageEditorFiltersFragment) return (ImageEditorFiltersFragment) fragment;
        return null;
    }

    @Test
    public void filterPackChangesThePicture() throws Exception {
        pickPicture();
        // The picked pixels serve both to show that the pack changed the picture and to check the
        // undo copy.
        int[] picked = pixels(activity.bitmap);

        applyFilterPack(2);

        assertFalse(Arrays.equals(picked, pixels(activity.bitmap)));
        // The asserts expect the pre-filter picture to be kept as undoBitmap, pixel for pixel
        // equal to the one picked.
        assertNotNull(activity.undoBitmap);
        assertTrue(Arrays.equals(picked, pixels(activity.undoBitmap)));
    }

    @Test
    public void opensAnImage() throws Exception {
        pickPicture();

        assertEquals(60, activity.bitmap.getWidth());
        assertEquals(40, activity.bitmap.getHeight());
        // By the formula in pickPicture, pixel (10,20) is rgb(60, 130, 200). An exact match shows
        // the picture was loaded at full size and unaltered.
        assertEquals(Color.rgb(30 + 10 * 3, 50 + 20 * 4, 220 - 10 * 2), activity.bitmap.getPixel(10, 20));
        assertNotNull(activity.scaledBitmap);
    }

    /**
     * The general form of filtersTab: returns the first fragment that is an instance of type, or
     * null.
     */
    private Fragment tab(Class<?> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(fragment)) return fragment;
        return null;
    }

    /** The rotate tab: a right turn and done turn the 60x40 picture into a 40x60 one. */
    @Test
    public void rotateTurnsThePicture() throws Exception {
        pickPicture();
        // This is the bottom-left pixel of the 60x40 picture. A clockwise quarter turn maps (x,y)
        // to (39-y, x), so (0,39) becomes the top-left (0,0) of the 40x60 result.
        int corner = activity.bitmap.getPixel(0, 39);

        activity.showRotateFragment(null);
        waitFor(() -> tab(RotateFragment.class) != null && tab(RotateFragment.class).getView() != null);
        View rotate = tab(RotateFragment.class).getView();
        rotate.findViewById(R.id.button_rotate_right).performClick();
        waitFor(() -> rotate.findViewById(R.id.image_done).getVisibility() == View.VISIBLE);
        rotate.findViewById(R.id.image_done).performClick();
        // A width of 40 means the turned picture has replaced the original.
        waitFor(() -> activity.bitmap.getWidth() == 40);

        assertEquals(40, activity.bitmap.getWidth());
        assertEquals(60, activity.bitmap.getHeight());
        assertEquals(corner, activity.bitmap.getPixel(0, 0));
    }

    /** The crop tab: the square crop and done cut the 60x40 picture to a square. */
    @Test
    public void squareCropCutsThePicture() throws Exception {
        pickPicture();

        activity.showCropFragment(null);
        waitFor(() -> tab(CropFragment.class) != null && tab(CropFragment.class).getView() != null);
        View crop = tab(CropFragment.class).getView();
        // The square option is clicked before the crop view has a size. Measuring and laying it
        // out at 300x200 and idling the looper gives it a frame before done reads the crop.
        crop.findViewById(R.id.imagebuttoncropsquare_imageeditor).performClick();
        activity.cropImageView.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        activity.cropImageView.layout(0, 0, 300, 200);
        shadowOf(Looper.getMainLooper()).idle();
        crop.findViewById(R.id.image_done).performClick();
        // Any width other than 60 means the crop has been applied.
        waitFor(() -> activity.bitmap.getWidth() != 60);

        // A square cut from a 60x40 picture can be no taller than 40, so its side is at most 40
        // and width equals height.
        assertEquals(activity.bitmap.getWidth(), activity.bitmap.getHeight());
        assertTrue(activity.bitmap.getWidth() <= 40);
    }

    /** The grunge tab: a texture's row previews it over the picture, done keeps it. */
    @Test
    public void grungeTextureChangesThePicture() throws Exception {
        pickPicture();
        int[] picked = pixels(activity.bitmap);

        activity.showGrungeFragment(null);
        waitFor(() -> tab(GrungeEditorFragment.class) != null && tab(GrungeEditorFragment.class).getView() != null);
        View grunge = tab(GrungeEditorFragment.class).getView();
        // The grunge text switches to the texture tab. Its list is laid out like the filters list
        // so that row 0 has a view holder to click.
        grunge.findViewById(R.id.text_grunge_grunge).performClick();
        waitFor(() -> tab(GrungeTextureTabFragment.class) != null && tab(GrungeTextureTabFragment.class).getView() != null);
        RecyclerView textures = tab(GrungeTextureTabFragment.class).getView().findViewById(R.id.recyclerview_imageeditorgrungetabgrunge);
        textures.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        textures.layout(0, 0, 400, 200);
        textures.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_filter).performClick();
        waitFor(() -> grunge.findViewById(R.id.image_done).getVisibility() == View.VISIBLE);
        grunge.findViewById(R.id.image_done).performClick();
        waitFor(() -> !Arrays.equals(picked, pixels(activity.bitmap)));

        assertFalse(Arrays.equals(picked, pixels(activity.bitmap)));
        // The texture changes pixels but not size, so the width is still 60.
        assertEquals(60, activity.bitmap.getWidth());
    }

    /** The adjustments tab: contrast dragged to 5 and done change the picture. */
    @Test
    public void contrastAdjustmentChangesThePicture() throws Exception {
        pickPicture();
        int[] picked = pixels(activity.bitmap);

        activity.showEditFragment(null);
        waitFor(() -> tab(ImageEditorEditFragment.class) != null && tab(ImageEditorEditFragment.class).getView() != null);
        View edit = tab(ImageEditorEditFragment.class).getView();
        com.google.android.material.slider.Slider slider = edit.findViewById(R.id.slider_effect);
        // The slider is laid out at 400x48 so that touch x positions map onto its track.
        slider.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY));
        slider.layout(0, 0, 400, 48);
        // x is one pixel inside the right end of the track (width minus side padding). A press and
        // release there, at y 24 (the middle of the 48 px height), sets the value near the top of
        // its range.
        float x = slider.getWidth() - slider.getTrackSidePadding() - 1;
        slider.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, 24, 0));
        slider.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, x, 24, 0));
        waitFor(() -> edit.findViewById(R.id.image_done).getVisibility() == View.VISIBLE);
        edit.findViewById(R.id.image_done).performClick();
        waitFor(() -> !Arrays.equals(picked, pixels(activity.bitmap)));

        // The value is read back to confirm that the touches moved the slider off zero.
        assertTrue(slider.getValue() > 0);
        assertFalse(Arrays.equals(picked, pixels(activity.bitmap)));
    }

    /** The text tab, with the text written in its dialog. */
    private ImageEditorTextFragment2 writeText(String written) throws Exception {
        activity.showTextFragment(null);
        waitFor(() -> tab(ImageEditorTextFragment2.class) != null && tab(ImageEditorTextFragment2.class).getView() != null);
        ImageEditorTextFragment2 text = (ImageEditorTextFragment2) tab(ImageEditorTextFragment2.class);
        // The tab may open the write-text dialog by itself. It is opened by hand only when no
        // dialog is showing, so a second dialog is not opened over the first.
        if (org.robolectric.shadows.ShadowDialog.getLatestDialog() == null || !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing())
            text.showWriteTextDialog();
        // The text goes into the latest dialog and is confirmed with its button. The fragment is
        // returned so that callers can reach its textItem and its panel.
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.edittext_writetext)).setText(written);
        dialog.findViewById(R.id.materialbutton_writetext).performClick();
        return text;
    }

    /** The text tab: text written in its dialog is drawn on the picture, done keeps it. */
    @Test
    public void textIsDrawnOnThePicture() throws Exception {
        pickPicture();
        int[] picked = pixels(activity.bitmap);

        ImageEditorTextFragment2 text = writeText("HELLO");
        View panel = text.getView();
        waitFor(() -> panel.findViewById(R.id.image_done).getVisibility() == View.VISIBLE);
        panel.findViewById(R.id.image_done).performClick();
        waitFor(() -> !Arrays.equals(picked, pixels(activity.bitmap)));

        assertFalse(Arrays.equals(picked, pixels(activity.bitmap)));
    }

    /** Text of six lines with a border: each line is drawn whole, the last is not cut off. */
    @Test
    public void everyLineOfABorderedTextIsDrawn() throws Exception {
        pickPicture();
        ImageEditorTextFragment2 text = writeText("H");
        // drawText is reached through reflection: it is found by name among the declared methods
        // (the last match is kept) and made accessible.
        java.lang.reflect.Method draw = null;
        for (java.lang.reflect.Method m : ImageEditorTextFragment2.class.getDeclaredMethods())
            if (m.getName().equals("drawText")) draw = m;
        draw.setAccessible(true);
        // a 1000 px canvas, text size 10 % (100 px), border 50 % (a 50 px stroke)
        Bitmap one = (Bitmap) draw.invoke(text, 1000, 1000, "H", text.textItem.getFont(), 10, 0, 0, Color.BLACK, Color.BLACK, false, 50, false, new android.graphics.Matrix());
        // These are the same arguments as the one-line call but with six lines of H. If each line
        // is drawn whole and none is cut off at the canvas edge, the painted count is exactly six
        // times the single line's.
        Bitmap six = (Bitmap) draw.invoke(text, 1000, 1000, "H\nH\nH\nH\nH\nH", text.textItem.getFont(), 10, 0, 0, Color.BLACK, Color.BLACK, false, 50, false, new android.graphics.Matrix());

        assertEquals(6 * painted(one), painted(six));
    }

    /**
     * Counts the pixels with non-zero alpha.
     */
    private static int painted(Bitmap bitmap) {
        int n = 0;
        for (int p : pixels(bitmap)) if (Color.alpha(p) != 0) n++;
        return n;
    }

    /** A finger put down on the colour bar where `progress` lies and lifted there. */
    private static void drag(SeekBar bar, int progress) {
        // Sizes the bar so that each progress step spans 4 px: width = left padding + max*4 +
        // right padding. The touch x is then left padding + progress*4; for example, progress 120
        // lands 480 px past the left padding. Both touches are at y 24, the middle of the 48 px
        // height.
        int width = bar.getPaddingLeft() + bar.getMax() * 4 + bar.getPaddingRight();
        bar.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(48, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, width, 48);
        float x = bar.getPaddingLeft() + progress * 4;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 24, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 24, 0));
    }

    /**
     * The text's colour tab: the picker's hue, saturation and lightness bars, each dragged, give
     * the text their colour. The text starts black (lightness 0), so only a lightness bar that
     * moves lightness, not hue, brings out the green.
     */
    @Test
    public void textColourBarsColourTheText() throws Exception {
        pickPicture();
        ImageEditorTextFragment2 text = writeText("HELLO");
        text.getView().findViewById(R.id.text_color).performClick();
        waitFor(() -> tab(TextColorTabFragment.class) != null && tab(TextColorTabFragment.class).getView() != null);
        View colour = tab(TextColorTabFragment.class).getView();
        // The start-colour row opens the ColorPickerBottomSheet, which is awaited until its dialog
        // exists.
        colour.findViewById(R.id.relativelayout_colorstart).performClick();
        waitFor(() -> tab(ColorPickerBottomSheet.class) != null && ((ColorPickerBottomSheet) tab(ColorPickerBottomSheet.class)).getDialog() != null);
        android.app.Dialog sheet = ((ColorPickerBottomSheet) tab(ColorPickerBottomSheet.class)).getDialog();
        android.widget.EditText picked = sheet.findViewById(R.id.edittextcolor_colorpicker);

        // Hue 120, saturation 100 and lightness 50 are pure green in HSL, so the hex field must
        // match the activity's getHexColor for Color.GREEN.
        drag(sheet.findViewById(R.id.colorpickerseekbar_hue), 120);
        drag(sheet.findViewById(R.id.colorpickerseekbar_saturation), 100);
        drag(sheet.findViewById(R.id.colorpickerseekbar_lightness), 50);
        assertEquals(activity.colorPicker.getHexColor(Color.GREEN), picked.getText().toString());
        // Halving lightness to 25 gives HSL(120, 100, 25). Its chroma is 0.5, so green is 0.5*255
        // = 127.5, rounded to rgb(0, 128, 0), the value save is expected to give the text's start
        // colour.
        drag(sheet.findViewById(R.id.colorpickerseekbar_lightness), 25);
        sheet.findViewById(R.id.imageview_save).performClick();
        // The text starts black, so any other start colour shows that the save has reached the
        // text item.
        waitFor(() -> text.textItem.getColorStart() != Color.BLACK);

        assertEquals(Color.rgb(0, 128, 0), text.textItem.getColorStart());
        assertEquals(activity.colorPicker.getHexColor(Color.rgb(0, 128, 0)), ((android.widget.TextView) colour.findViewById(R.id.textview_colorstart)).getText().toString());
    }

    /**
     * A gradient's end stop edited, the gradient switched off and on again: the bars then colour
     * the start stop they show, and the end stays as it was.
     */
    @Test
    public void afterAGradientIsSwitchedOffAndOnTheBarsColourTheStart() throws Exception {
        pickPicture();
        ImageEditorTextFragment2 text = writeText("HELLO");
        // The end colour before any editing, for the final comparison.
        int end = text.textItem.getColorEnd();
        text.getView().findViewById(R.id.text_color).performClick();
        waitFor(() -> tab(TextColorTabFragment.class) != null && tab(TextColorTabFragment.class).getView() != null);
        tab(TextColorTabFragment.class).getView().findViewById(R.id.relativelayout_colorstart).performClick();
        waitFor(() -> tab(ColorPickerBottomSheet.class) != null && ((ColorPickerBottomSheet) tab(ColorPickerBottomSheet.class)).getDialog() != null);
        android.app.Dialog sheet = ((ColorPickerBottomSheet) tab(ColorPickerBottomSheet.class)).getDialog();

        // button_vertical is clicked once, then the end stop is selected, then button_vertical is
        // clicked twice more. The bars dragged afterwards are expected to act on the start stop.
        sheet.findViewById(R.id.button_vertical).performClick();
        sheet.findViewById(R.id.cardviewgradientend_colorpicker).performClick();
        sheet.findViewById(R.id.button_vertical).performClick();
        sheet.findViewById(R.id.button_vertical).performClick();
        drag(sheet.findViewById(R.id.colorpickerseekbar_hue), 120);
        drag(sheet.findViewById(R.id.colorpickerseekbar_saturation), 100);
        drag(sheet.findViewById(R.id.colorpickerseekbar_lightness), 50);
        sheet.findViewById(R.id.imageview_save).performClick();
        // A non-zero gradient on the text item is the sign that the save went through with the
        // gradient on.
        waitFor(() -> text.textItem.getGradient() != 0);

        assertEquals(Color.GREEN, text.textItem.getColorStart());
        assertEquals(end, text.textItem.getColorEnd());
    }

    /** Save writes the edited picture (a JPEG, so each channel within a few levels) to the gallery. */
    @Test
    public void savesTheEditedPicture() throws Exception {
        pickPicture();
        // Pack 0 is applied first so that the saved picture is an edited one. The pixel at (30,20)
        // is remembered from the edited bitmap.
        applyFilterPack(0);
        int edited = activity.bitmap.getPixel(30, 20);

        shadowOf(activity).clickMenuItem(R.id.action_save);
        // a free user is offered the rewarded video first; the save follows it
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.buttonwatch_rewardedvideo).performClick();
        // The gallery row may appear later than the click, so the wait polls until a decodable
        // image can be read.
        waitFor(() -> savedPicture() != null);

        Bitmap saved = savedPicture();
        assertEquals(60, saved.getWidth());
        assertEquals(40, saved.getHeight());
        int pixel = saved.getPixel(30, 20);
        // Each channel may differ by up to 7 levels to allow for JPEG loss.
        assertTrue(Math.abs(Color.red(pixel) - Color.red(edited)) < 8);
        assertTrue(Math.abs(Color.green(pixel) - Color.green(edited)) < 8);
        assertTrue(Math.abs(Color.blue(pixel) - Color.blue(edited)) < 8);
    }

    /** The picture the gallery holds, once it is written. */
    private Bitmap savedPicture() {
        // Queries the external images collection and decodes the image of the first row by its
        // _id. A null cursor, an empty cursor or any exception while reading gives null, so
        // waitFor keeps polling.
        Uri images = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        try (android.database.Cursor c = activity.getContentResolver().query(images, null, null, null, null)) {
            if (c == null || !c.moveToFirst()) return null;
            Uri uri = android.content.ContentUris.withAppendedId(images, c.getLong(c.getColumnIndexOrThrow("_id")));
            try (java.io.InputStream in = activity.getContentResolver().openInputStream(uri)) {
                return android.graphics.BitmapFactory.decodeStream(in);
            }
        } catch (Exception notYet) {
            return null;
        }
    }
}
