/*
 * Exercises the font picker, the home widget editor and its modules screen, the saved state of a
 * text module, the link between the editor and a placed widget, the refresh service, and the
 * wallpaper creation screen. Screens are built with Robolectric, and a started-for-result screen
 * is either built from the recorded intent or answered directly through receiveResult. Several
 * helpers share the setup: placeWidget creates a widget at a fixed size in dp. The two helpers
 * rendered and placed poll up to 100 times, 50 ms apart, while idling the main looper. Each
 * returns null if no picture arrives, since rendering finishes later than the call that starts it.
 * Module type 1 is the text module and 4 the shape module.
 */
package com.garmera.creative.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.garmera.creative.R;
import com.garmera.creative.cls.widget.ClsWidgetModule;
import com.garmera.creative.cls.widget.ClsWidgetText;
import com.garmera.creative.editor_font.FontActivity;
import com.garmera.creative.editor_font.FontAdapter;
import com.garmera.creative.editor_wallpaper_creation.EditorWallpaperCreationActivity;
import com.garmera.creative.editor_wallpaper_creation.EditorWallpaperCreationBottom;
import com.garmera.creative.service.RefreshWidgetsService;
import com.garmera.creative.widget_editor.WidgetEditorHomeComposeActivity;
import com.garmera.creative.widget_editor.WidgetEditorModulesActivity;
import com.garmera.creative.widget_editor.WidgetEditorHomeComposeTextOptionsActivity;
import com.garmera.creative.widget_provider.WidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import font.FontHelper;

@RunWith(RobolectricTestRunner.class)
public class WidgetsJobsTest {

    /**
     * The Robolectric application, used as context by every test and helper.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Creates a WidgetProvider widget and sets its minimum and maximum to the same width and
     * height, so the widget has one fixed size; placeWidget(180, 110) gives a render of 180 by 110
     * dp.
     */
    private int placeWidget(int widthdp, int heightdp) {
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int id = shadowOf(manager).createWidget(WidgetProvider.class, R.layout.widget_provider);
        Bundle options = new Bundle();
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH, widthdp);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH, widthdp);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, heightdp);
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT, heightdp);
        manager.updateAppWidgetOptions(id, options);
        return id;
    }

    /** The font screen lists the default and the 32 bundled fonts; a tap hands the pick back. */
    @Test
    public void fontScreenReturnsThePickedFont() {
        FontActivity activity = Robolectric.buildActivity(FontActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview_font);
        FontAdapter adapter = (FontAdapter) list.getAdapter();
        assertEquals(33, adapter.getItemCount());

        int oswaldBold = -1;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position is bound into a fresh holder by hand, which reaches every row whatever
            // part of the list has been laid out.
            FontAdapter.ViewHolderFont holder = (FontAdapter.ViewHolderFont) adapter.onCreateViewHolder(new FrameLayout(activity), 0);
            adapter.onBindViewHolder(holder, i);
            if (holder.text_title.getText().toString().equals("Oswald Bold")) {
                holder.layout_font.performClick();
                oswaldBold = i;
                break;
            }
        }

        // Still -1 here would mean no row was titled Oswald Bold.
        assertTrue(oswaldBold >= 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // A new FontHelper reads back the pick that the tap stored: the bundled font's resource
        // id, with an empty path.
        FontHelper picked = new FontHelper(activity);
        assertEquals(R.font.oswald_bold, picked.getFontId());
        assertEquals("", picked.getFontPath());
    }

    /** Opening the font import and cancelling it keeps the font picked before. */
    @Test
    public void cancelledFontImportKeepsThePickedFont() {
        // Stores a pick before the screen opens, so the test can tell that the cancelled import
        // changes nothing.
        new FontHelper(app).setResourceId(R.font.oswald_bold);
        FontActivity activity = Robolectric.buildActivity(FontActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);

        shadow.clickMenuItem(R.id.menu_add);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        // A cancelled picker returns no data, hence null.
        shadow.receiveResult(picker, Activity.RESULT_CANCELED, null);

        assertEquals(R.font.oswald_bold, new FontHelper(app).getFontId());
    }

    /** Adding a text module from the modules screen renders a bitmap of the widget's size. */
    @Test
    public void widgetEditorRendersTheAddedModuleAtTheWidgetsSize() throws Exception {
        // At 180 by 110 dp the expected bitmap size follows from the screen density below.
        int id = placeWidget(180, 110);
        Intent start = new Intent(app, WidgetEditorHomeComposeActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        WidgetEditorHomeComposeActivity editor = Robolectric.buildActivity(WidgetEditorHomeComposeActivity.class, start).setup().get();
        ShadowActivity shadow = shadowOf(editor);

        shadow.clickMenuItem(R.id.action_add);
        Intent modules = shadow.getNextStartedActivityForResult().intent;
        assertEquals(WidgetEditorModulesActivity.class.getName(), modules.getComponent().getClassName());

        // The modules screen is built from the intent the editor recorded, so it sees exactly what
        // the editor passed.
        WidgetEditorModulesActivity picker = Robolectric.buildActivity(WidgetEditorModulesActivity.class, modules).setup().get();
        picker.findViewById(R.id.layout_text).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent chosen = shadowOf(picker).getResultIntent();
        // Tapping the text tile answers with module type 1.
        assertEquals(1, chosen.getIntExtra("moduletype", 0));
        shadow.receiveResult(modules, Activity.RESULT_OK, chosen);

        ImageView preview = editor.findViewById(R.id.imageview_widgeteditor);
        // The render arrives later, so the test waits up to 100 rounds of 50 ms for the preview to
        // hold a bitmap.
        for (int i = 0; i < 100 && !(preview.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        BitmapDrawable drawn = (BitmapDrawable) preview.getDrawable();
        assertNotNull(drawn);
        float density = app.getResources().getDisplayMetrics().density;
        // Pixel sizes are the dp sizes times density, rounded: at density 1.5, 180 by 110 dp gives
        // 270 by 165 pixels.
        assertEquals(Math.round(180 * density), drawn.getBitmap().getWidth());
        assertEquals(Math.round(110 * density), drawn.getBitmap().getHeight());
    }

    /** With no widget placed the editor shows its empty state, and its render (nothing to draw) toasts no error. */
    @Test
    public void widgetEditorWithoutAWidgetShowsNoError() throws Exception {
        WidgetEditorHomeComposeActivity editor = Robolectric.buildActivity(WidgetEditorHomeComposeActivity.class).setup().get();
        String error = app.getString(R.string.error);
        // Waits up to 20 rounds of 50 ms so that a late error toast would still be caught; the
        // loop ends early if one shows.
        for (int i = 0; i < 20 && !ShadowToast.showedToast(error); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(ShadowToast.showedToast(error));
        assertTrue(editor.findViewById(R.id.layoutemptywidgets_widgeteditor).isShown());
    }

    /** The modules screen's four tiles have a size and show their word; a tap on a word picks its tile. */
    @Test
    public void modulesScreenShowsFourLabelledTilesAndATapPicksOne() {
        WidgetEditorModulesActivity picker = Robolectric.buildActivity(WidgetEditorModulesActivity.class).setup().get();
        // Idling lets layout finish, so the tiles have their final heights before being measured.
        shadowOf(Looper.getMainLooper()).idle();
        int[] tiles = {R.id.layout_text, R.id.layout_image, R.id.layout_icons, R.id.layout_shapes};
        int[] labels = {R.id.textviewtext_widget_editor_modules, R.id.textviewimage_widget_editor_modules, R.id.textviewicon_widget_editor_modules, R.id.textviewshape_widget_editor_modules};
        String[] words = {"Text", "Image", "Icons", "Shape"};
        for (int i = 0; i < 4; i++) {
            View tile = picker.findViewById(tiles[i]);
            TextView label = picker.findViewById(labels[i]);
            assertTrue(tile.getHeight() > 0);
            assertEquals(words[i], label.getText().toString());
            assertTrue(label.getTop() >= tile.getTop() && label.getBottom() <= tile.getBottom());
        }

        TextView shape = picker.findViewById(R.id.textviewshape_widget_editor_modules);
        int[] at = new int[2];
        shape.getLocationInWindow(at);
        View root = picker.getWindow().getDecorView();
        long now = android.os.SystemClock.uptimeMillis();
        // A real down and up touch one pixel inside the Shape label is sent through the window's
        // root view. The tap therefore reaches whichever view handles that point, rather than
        // calling the label's click directly.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + 1, at[1] + 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The Shape tile answers with module type 4.
        assertEquals(4, shadowOf(picker).getResultIntent().getIntExtra("moduletype", 0));
    }

    /**
     * Waits for the preview to show a BitmapDrawable whose bitmap is a different object from
     * before; with before null, any bitmap counts. After 100 tries of 50 ms it returns null.
     */
    private static BitmapDrawable rendered(ImageView preview, android.graphics.Bitmap before) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            if (preview.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) preview.getDrawable()).getBitmap() != before)
                return (BitmapDrawable) preview.getDrawable();
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return null;
    }

    /** The text module's text comes back from the text options screen and the anchor tab moves it; each edit redraws the widget. */
    @Test
    public void textModuleTextAndAnchorEditsAreRendered() throws Exception {
        int id = placeWidget(200, 100);
        Intent start = new Intent(app, WidgetEditorHomeComposeActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        // The controller is kept so the editor can be paused and resumed after the text result.
        org.robolectric.android.controller.ActivityController<WidgetEditorHomeComposeActivity> controller = Robolectric.buildActivity(WidgetEditorHomeComposeActivity.class, start).setup();
        WidgetEditorHomeComposeActivity editor = controller.get();
        ShadowActivity shadow = shadowOf(editor);
        shadow.clickMenuItem(R.id.action_add);
        Intent modules = shadow.getNextStartedActivityForResult().intent;
        // Answers the modules request with type 1 directly, without building the modules screen.
        shadow.receiveResult(modules, Activity.RESULT_OK, new Intent().putExtra("moduletype", 1));
        shadowOf(Looper.getMainLooper()).idle();
        ImageView preview = editor.findViewById(R.id.imageview_widgeteditor);
        // The first render of the new text module, before any text is set, is the picture the next
        // edit must replace.
        BitmapDrawable empty = rendered(preview, null);

        editor.findViewById(R.id.text_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the text tab first shows the content button, which starts the text options
        // screen for a result.
        editor.findViewById(R.id.text_content_text).performClick();
        Intent options = shadow.getNextStartedActivityForResult().intent;
        assertEquals(WidgetEditorHomeComposeTextOptionsActivity.class.getName(), options.getComponent().getClassName());
        shadow.receiveResult(options, Activity.RESULT_OK, new Intent().putExtra("text", "12:30"));
        // Pausing and resuming follows the result as it would when the editor comes back from the
        // options screen.
        controller.pause().resume();
        BitmapDrawable withText = rendered(preview, empty.getBitmap());
        assertNotNull(withText);
        assertEquals("12:30", editor.get_fragmenttext().widgettext.get_text());

        editor.findViewById(R.id.text_anchor).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.imageButton_top_left).performClick();
        // The top-left button sets anchor 1, and the anchor change must bring a render newer than
        // the one with text.
        assertEquals(1, editor.get_fragmenttext().widgettext.get_anchor());
        assertNotNull(rendered(preview, withText.getBitmap()));
    }

    /** A text module comes back from the editor's saved state (a parcel) with its font, size, colour, position and anchor. */
    @Test
    public void textModuleKeepsItsSettingsThroughTheSavedState() {
        Intent start = new Intent(app, WidgetEditorHomeComposeActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, placeWidget(200, 100));
        org.robolectric.android.controller.ActivityController<WidgetEditorHomeComposeActivity> controller = Robolectric.buildActivity(WidgetEditorHomeComposeActivity.class, start).setup();
        ShadowActivity shadow = shadowOf(controller.get());
        shadow.clickMenuItem(R.id.action_add);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("moduletype", 1));
        // The first entry of the editor's module list is the text module just added.
        ClsWidgetText text = (ClsWidgetText) controller.get().list_widgetmodule.get(0).get_module();
        text.set_text("12:30");
        text.set_size(40);
        text.set_colorstart(0xFFFF0000);
        text.set_anchor(ClsWidgetText.ANCHOR_TOPLEFT);
        text.set_x(25);
        text.get_font().set_path("fonts/picked.ttf");

        Bundle saved = new Bundle();
        // Writing the saved Bundle into a Parcel and reading it back makes the module go through
        // its own parcel write and read, rather than staying in the Bundle as the same object.
        controller.saveInstanceState(saved);
        android.os.Parcel parcel = android.os.Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle restored = Bundle.CREATOR.createFromParcel(parcel);
        // Without this class loader the restored Bundle could not rebuild ClsWidgetModule entries.
        restored.setClassLoader(ClsWidgetModule.class.getClassLoader());
        ClsWidgetText back = (ClsWidgetText) restored.<ClsWidgetModule>getParcelableArrayList("list_widgetmodule").get(0).get_module();
        assertEquals("12:30", back.get_text());
        assertEquals(40, back.get_size());
        assertEquals(0xFFFF0000, back.get_colorstart());
        assertEquals(25, back.get_x());
        assertEquals(ClsWidgetText.ANCHOR_TOPLEFT, back.get_anchor());
        assertEquals("fonts/picked.ttf", back.get_font().get_path());
    }

    /** The editor's finished render is saved to the placed widget, and the provider's next update still shows it. */
    @Test
    public void widgetEditorSavesItsRenderToThePlacedWidget() throws Exception {
        int id = placeWidget(150, 80);
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        Intent start = new Intent(app, WidgetEditorHomeComposeActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        WidgetEditorHomeComposeActivity editor = Robolectric.buildActivity(WidgetEditorHomeComposeActivity.class, start).setup().get();
        ShadowActivity shadow = shadowOf(editor);
        shadow.clickMenuItem(R.id.action_add);
        Intent modules = shadow.getNextStartedActivityForResult().intent;
        // Module type 4 adds a shape module.
        shadow.receiveResult(modules, Activity.RESULT_OK, new Intent().putExtra("moduletype", 4));
        // the render of the added module is on the placed widget (the editor's first, empty render is not)
        android.graphics.Bitmap shown = placed(id);
        assertNotNull(shown);
        BitmapDrawable render = (BitmapDrawable) ((ImageView) editor.findViewById(R.id.imageview_widgeteditor)).getDrawable();
        // sameAs compares size and pixels, so the placed widget must show exactly what the
        // editor's preview shows.
        assertTrue(shown.sameAs(render.getBitmap()));

        // A provider update run by hand must keep the saved render rather than reset the widget's
        // picture.
        new WidgetProvider().onUpdate(app, manager, new int[]{id});
        ImageView placed = shadowOf(manager).getViewFor(id).findViewById(R.id.imageview_widgetprovider);
        assertTrue(((BitmapDrawable) placed.getDrawable()).getBitmap().sameAs(render.getBitmap()));
    }

    /** A second tap on the placed widget opens the editor without modules: its first render leaves the widget as composed. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSecondTapOnThePlacedWidgetKeepsWhatWasComposed() throws Exception {
        int id = placeWidget(150, 80);
        Intent start = new Intent(app, WidgetEditorHomeComposeActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        ShadowActivity first = shadowOf(Robolectric.buildActivity(WidgetEditorHomeComposeActivity.class, start).setup().get());
        first.clickMenuItem(R.id.action_add);
        first.receiveResult(first.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().putExtra("moduletype", 4));
        // the (black) shape is on the placed widget
        assertEquals(255, middleAlpha(placed(id)));

        // The same start intent opens a second editor for the same widget.
        WidgetEditorHomeComposeActivity second = Robolectric.buildActivity(WidgetEditorHomeComposeActivity.class, start).setup().get();
        // Waits for the second editor's first render; the widget must still be opaque at its
        // centre afterwards.
        assertNotNull(rendered((ImageView) second.findViewById(R.id.imageview_widgeteditor), null));
        assertEquals(255, middleAlpha(placed(id)));
    }

    /** The picture the placed widget shows, once it shows one (null if none comes). */
    private android.graphics.Bitmap placed(int id) throws InterruptedException {
        // The widget's view is looked up again on every try.
        for (int i = 0; i < 100; i++) {
            ImageView placed = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id).findViewById(R.id.imageview_widgetprovider);
            if (placed.getDrawable() instanceof BitmapDrawable) return ((BitmapDrawable) placed.getDrawable()).getBitmap();
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return null;
    }

    /**
     * Reads the centre pixel, e.g. (75, 40) on a 150 by 80 pixel bitmap; 255 is fully opaque and 0
     * fully transparent.
     */
    private static int middleAlpha(android.graphics.Bitmap bitmap) {
        return android.graphics.Color.alpha(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
    }

    /** A placed widget starts the refresh service; each minute tick redraws it and tells the editor. */
    @Test
    public void placedWidgetStartsTheRefreshServiceWhichRedrawsOnEachTick() {
        int id = placeWidget(110, 110);
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(RefreshWidgetsService.class.getName(), started.getComponent().getClassName());
        // A click listener on the placed widget's image shows the widget answers taps.
        assertTrue(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id).findViewById(R.id.imageview_widgetprovider).hasOnClickListeners());

        AtomicInteger refreshes = new AtomicInteger();
        // Counts the local "refreshwidget" broadcasts, which tell the editor that the widgets were
        // redrawn.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) { refreshes.incrementAndGet(); }
        }, new IntentFilter("refreshwidget"));

        // Runs the service with the intent that placing the widget started, then delivers one
        // start command.
        ServiceController<RefreshWidgetsService> service = Robolectric.buildService(RefreshWidgetsService.class, started).create().startCommand(0, 1);
        // With a widget placed the service keeps running.
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        // The minute tick reaches the receiver the service registered (delivered by hand: the
        // test class path lacks guava's failureaccess, which Robolectric's broadcast queue needs).
        Intent tick = new Intent(Intent.ACTION_TIME_TICK);
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers())
            if (wrapper.getIntentFilter().hasAction(Intent.ACTION_TIME_TICK))
                wrapper.getBroadcastReceiver().onReceive(app, tick);
        shadowOf(Looper.getMainLooper()).idle();
        // One minute tick gives exactly one refresh broadcast.
        assertEquals(1, refreshes.get());
    }

    /** With no widget placed the service stops itself. */
    @Test
    public void refreshServiceStopsWithoutWidgets() {
        // Started with no widget placed, the service stops itself at once.
        RefreshWidgetsService service = Robolectric.buildService(RefreshWidgetsService.class).create().startCommand(0, 1).get();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** Wallpaper creation hosts its bottom fragment, whose bar becomes the action bar. */
    @Test
    public void wallpaperCreationHostsItsBottomFragment() {
        EditorWallpaperCreationActivity activity = Robolectric.buildActivity(EditorWallpaperCreationActivity.class).setup().get();
        // The bottom fragment is looked up by the tag the activity adds it under.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("myFragmentTag") instanceof EditorWallpaperCreationBottom);
        assertNotNull(activity.getSupportActionBar());
    }
}
