/*
 * Lets the user build a home-screen widget image from an ordered list of text and shape modules,
 * render it, and save it to a placed widget. onResume checks that the widget id still exists and
 * calls draw_widget. draw_widget copies the module list and starts a worker thread that runs
 * run_drawwidget. That method composes a bitmap sized from the widget's options and hands the
 * outcome to a main-looper handler, which saves the bitmap and refreshes the preview. Two
 * fragments take turns in one frame: a module list and a text editor. Public fields carry their
 * state and the activity's instance-state bundle keeps it across recreation.
 */
package com.garmera.creative.widget_editor;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.button.MaterialButton;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsActivityStatus;
import com.garmera.creative.cls.ClsBitmapUtility;
import com.garmera.creative.cls.ClsColorPicker;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsFinishUtility;
import app.core.NavigationDrawerController;
import com.garmera.creative.cls.ClsSettings;
import com.garmera.creative.cls.ClsTheme;
import ads.AdsManager;
import com.garmera.creative.cls.font.ClsFont;
import com.garmera.creative.cls.thread.ClsThreadUtility;
import com.garmera.creative.cls.widget.ClsWidgetModule;
import com.garmera.creative.cls.widget.ClsWidgetShape;
import com.garmera.creative.cls.widget.ClsWidgetText;
import com.garmera.creative.cls.widget.ClsWidgetUtility;
import com.garmera.creative.utility.ColorPickerBottomsheet;
import com.garmera.creative.widget_provider.WidgetProvider;

import java.util.ArrayList;
import java.util.List;

public class WidgetEditorHomeComposeActivity extends AppCompatActivity {

    /**
     * Values for showingfragment. They are saved in the instance state and switched on when
     * restoring and on back. FRAGMENT_NONE holds only briefly, because initialize_var calls
     * show_fragmentmodules right after setting it.
     */
    private static final int FRAGMENT_NONE = 0;
    private static final int FRAGMENT_MODULES = 1;
    private static final int FRAGMENT_TEXT = 2;

    /**
     * Marks that no module is selected. initialize_var writes the same value as the literal -1.
     */
    public static final int ITEMCLICK_NONE = -1;

    private ClsSettings settings;
    /**
     * Lifecycle marker written here: 0 in onStart and onResume, 1 in onPause and onStop, 2 in
     * onDestroy. It is passed to every ClsError report and to ClsActivityStatus.is_running, which
     * gates the exit dialog and the removal toast.
     */
    public int activitystatus;
    private AdsManager ads;
    private NavigationDrawerController navigationdrawer;

    private LinearLayout layoutemptywidgets;
    private MaterialButton buttonaddwidget;
    private ImageView imageview;

    private ClsWidgetUtility widgetutility;
    /**
     * Modules in drawing order: later entries are painted over earlier ones. It is public so code
     * outside this class can read and change it. It is parcelled in onSaveInstanceState and may
     * come back null from a restore, so most readers check for null.
     */
    public ArrayList<ClsWidgetModule> list_widgetmodule;
    /**
     * Index into list_widgetmodule of the module being edited. A newly added module becomes the
     * selection (index size - 1), and removing modules resets it to ITEMCLICK_NONE.
     */
    public int itemclick;
    /**
     * Stays INVALID_APPWIDGET_ID unless the launch intent carries an id. check_appwidgetid may
     * replace it with another id of this provider, or clear it when the widget no longer exists.
     */
    private int appwidgetid;
    private AppWidgetManager appwidgetmanager;
    /**
     * Last published render. Only the worker that is still the newest render writes it, and the
     * main-thread handler reads it to save and to show.
     */
    private Bitmap bitmapwidget;
    /**
     * Latches true the first time a render result arrives while the module list is non-empty. No
     * shown code clears it, so later renders are saved even after every module is removed.
     */
    private boolean widgetcomposed;
    /**
     * Identifies the newest render thread. draw_widget writes it on the main thread and the worker
     * compares it with Thread.currentThread(), so it is volatile to make the main thread's latest
     * write visible to the worker.
     */
    private volatile Thread threaddrawwidget;
    /**
     * Snapshot of list_widgetmodule handed to the worker. Only the list is copied; the module
     * objects are shared with the UI list.
     */
    private volatile ArrayList<ClsWidgetModule> list_drawwidgetmodule;
    /**
     * Held so it can be stored through the fragment manager in onSaveInstanceState. A restored
     * instance is dismissed rather than shown again.
     */
    public ColorPickerBottomsheet colorpickerbottomsheet;
    public ClsColorPicker colorpicker;

    private LocalBroadcastManager localbroadcastmanager;
    private int showingfragment;

    /**
     * Plain values kept on the activity so they survive recreation: onSaveInstanceState writes
     * each one under a key of the same name and onRestoreInstanceState reads it back.
     * initialize_var resets them to 0, "" or false.
     */
    public int fragmenttextshowingfragment;
    public int fragmenttexttabtextresulttextoptionactivity;
    public String fragmenttexttabtexttexttextoptionactivity;
    public int fragmenttexttabtextresultfontactivity;
    public int fragmenttexttabtextresourcefontactivity;
    public String fragmenttexttabtextpathfontactivity;
    public boolean fragmenttexttabpositionxx10, fragmenttexttabpositionyx10, fragmenttexttabshadowrotatex10, fragmenttexttabshadowblurx10, fragmenttexttabshadowblurxx10,
            fragmenttexttabshadowbluryx10, fragmenttexttabthicknessthicknessx10;

    /**
     * Runs on the main looper, so saving the widget and touching views happen off the worker. A
     * message whose action is 1 is reported as a handler error. Any other outcome saves
     * bitmapwidget when there is one and the editor has composed.
     */
    private final Handler handler_drawwidget = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                // On failure nothing is saved, but the preview is still refreshed and keeps
                // showing the previous bitmapwidget, if any.
                if (msg.getData().getInt("action") == 1) {
                    new ClsError().add_error(WidgetEditorHomeComposeActivity.this, "WidgetEditorHomeComposeActivity", "handler_drawwidget", getResources().getString(R.string.handler_error), 0, true, activitystatus);
                } else if (bitmapwidget != null) {
                    // The finished render is saved to the placed widget once the user has
                    // composed in this editor (a module was listed): the editor opens without
                    // modules, and its first render must not blank the widget.
                    if (!list_widgetmodule.isEmpty())
                        widgetcomposed = true;
                    if (widgetcomposed)
                        widgetutility.save_widget(appwidgetid, bitmapwidget);
                }
                // Runs for every outcome, so the empty-state panel and pin button follow the
                // current appwidgetid even when no render happened.
                initialize_imageviewlayout();
            } catch (Exception e) {
                new ClsError().add_error(WidgetEditorHomeComposeActivity.this,"WidgetEditorHomeComposeActivity", "handler_drawwidget", e.getMessage(), 0, true, activitystatus);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Reports the outcome as action 0 (drawn, or nothing to draw) or 1 (failed). A message is sent
     * even after an exception, so the UI is always refreshed; a render superseded by a newer
     * draw_widget sends none, as the newer one reports.
     */
    private final Runnable runnable_drawwidget = new Runnable() {
        public void run() {
            Bundle bundle = new Bundle();
            // Message.obtain takes a message from the platform pool instead of allocating one per
            // render.
            Message message = Message.obtain();
            try {
                if (run_drawwidget())
                    bundle.putInt("action", 0);
                else
                    bundle.putInt("action", 1);

                message.setData(bundle);
                if (threaddrawwidget == Thread.currentThread())
                    handler_drawwidget.sendMessage(message);
            } catch (Exception e) {
                bundle.putInt("action", 1);
                message.setData(bundle);
                handler_drawwidget.sendMessage(message);
                new ClsError().add_error(WidgetEditorHomeComposeActivity.this, "WidgetEditorHomeComposeActivity", "runnable_drawwidget", e.getMessage(), 1, false, activitystatus);
            }
        }
    };

    /**
     * Registered as a field initializer, which satisfies the rule that activity-result launchers
     * be registered before the activity reaches CREATED. The result carries a "moduletype" extra,
     * and a missing extra or 0 is ignored.
     */
    private final ActivityResultLauncher<Intent> arl_widgetrditormodulesactivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult o) {
            try {
                // list_widgetmodule can be null after a restore without a saved list. In that case
                // the new module is dropped.
                if ((o.getResultCode() == RESULT_OK) && (list_widgetmodule != null)) {
                    Intent intent = o.getData();
                    if ((intent != null) && (intent.getIntExtra("moduletype", 0) != 0)) {
                        int moduletype = intent.getIntExtra("moduletype", 0);

                        ClsWidgetModule widgetmodule = new ClsWidgetModule(WidgetEditorHomeComposeActivity.this);
                        widgetmodule.set_moduletype(moduletype);

                        // Type 1 makes a text module and opens the text fragment; type 4 makes a
                        // shape module and opens the module list. Any other type adds nothing. The
                        // module is added and itemclick points at it before the fragment opens, so
                        // a list of 2 selects index 2. The redraw comes last.
                        switch (moduletype) {
                            case 1:
                                widgetmodule.set_module(new ClsWidgetText(WidgetEditorHomeComposeActivity.this));
                                list_widgetmodule.add(widgetmodule);
                                itemclick = (list_widgetmodule.size() - 1);
                                show_fragmenttext();
                                draw_widget();
                                break;
                            case 4:
                                widgetmodule.set_module(new ClsWidgetShape(WidgetEditorHomeComposeActivity.this));
                                list_widgetmodule.add(widgetmodule);
                                itemclick = (list_widgetmodule.size() - 1);
                                show_fragmentmodules();
                                draw_widget();
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                new ClsError().add_error(WidgetEditorHomeComposeActivity.this, "WidgetEditorHomeComposeActivity", "onActivityResult", e.getMessage(), 0, true, activitystatus);
            }
        }
    });

    /**
     * Registered for local "refreshwidget" broadcasts from onResume until onPause. onReceive only
     * writes a log line when such a broadcast arrives.
     */
    private final BroadcastReceiver broadcastreceiver_refreshwidget = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction() != null) {
                    if (intent.getAction().equals("refreshwidget")) {
                        Log.e("Test_Creative", "broadcastreceiver_refreshwidget");
                    }
                }
            } catch (Exception e) {
                new ClsError().add_error(WidgetEditorHomeComposeActivity.this, "WidgetEditorHomeComposeActivity", "onReceive", e.getMessage(), 0, true, 3);
            }
        }
    };

    /**
     * initialize_var must run before initialize_click, because the click setup uses
     * buttonaddwidget and settings, which initialize_var assigns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            ClsTheme.set_theme(this, R.layout.widget_editor_compose_drawer);

            initialize_var();
            initialize_click();

        } catch (Exception e) {
            new ClsError().add_error(this, "WidgetEditorHomeComposeActivity", "onCreate", e.getMessage(), 0, true, activitystatus);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // super runs outside the try, so the framework's own state, including the fragment back
        // stack, is saved even if a later put fails.
        super.onSaveInstanceState(outState);
        try {
            outState.putInt("showingfragment", showingfragment);

            // putParcelableArrayList needs ClsWidgetModule to be Parcelable. Each module is
            // written with its current settings and rebuilt as a new object on restore.
            if (list_widgetmodule != null)
                outState.putParcelableArrayList("list_widgetmodule", list_widgetmodule);

            outState.putInt("itemclick", itemclick);
            outState.putInt("fragmenttextshowingfragment", fragmenttextshowingfragment);
            outState.putInt("fragmenttexttabtextresulttextoptionactivity", fragmenttexttabtextresulttextoptionactivity);
            outState.putString("fragmenttexttabtexttexttextoptionactivity", fragmenttexttabtexttexttextoptionactivity);
            outState.putInt("fragmenttexttabtextresultfontactivity", fragmenttexttabtextresultfontactivity);
            outState.putInt("fragmenttexttabtextresourcefontactivity", fragmenttexttabtextresourcefontactivity);
            outState.putString("fragmenttexttabtextpathfontactivity", fragmenttexttabtextpathfontactivity);
            outState.putBoolean("fragmenttexttabpositionxx10", fragmenttexttabpositionxx10);
            outState.putBoolean("fragmenttexttabpositionyx10", fragmenttexttabpositionyx10);
            outState.putBoolean("fragmenttexttabshadowrotatex10", fragmenttexttabshadowrotatex10);
            outState.putBoolean("fragmenttexttabshadowblurx10", fragmenttexttabshadowblurx10);
            outState.putBoolean("fragmenttexttabshadowblurxx10", fragmenttexttabshadowblurxx10);
            outState.putBoolean("fragmenttexttabshadowbluryx10", fragmenttexttabshadowbluryx10);
            outState.putBoolean("fragmenttexttabthicknessthicknessx10", fragmenttexttabthicknessthicknessx10);

            // putFragment stores only a reference to a fragment the manager already holds, so the
            // sheet must still be attached when this runs.
            if (colorpickerbottomsheet != null)
                getSupportFragmentManager().putFragment(outState, "colorpickerbottomsheet", colorpickerbottomsheet);

        } catch (Exception e) {
            new ClsError().add_error(this, "WidgetEditorHomeComposeActivity", "onSaveInstanceState", e.getMessage(), 0, true, activitystatus);
        }
    }

    /**
     * Runs after onCreate and onStart. By then initialize_var has already reset every field and
     * shown the module list, so the values read here overwrite those defaults.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            showingfragment = savedInstanceState.getInt("showingfragment");
            // Returns null when no list was saved. Most readers of list_widgetmodule check for
            // that, but draw_widget then hands the worker a null snapshot.
            list_widgetmodule = savedInstanceState.getParcelableArrayList("list_widgetmodule");
            itemclick = savedInstanceState.getInt("itemclick");
            fragmenttextshowingfragment = savedInstanceState.getInt("fragmenttextshowingfragment");
            fragmenttexttabtextresulttextoptionactivity = savedInstanceState.getInt("fragmenttexttabtextresulttextoptionactivity");
            fragmenttexttabtexttexttextoptionactivity = savedInstanceState.getString("fragmenttexttabtexttexttextoptionactivity");
            fragmenttexttabtextresultfontactivity = savedInstanceState.getInt("fragmenttexttabtextresultfontactivity");
            fragmenttexttabtextresourcefontactivity = savedInstanceState.getInt("fragmenttexttabtextresourcefontactivity");
            fragmenttexttabtextpathfontactivity = savedInstanceState.getString("fragmenttexttabtextpathfontactivity");
            fragmenttexttabpositionxx10 = savedInstanceState.getBoolean("fragmenttexttabpositionxx10");
            fragmenttexttabpositionyx10 = savedInstanceState.getBoolean("fragmenttexttabpositionyx10");
            fragmenttexttabshadowrotatex10 = savedInstanceState.getBoolean("fragmenttexttabshadowrotatex10");
            fragmenttexttabshadowblurx10 = savedInstanceState.getBoolean("fragmenttexttabshadowblurx10");
            fragmenttexttabshadowblurxx10 = savedInstanceState.getBoolean("fragmenttexttabshadowblurxx10");
            fragmenttexttabshadowbluryx10 = savedInstanceState.getBoolean("fragmenttexttabshadowbluryx10");
            fragmenttexttabthicknessthicknessx10 = savedInstanceState.getBoolean("fragmenttexttabthicknessthicknessx10");

            // getFragment is called twice with the same key. The cast is reached only when the
            // stored fragment really is a ColorPickerBottomsheet.
            if (getSupportFragmentManager().getFragment(savedInstanceState, "colorpickerbottomsheet") instanceof ColorPickerBottomsheet) {
                colorpickerbottomsheet = (ColorPickerBottomsheet) getSupportFragmentManager().getFragment(savedInstanceState, "colorpickerbottomsheet");

                if (colorpickerbottomsheet != null) {
                    colorpickerbottomsheet.dismiss();
                    colorpickerbottomsheet = null;
                }
            }

            // Commits a fresh fragment of the saved kind into the frame, replacing whatever
            // fragment the manager recreated there. FRAGMENT_NONE leaves the frame as it is.
            switch (showingfragment) {
                case FRAGMENT_NONE:
                    break;
                case FRAGMENT_MODULES:
                    show_fragmentmodules();
                    break;
                case FRAGMENT_TEXT:
                    show_fragmenttext();
                    break;
            }

        } catch (Exception e) {
            new ClsError().add_error(this, "WidgetEditorHomeComposeActivity", "onRestoreInstanceState", e.getMessage(), 0, true, activitystatus);
        }
    }

    @Override
    public void onPause() {
        try {
            // Status is set before the calls below, so errors reported during pausing already
            // carry status 1.
            activitystatus = 1;

            ads.pause();
            navigationdrawer.pause();

            // Pairs with the registration in onResume, so broadcasts are received only while the
            // activity is in the foreground.
            if (localbroadcastmanager != null)
                localbroadcastmanager.unregisterReceiver(broadcastreceiver_refreshwidget);

        } catch (Exception e) {
            new ClsError().add_error(this, "WidgetEditorHomeComposeActivity", "onPause", e.getMessage(), 0, true, activitystatus);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        try {
            activitystatus = 2;

            // Hands the current render thread and the handler to ClsThreadUtility.interrupt. A
            // render that is still running stays the newest, so it can still publish bitmapwidget.
            ClsThreadUtility.interrupt(this, threaddrawwidget, handler_drawwidget, null);

            ads.destroy();
            navigationdrawer.destroy();

            if (localbroadcastmanager != null)
                localbroadcastmanager.unregisterReceiver(broadcastreceiver_refreshwidget);

        } catch (Exception e) {
            new ClsError().add_error(this, "WidgetEditorHomeComposeActivity", "onDestroy", e.getMessage(), 0, true, activitystatus);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        try {
            // Order matters: the widget id is rechecked before drawing, because the widget may
            // have been removed or pinned while the activity was away. The menu is rebuilt last,
            // because its content depends on appwidgetid.
            activitystatus = 0;

            ads.resume();
            navigationdrawer.resume();

            if (localbroadcastmanager != null)
                localbroadcastmanager.registerReceiver(broadcastreceiver_refreshwidget, new IntentFilter("refreshwidget"));

            check_appwidgetid();
            draw_widget();
            invalidateOptionsMenu();

        } catch (Exception e) {
            new ClsError().add_error(this, "WidgetEditorHomeComposeActivity", "onResume", e.getMessage(), 0, true, activitystatus);
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        try {
            activitystatus = 0;
        } catch (Exception e) {
            new ClsError().add_error(this, "WidgetEditorHomeComposeActivity", "onStart", e.getMessage(), 0, true, activitystatus);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        try {
            activitystatus = 1;
        } catch (Exception e) {
            new ClsError().add_error(this, "WidgetEditorHomeComposeActivity", "onStop", e.getMessage(), 0, true, activitystatus);
        }
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // INVALID_APPWIDGET_ID is 0, so the menu is inflated only for a known widget while the
            // module list is shown. Otherwise the menu stays empty.
            if ((appwidgetid != 0) && (showingfragment == FRAGMENT_MODULES)) {
                getMenuInflater().inflate(R.menu.toolbar_widget_editor_compose, menu);

                // Add and delete swap: with no module checked only add is visible, and with at
                // least one checked only delete is visible.
                boolean bselected = false;
                if ((list_widgetmodule != null) && (list_widgetmodule.size() > 0)) {
                    for (ClsWidgetModule w : list_widgetmodule) {
                        if (w.get_checked()) {
                            bselected = true;
                            break;
                        }
                    }
                }

                for (int i = 0; i < menu.size(); i++) {
                    if (menu.getItem(i).getItemId() == R.id.action_add) {
                        menu.getItem(i).setVisible(!bselected);
                    } else if (menu.getItem(i).getItemId() == R.id.action_delete) {
                        menu.getItem(i).setVisible(bselected);
                    }
                }
            }

        } catch (Exception e) {
            new ClsError().add_error(this, "WidgetEditorHomeComposeActivity", "onCreateOptionsMenu", e.getMessage(), 0, true, activitystatus);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == android.R.id.home) {
                ClsFinishUtility.finish_starthome(this);
            } else if (item.getItemId() == R.id.action_add) {
                Intent intent = new Intent(WidgetEditorHomeComposeActivity.this, WidgetEditorModulesActivity.class);
                arl_widgetrditormodulesactivity.launch(intent);
            } else if (item.getItemId() == R.id.action_delete) {
                remove_listwidgetmodule();
            }
        } catch (Exception e) {
            new ClsError().add_error(this, "WidgetEditorHomeComposeActivity", "onOptionsItemSelected", e.getMessage(), 2, true, activitystatus);
        }
        // super is still called for the three handled ids, and its result is what this method
        // returns.
        return super.onOptionsItemSelected(item);
    }

    private void initialize_var() {
        try {
            settings = new ClsSettings(this);
            widgetutility = new ClsWidgetUtility(this);
            ads = new AdsManager(this);
            activitystatus = 0;

            //layout
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_widget_editor_compose);
            // The toolbar must be the support action bar before NavigationDrawerController is
            // built and before getSupportActionBar is read below.
            setSupportActionBar(toolbar);
            setTitle("");

            navigationdrawer = new NavigationDrawerController(this, toolbar, R.id.page_editor_widget);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

            layoutemptywidgets = (LinearLayout) findViewById(R.id.layoutemptywidgets_widgeteditor);
            buttonaddwidget = (MaterialButton) findViewById(R.id.buttonaddwidget_widgeteditor);
            imageview = (ImageView) findViewById(R.id.imageview_widgeteditor);

            //variables
            showingfragment = FRAGMENT_NONE;
            // The module list starts empty, so the first render on resume draws nothing. The
            // handler then saves nothing until widgetcomposed latches.
            list_widgetmodule = new ArrayList<>();
            itemclick = -1;
            appwidgetid = AppWidgetManager.INVALID_APPWIDGET_ID;
            appwidgetmanager = AppWidgetManager.getInstance(this);
            bitmapwidget = null;
            threaddrawwidget = null;
            colorpickerbottomsheet = null;
            colorpicker = new ClsColorPicker(this);

            fragmenttextshowingfragment = 0;
            fragmenttexttabtextresulttextoptionactivity = 0;
            fragmenttexttabtexttexttextoptionactivity = "";
            fragmenttexttabtextresultfontactivity = 0;
            fragmenttexttabtextresourcefontactivity = 0;
            fragmenttexttabtextpathfontactivity = "";
            fragmenttexttabpositionxx10 = false;
            fragmenttexttabpositionyx10 = false;
            fragmenttexttabshadowrotatex10 = false;
            fragmenttexttabshadowblurx10 = false;
            fragmenttexttabshadowblurxx10 = false;
            fragmenttexttabshadowbluryx10 = false;
            fragmenttexttabthicknessthicknessx10 = false;

            localbroadcastmanager = LocalBroadcastManager.getInstance(WidgetEditorHomeComposeActivity.this);

            // The id is read from the intent before the first fragment and banner.
            // check_appwidgetid in onResume then confirms it against the provider's placed
            // widgets.
            initialize_appwidgetid();
            show_fragmentmodules();
            ads.loadBanner();

        } catch (Exception e) {
            new ClsError().add_error(this, "WidgetEditorHomeComposeActivity", "initialize_var", e.getMessage(), 0, true, activitystatus);
        }
    }

    /**
     * Tries the platform extra first, then an "appwidgetid" extra. Example: an intent with only
     * appwidgetid=7 sets 7, and with neither extra the field stays INVALID_APPWIDGET_ID.
     */
    private void initialize_appwidgetid() {
        try {
            if ((getIntent() != null) && (getIntent().getExtras() != null)) {
                appwidgetid = getIntent().getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                if (appwidgetid == AppWidgetManager.INVALID_APPWIDGET_ID)
                    appwidgetid = getIntent().getExtras().getInt("appwidgetid", AppWidgetManager.INVALID_APPWIDGET_ID);
            }
        } catch (Exception e) {
            new ClsError().add_error(this, "WidgetEditorHomeComposeActivity", "initialize_appwidgetid", e.getMessage(), 0, true, activitystatus);
        }
    }

    private void check_appwidgetid() {
        try {
            if (appwidgetmanager != null) {
                // Ids of every widget currently placed for WidgetProvider. An empty array means
                // none is placed.
                int[] intarray_appwidgetids = appwidgetmanager.getAppWidgetIds(new ComponentName(this, WidgetProvider.class));

                // An id that is no longer placed is discarded, so the editor never renders or
                // saves for a removed widget.
                if (appwidgetid != AppWidgetManager.INVALID_APPWIDGET_ID) {
                    boolean bfound = false;
                    for (int i : intarray_appwidgetids) {
                        if (appwidgetid == i) {
                            bfound = true;
                            break;
                        }
                    }
                    if (!bfound)
                        appwidgetid = AppWidgetManager.INVALID_APPWIDGET_ID;
                }

                // Falls back to the last id the manager returns. Example: ids [12, 15] with a
                // stale id of 9 gives 15; an empty array leaves the id INVALID.
                if ((appwidgetid == AppWidgetManager.INVALID_APPWIDGET_ID) && (intarray_appwidgetids.length > 0)) {
                    appwidgetid = intarray_appwidgetids[intarray_appwidgetids.length - 1];
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(this, "WidgetEditorHomeComposeActivity", "initialize_appwidgetid", e.getMessage(), 0, true, activitystatus);
        }
    }

    /**
     * Without a widget the empty-state panel is shown. The pin button appears only on API 26+
     * where the launcher supports pin requests. With a widget the panel hides, and the preview
     * keeps its old image until bitmapwidget is non-null.
     */
    private void initialize_imageviewlayout() {
        try {
            if (appwidgetmanager != null) {
                if (appwidgetid == AppWidgetManager.INVALID_APPWIDGET_ID) {
                    layoutemptywidgets.setVisibility(View.VISIBLE);

                    if (Build.VERSION.SDK_INT >= 26) {
                        if (appwidgetmanager.isRequestPinAppWidgetSupported())
                            buttonaddwidget.setVisibility(View.VISIBLE);
                        else
                            buttonaddwidget.setVisibility(View.GONE);
                    } else {
                        buttonaddwidget.setVisibility(View.GONE);
                    }
                } else {
                    layoutemptywidgets.setVisibility(View.GONE);

                    if (bitmapwidget != null)
                        imageview.setImageBitmap(bitmapwidget);
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(this, "WidgetEditorHomeComposeActivity", "initialize_imageviewlayout", e.getMessage(), 0, true, activitystatus);
        }
    }

    private void initialize_click() {
        try {
            // Back closes the drawer first. Otherwise the module list (or no fragment) asks before
            // leaving, and only while the activity is running. The text editor passes back to its
            // fragment through execute_back.
            getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    try {
                        if (!navigationdrawer.closeDrawer()) {
                            if ((showingfragment == FRAGMENT_NONE) || (showingfragment == FRAGMENT_MODULES)) {
                                if (ClsActivityStatus.is_running(activitystatus)) {
                                    AlertDialog.Builder builder;

                                    // The dialog theme follows the night-mode setting, so the
                                    // confirmation matches the app's dark or light look.
                                    if (settings.get_nightmode())
                                        builder = new AlertDialog.Builder(WidgetEditorHomeComposeActivity.this, R.style.AppTheme_Dialog_Dark);
                                    else
                                        builder = new AlertDialog.Builder(WidgetEditorHomeComposeActivity.this, R.style.AppTheme_Dialog);

                                    builder.setTitle(getResources().getString(R.string.exit));
                                    builder.setMessage(getResources().getString(R.string.exit_message));
                                    builder.setPositiveButton(getResources().getString(R.string.ok), (dialog, which) -> {
                                        try {
                                            dialog.dismiss();
                                            ClsFinishUtility.finish_starthome(WidgetEditorHomeComposeActivity.this);
                                        } catch (Exception e) {
                                            new ClsError().add_error(WidgetEditorHomeComposeActivity.this, "WidgetEditorHomeComposeActivity", "onClick", e.getMessage(), 2, true, activitystatus);
                                        }
                                    });
                                    builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> {
                                        try {
                                            dialog.dismiss();
                                        } catch (Exception e) {
                                            new ClsError().add_error(WidgetEditorHomeComposeActivity.this, "WidgetEditorHomeComposeActivity", "onClick", e.getMessage(), 2, true, activitystatus);
                                        }
                                    });
                                    builder.show();
                                }
                            } else {
                                execute_back();
                            }
                        }
                    } catch (Exception e) {
                        new ClsError().add_error(WidgetEditorHomeComposeActivity.this, "WidgetEditorHomeComposeActivity", "handleOnBackPressed", e.getMessage(), 2, true, activitystatus);
                    }
                }
            });

            // Asks the launcher to place a new widget. The PendingIntent brings this activity back
            // with SINGLE_TOP|CLEAR_TOP, and the following onResume runs check_appwidgetid, which
            // can pick up the newly placed id from the provider's list.
            buttonaddwidget.setOnClickListener(v -> {
                try {
                    if (Build.VERSION.SDK_INT >= 26) {
                        if ((appwidgetmanager != null) && (appwidgetmanager.isRequestPinAppWidgetSupported())) {
                            ComponentName componentname = new ComponentName(this, WidgetProvider.class);

                            Intent intent = new Intent(this, WidgetEditorHomeComposeActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            // The truncated current time serves as the request code, so repeated
                            // pin requests usually get separate PendingIntents. FLAG_IMMUTABLE is
                            // required for PendingIntents from API 31.
                            PendingIntent pendingintent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                            appwidgetmanager.requestPinAppWidget(componentname, null, pendingintent);
                        }
                    }
                } catch (Exception e) {
                    new ClsError().add_error(this, "WidgetEditorHomeComposeActivity", "onClick", e.getMessage(), 2, true, activitystatus);
                }
            });
        } catch (Exception e) {
            new ClsError().add_error(this, "WidgetEditorHomeComposeActivity", "initialize_click", e.getMessage(), 0, true, activitystatus);
        }
    }

    /**
     * Acts only while the text editor is shown, and forwards back to every
     * WidgetEditorHomeComposeText the fragment manager holds.
     */
    public void execute_back() {
        try {
            List<Fragment> listfragment = getSupportFragmentManager().getFragments();
            if (showingfragment == FRAGMENT_TEXT) {
                for (Fragment fragment : listfragment) {
                    if (fragment instanceof WidgetEditorHomeComposeText) {
                        ((WidgetEditorHomeComposeText) fragment).execute_back();
                    }
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(this, "WidgetEditorHomeComposeActivity", "execute_back", e.getMessage(), 2, true, activitystatus);
        }
    }

    /**
     * Always commits a new fragment instance under a fixed tag. showingfragment changes at once
     * although commit is asynchronous. The menu is invalidated because its items depend on
     * showingfragment.
     */
    public void show_fragmentmodules() {
        try {
            WidgetEditorHomeComposeModules fragment = new WidgetEditorHomeComposeModules();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_widgeteditor, fragment, "WidgetEditorHomeComposeModules");
            transaction.commit();
            showingfragment = FRAGMENT_MODULES;
            invalidateOptionsMenu();
        } catch (Exception e) {
            new ClsError().add_error(this, "WidgetEditorHomeComposeActivity", "show_fragmentmodules", e.getMessage(), 0, true, activitystatus);
        }
    }

    /**
     * Same pattern as show_fragmentmodules, for the text editor. The menu is invalidated so the
     * add and delete actions disappear while text is edited.
     */
    public void show_fragmenttext() {
        try {
            WidgetEditorHomeComposeText fragment = new WidgetEditorHomeComposeText();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_widgeteditor, fragment, "WidgetEditorHomeComposeText");
            transaction.commit();
            showingfragment = FRAGMENT_TEXT;
            invalidateOptionsMenu();
        } catch (Exception e) {
            new ClsError().add_error(this, "WidgetEditorHomeComposeActivity", "show_fragmenttext", e.getMessage(), 0, true, activitystatus);
        }
    }

    /**
     * Returns the first WidgetEditorHomeComposeText among the manager's fragments, or null if
     * there is none or the lookup fails. Callers must handle null.
     */
    public WidgetEditorHomeComposeText get_fragmenttext() {
        try {
            List<Fragment> listfragment = getSupportFragmentManager().getFragments();
            for (Fragment fragment : listfragment) {
                if (fragment instanceof WidgetEditorHomeComposeText) {
                    return (WidgetEditorHomeComposeText) fragment;
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(this, "WidgetEditorHomeComposeActivity", "show_fragmenttext", e.getMessage(), 0, true, activitystatus);
        }
        return null;
    }

    private void remove_listwidgetmodule() {
        try {
            if ((list_widgetmodule != null) && (list_widgetmodule.size() > 0)) {
                // Checked modules are gathered first and removed in one removeAll, because
                // removing inside the for-each would throw ConcurrentModificationException.
                ArrayList<ClsWidgetModule> listremove = new ArrayList<>();
                for (ClsWidgetModule widgetmodule : list_widgetmodule) {
                    if (widgetmodule.get_checked())
                        listremove.add(widgetmodule);
                }

                list_widgetmodule.removeAll(listremove);

                itemclick = ITEMCLICK_NONE;

                // The visible module list is rebuilt so removed rows disappear. The redraw and
                // menu refresh then hide delete, since nothing checked remains.
                List<Fragment> listfragment = getSupportFragmentManager().getFragments();
                if (!listfragment.isEmpty()) {
                    for (Fragment fragment : listfragment) {
                        if (fragment instanceof WidgetEditorHomeComposeModules) {
                            ((WidgetEditorHomeComposeModules) fragment).initialize_layout();
                        }
                    }
                }

                draw_widget();
                invalidateOptionsMenu();
                if (ClsActivityStatus.is_running(activitystatus))
                    Toast.makeText(WidgetEditorHomeComposeActivity.this, getResources().getString(R.string.removed), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            new ClsError().add_error(this, "WidgetEditorHomeComposeActivity", "remove_listwidgetmodule", e.getMessage(), 2, true, activitystatus);
        }
    }

    /**
     * Each call replaces the previous render, and only the newest thread may publish. Both fields
     * are written before start(), and Thread.start makes those writes visible to the new worker.
     */
    public void draw_widget() {
        try {
            ClsThreadUtility.interrupt(this, threaddrawwidget, handler_drawwidget, null);

            // The copy lets the worker iterate while the UI adds or removes modules.
            list_drawwidgetmodule = (list_widgetmodule != null) ? new ArrayList<>(list_widgetmodule) : null;
            threaddrawwidget = new Thread(runnable_drawwidget);
            threaddrawwidget.start();
        } catch (Exception e) {
            new ClsError().add_error(this, "WidgetEditorHomeComposeActivity", "draw_widget", e.getMessage(), 0, true, activitystatus);
        }
    }

    /**
     * Runs on a worker thread. It returns false when there is no AppWidgetManager or the render
     * failed (an exception, or no bitmap after drawing). Widget sizes come from the options bundle
     * in dp and are converted by get_px; an unknown id yields zeros, so nothing is drawn, which is
     * not a failure, and true is returned.
     */
    private boolean run_drawwidget() {
        try {
            if (appwidgetmanager != null) {
                int canvaswidth = 0;
                int canvasheight = 0;

                // Landscape uses the widget's maximum width and minimum height, portrait its
                // minimum width and maximum height. Example: portrait options of 180 dp wide and
                // 110 dp high become, through get_px, the canvas size in pixels.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    canvaswidth = widgetutility.get_px(appwidgetmanager.getAppWidgetOptions(appwidgetid).getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH));
                    canvasheight = widgetutility.get_px(appwidgetmanager.getAppWidgetOptions(appwidgetid).getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT));
                } else {
                    canvaswidth = widgetutility.get_px(appwidgetmanager.getAppWidgetOptions(appwidgetid).getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH));
                    canvasheight = widgetutility.get_px(appwidgetmanager.getAppWidgetOptions(appwidgetid).getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT));
                }

                if ((canvaswidth > 0) && (canvasheight > 0)) {
                    // Starts fully transparent, so areas no module covers stay see-through on the
                    // home screen.
                    Bitmap bitmap = Bitmap.createBitmap(canvaswidth, canvasheight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    Paint paint = ClsBitmapUtility.get_highqualitypaint(this);

                    ArrayList<ClsWidgetModule> listmodule = list_drawwidgetmodule;
                    if ((listmodule != null) && (listmodule.size() > 0)) {
                        for (ClsWidgetModule widgetmodule : listmodule) {
                            // Modules are painted in list order; types other than 1 and 4 are
                            // skipped.
                            switch (widgetmodule.get_moduletype()) {
                                case 1:
                                    //textbitmap
                                    ClsWidgetText text = (ClsWidgetText) widgetmodule.get_module();
                                    if (text != null) {
                                        // preScale is concatenated after the rotation, so the
                                        // reflection acts in the text's own axes. For exactly ±90
                                        // the factors swap to keep them on the screen axes.
                                        // Example: rotation 90 with horizontal -1 uses
                                        // preScale(1,-1); (x,y) becomes (x,-y), then rotates to
                                        // (y,x) instead of (-y,x), mirroring across the screen's x
                                        // axis.
                                        Matrix matrixtext = new Matrix();
                                        matrixtext.preRotate(text.get_rotation());
                                        if ((text.get_rotation() == 90) || (text.get_rotation() == -90))
                                            matrixtext.preScale(text.get_reflectionvertical(), text.get_reflectionhorizontal());
                                        else
                                            matrixtext.preScale(text.get_reflectionhorizontal(), text.get_reflectionvertical());

                                        // Fill pass: gradient colours without a stroke. The border
                                        // pass below repeats the same text, font, size and matrix
                                        // with stroke on and bordercolor as both colours, so the
                                        // outline follows the same glyphs.
                                        Bitmap bitmaptext = draw_text(canvaswidth, canvasheight, text.get_text(), text.get_font(), text.get_size(), text.get_alignment(), text.get_gradient(), text.get_colorstart(),
                                                text.get_colorend(), text.get_colorinverted(), text.get_border(), false, matrixtext);

                                        if (bitmaptext != null) {
                                            Bitmap bitmaptextborder = null;
                                            if (text.border_enabled())
                                                bitmaptextborder = draw_text(canvaswidth, canvasheight, text.get_text(), text.get_font(), text.get_size(), text.get_alignment(), 0, text.get_bordercolor(), text.get_bordercolor(),
                                                        false, text.get_border(), true, matrixtext);

                                            int centerx = 0, centery = 0;
                                            // Anchors 1–3 are the top row (left, centre, right), 4
                                            // and 5 the middle left and right, and 6–8 the bottom
                                            // row. Any other value centres the text. Example: a
                                            // 400 px canvas with 100 px wide text and anchor 2
                                            // gives centerx 150. Text larger than the canvas gives
                                            // negative offsets and is clipped.
                                            switch (text.get_anchor()) {
                                                case 1:
                                                    centerx = 0;
                                                    centery = 0;
                                                    break;
                                                case 2:
                                                    centerx = (canvaswidth - bitmaptext.getWidth()) / 2;
                                                    centery = 0;
                                                    break;
                                                case 3:
                                                    centerx = canvaswidth - bitmaptext.getWidth();
                                                    centery = 0;
                                                    break;
                                                case 4:
                                                    centerx = 0;
                                                    centery = (canvasheight - bitmaptext.getHeight()) / 2;
                                                    break;
                                                case 5:
                                                    centerx = canvaswidth - bitmaptext.getWidth();
                                                    centery = (canvasheight - bitmaptext.getHeight()) / 2;
                                                    break;
                                                case 6:
                                                    centerx = 0;
                                                    centery = canvasheight - bitmaptext.getHeight();
                                                    break;
                                                case 7:
                                                    centerx = (canvaswidth - bitmaptext.getWidth()) / 2;
                                                    centery = canvasheight - bitmaptext.getHeight();
                                                    break;
                                                case 8:
                                                    centerx = canvaswidth - bitmaptext.getWidth();
                                                    centery = canvasheight - bitmaptext.getHeight();
                                                    break;
                                                default:
                                                    centerx = (canvaswidth - bitmaptext.getWidth()) / 2;
                                                    centery = (canvasheight - bitmaptext.getHeight()) / 2;
                                                    break;
                                            }

                                            // The module's own offset shifts the anchored spot.
                                            // The border is placed at the same point as the fill.
                                            int x = centerx + text.get_x();
                                            int y = centery + text.get_y();

                                            //shadowbitmap
                                            Bitmap bitmapshadow = null;
                                            // Shadow type 1 is a blur and 2 a long shadow; other
                                            // values draw none. Both helpers return canvas-sized
                                            // bitmaps with the shadow already at x,y, so they are
                                            // drawn at 0,0.
                                            if (text.get_shadowtype() == 1) {
                                                bitmapshadow = draw_shadowblur(bitmaptextborder, bitmaptext, canvaswidth, canvasheight, x, y, text.get_shadowblur(), text.get_shadowblurx(), text.get_shadowblury(),
                                                        text.get_shadowgradient(), text.get_shadowcolorstart(), text.get_shadowcolorend());
                                            } else if (text.get_shadowtype() == 2) {
                                                bitmapshadow = draw_shadowlong(bitmaptextborder, bitmaptext, canvaswidth, canvasheight, x, y, text.get_shadowlong(), text.get_shadowgradient(), text.get_shadowcolorstart(),
                                                        text.get_shadowcolorend());
                                            }

                                            // Shadow first, then border, then fill, so the fill
                                            // ends on top.
                                            if (bitmapshadow != null)
                                                canvas.drawBitmap(bitmapshadow, 0, 0, paint);

                                            if (bitmaptextborder != null)
                                                canvas.drawBitmap(bitmaptextborder, x, y, paint);

                                            canvas.drawBitmap(bitmaptext, x, y, paint);
                                        }
                                    }
                                    break;
                                case 4:
                                    //shapebitmap
                                    ClsWidgetShape shape = (ClsWidgetShape) widgetmodule.get_module();
                                    if (shape != null) {
                                        // The shape is a full-canvas bitmap drawn at 0,0, so it
                                        // lies over every module before it in the list.
                                        Bitmap bitmapshape = draw_shape(canvaswidth, canvasheight, shape.get_gradient(), shape.get_colorstart(), shape.get_colorend());
                                        if (bitmapshape != null)
                                            canvas.drawBitmap(bitmapshape, 0, 0, paint);
                                    }
                                    break;
                            }
                        }
                    }
                    // Only the latest render is published. One superseded by a newer draw_widget
                    // is dropped; one interrupted by onDestroy is still the latest and is kept.
                    if (threaddrawwidget == Thread.currentThread())
                        bitmapwidget = bitmap;
                    // A superseded worker does not overwrite bitmapwidget, so its result reflects
                    // an earlier render. It sends no message either way.
                    return bitmapwidget != null;
                }
                return true;
            }
        } catch (Exception e) {
            new ClsError().add_error(this, "WidgetEditorHomeComposeActivity", "run_drawwidget", e.getMessage(), 1, false, activitystatus);
        }
        return false;
    }

    /**
     * Returns a tight bitmap of the text transformed by matrix, or null for an empty or null text
     * or a zero canvas. size is a percentage of the longer canvas side and border a percentage of
     * the text size. Example: a 400×200 canvas with size 10 gives a 40 px text size, and border 5
     * gives a 2 px stroke.
     */
    private Bitmap draw_text(int canvaswidth, int canvasheight, String text, ClsFont font, int size, int alignment, int gradient, int colorstart, int colorend, boolean colorinverted, int border, boolean stroke,
                             Matrix matrix) {
        try {
            if ((canvaswidth > 0) && (canvasheight > 0) && (text != null) && (!text.isEmpty())) {
                int textwidth = Math.max(canvaswidth, canvasheight) * size / 100;

                int textstroke = textwidth * border / 100;

                Paint paint = ClsBitmapUtility.get_highqualitypaint(this);
                paint.setTextSize(textwidth);
                if (stroke) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(textstroke);
                }

                // The longest line by character count sets the width. allequal stays true only if
                // every line matches the first, ignoring case. Example: "Hi\nhi" keeps it true and
                // "Hi\nHey" makes it false, with "Hey" as the longest.
                String[] lines = text.split("\n");
                String longestline = lines[0];
                boolean allequal = true;
                for (int i = 1; i < lines.length; i++) {
                    if (i == 1)
                        allequal = longestline.equalsIgnoreCase(lines[i]);
                    else if (allequal)
                        allequal = longestline.equalsIgnoreCase(lines[i]);

                    if (lines[i].length() > longestline.length()) {
                        longestline = lines[i];
                    }
                }

                // Alignment matters only for several different lines: 0 centre, 1 left, 2 right. A
                // single line, or identical lines, is always centred.
                if ((lines.length > 1) && (!allequal)) {
                    switch (alignment) {
                        case 0:
                            paint.setTextAlign(Paint.Align.CENTER);
                            break;
                        case 1:
                            paint.setTextAlign(Paint.Align.LEFT);
                            break;
                        case 2:
                            paint.setTextAlign(Paint.Align.RIGHT);
                            break;
                    }
                } else {
                    paint.setTextAlign(Paint.Align.CENTER);
                }

                // A font file path wins, then a non-default font resource. Otherwise the paint's
                // default typeface stays.
                Typeface typeface = null;
                if (font.has_path())
                    typeface = Typeface.createFromFile(font.get_path());
                else if (!font.is_defaultresource())
                    typeface = ResourcesCompat.getFont(this, font.get_resource());

                if (typeface != null)
                    paint.setTypeface(typeface);

                Rect rectangle = new Rect();
                paint.getTextBounds(text, 0, text.length(), rectangle);

                // Width is the average glyph width of the longest line times its length, plus two
                // margins and the stroke. Example: "Hello" measuring 100 px gives 20 per glyph;
                // with height 30, range is 20 and a 2 px stroke adds 2, so the bitmap is
                // 20×5+20+20+2 = 142 wide. textstroke/2*2 rounds an odd stroke down, so 5 becomes
                // 4.
                int wcanvas = (int) (paint.measureText(longestline) / longestline.length());
                int hcanvas = rectangle.height();

                int range = Math.min(wcanvas, hcanvas);   //giusto per dare degli spazi

                wcanvas = (wcanvas * longestline.length()) + range + range + (textstroke / 2 * 2);
                // Each line takes its height plus one margin, with one more margin and the stroke
                // added. Example: two lines with hcanvas 30, range 20 and stroke 2 give
                // (30+20)×2+20+2 = 122.
                int	hcanvastot = ((hcanvas + range) * lines.length) + range + (textstroke / 2 * 2);

                Bitmap bitmapfont = Bitmap.createBitmap(wcanvas, hcanvastot, Bitmap.Config.ARGB_8888);
                Canvas canvasfont = new Canvas(bitmapfont);

                // The x position pairs with the paint's alignment: the centre for Align.CENTER,
                // the left margin for LEFT, and the width minus the margin for RIGHT. Each inset
                // includes half the stroke, so the outline is not cut off.
                int w = 0;
                if ((lines.length == 1) || allequal)
                    w = bitmapfont.getWidth() / 2;
                else {
                    switch (alignment) {
                        case 0:
                            w = bitmapfont.getWidth() / 2;
                            break;
                        case 1:
                            w = range + (textstroke / 2);
                            break;
                        case 2:
                            w = bitmapfont.getWidth() - range - (textstroke / 2);
                            break;
                    }
                }

                paint.setColor(colorstart);

                // h is a baseline, so it moves down before each line is drawn. Example: hcanvas
                // 30, stroke 2 and range 20 put the baselines at 51 and 102.
                int h = 0;
                for (String line : lines) {
                    h += (hcanvas + (textstroke / 2) + range);
                    canvasfont.drawText(line, w, h, paint);
                }

                // The fill pass lays the gradient over the whole bitmap: SRC_IN keeps colour only
                // where glyphs were drawn, and SRC_OUT, when colour is inverted, keeps it only
                // outside them. The stroke pass skips this and keeps its solid colour.
                if (!stroke) {
                    ClsBitmapUtility.add_gradientpaint(this, paint, canvasfont.getWidth(), canvasfont.getHeight(), gradient, colorstart, colorend);
                    if (colorinverted)
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
                    else
                        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    canvasfont.drawRect(0, 0, canvasfont.getWidth(), canvasfont.getHeight(), paint);
                }

                // Applies rotation and reflection with filtering. The result is the bounding box
                // of the transformed bitmap, so a rotated text can be larger than bitmapfont.
                return Bitmap.createBitmap(bitmapfont, 0, 0, bitmapfont.getWidth(), bitmapfont.getHeight(), matrix, true);
            }
        } catch (Exception e) {
            new ClsError().add_error(this, "WidgetEditorHomeComposeActivity", "draw_text", e.getMessage(), 1, false, activitystatus);
        }
        return null;
    }

    /**
     * Builds a silhouette at the size of the fill bitmap: border, then fill, then SRC_IN
     * recolouring with the shadow gradient. Border pixels beyond the fill bitmap's size are cut
     * off.
     */
    private Bitmap draw_shadow(Bitmap bitmaptextborder, Bitmap bitmaptext, int gradient, int colorstart, int colorend) {
        try {
            Bitmap bitmapshadow = Bitmap.createBitmap(bitmaptext.getWidth(), bitmaptext.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmapshadow);
            Paint paint = ClsBitmapUtility.get_highqualitypaint(this);

            if (bitmaptextborder != null)
                canvas.drawBitmap(bitmaptextborder, 0, 0, paint);

            canvas.drawBitmap(bitmaptext, 0, 0, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            ClsBitmapUtility.add_gradientpaint(this, paint, bitmapshadow.getWidth(), bitmapshadow.getHeight(), gradient, colorstart, colorend);

            canvas.drawRect(0, 0, bitmapshadow.getWidth(), bitmapshadow.getHeight(), paint);

            return bitmapshadow;
        } catch (Exception e) {
            new ClsError().add_error(this, "WidgetEditorHomeComposeActivity", "draw_shadow", e.getMessage(), 1, false, activitystatus);
        }
        return null;
    }

    private Bitmap draw_blur(Bitmap bitmapsource, int blur) {
        try {
            // Blurring at half size means less work, and scaling back up spreads the blur further:
            // radius 10 here spans about 20 px at full size. A source 1 px wide or high halves to
            // 0 and fails, which returns null.
            Bitmap bitmapdest = Bitmap.createScaledBitmap(bitmapsource, bitmapsource.getWidth() / 2, bitmapsource.getHeight() / 2, true);
            // The output allocation needs its own mutable ARGB_8888 bitmap, separate from the
            // input.
            Bitmap bitmapscaledest = bitmapdest.copy(Bitmap.Config.ARGB_8888, true);

            RenderScript rs = RenderScript.create(this);
            try {
                ScriptIntrinsicBlur intrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

                Allocation input = Allocation.createFromBitmap(rs, bitmapdest);
                Allocation output = Allocation.createFromBitmap(rs, bitmapscaledest);

                // ScriptIntrinsicBlur accepts radii above 0 and up to 25. Other values throw, and
                // the catch below turns that into null, so no shadow is drawn.
                intrinsicBlur.setRadius(blur);
                intrinsicBlur.setInput(input);
                intrinsicBlur.forEach(output);
                output.copyTo(bitmapscaledest);
            } finally {
                // The RenderScript context is destroyed even if the blur throws, so each call
                // frees what it created.
                rs.destroy();
            }

            return Bitmap.createScaledBitmap(bitmapscaledest, bitmapsource.getWidth(), bitmapsource.getHeight(), true);

        } catch (Exception e) {
            new ClsError().add_error(this, "WidgetEditorHomeComposeActivity", "draw_blur", e.getMessage(), 1, false, activitystatus);
        }
        return null;
    }

    /**
     * Places the silhouette on a canvas-sized bitmap at the text's spot, shifted by blurx and
     * blury, then blurs that whole bitmap. The blurred result is returned and drawn at 0,0.
     */
    private Bitmap draw_shadowblur(Bitmap bitmaptextborder, Bitmap bitmaptext, int canvaswidth, int canvasheight, int x, int y, int blur, int blurx, int blury, int gradient, int colorstart, int colorend) {
        try {
            Bitmap bitmapshadow = draw_shadow(bitmaptextborder, bitmaptext, gradient, colorstart, colorend);
            if (bitmapshadow != null) {
                Bitmap bitmapshadowstroke = Bitmap.createBitmap(canvaswidth, canvasheight,Bitmap.Config.ARGB_8888);
                Canvas canvasshadowstroke = new Canvas(bitmapshadowstroke);
                Paint paint = ClsBitmapUtility.get_highqualitypaint(this);
                canvasshadowstroke.drawBitmap(bitmapshadow, x + blurx, y + blury, paint);

                Bitmap bitmapshadowblur = draw_blur(bitmapshadowstroke, blur);

                if (bitmapshadowblur != null)
                    canvasshadowstroke.drawBitmap(bitmapshadowblur, 0, 0, paint);

                return bitmapshadowblur;
            }
        } catch (Exception e) {
            new ClsError().add_error(this, "WidgetEditorHomeComposeActivity", "draw_shadowblur", e.getMessage(), 1, false, activitystatus);
        }
        return null;
    }

    private Bitmap draw_shadowlong(Bitmap bitmaptextborder, Bitmap bitmaptext, int canvaswidth, int canvasheight, int x, int y, int angle, int gradient, int colorstart, int colorend) {
        try {
            Bitmap bitmapshadow = draw_shadow(bitmaptextborder, bitmaptext, gradient, colorstart, colorend);
            if (bitmapshadow != null) {
                Bitmap bitmapshadowstroke = Bitmap.createBitmap(canvaswidth, canvasheight,Bitmap.Config.ARGB_8888);
                Canvas canvasshadowstroke = new Canvas(bitmapshadowstroke);
                Paint paint = ClsBitmapUtility.get_highqualitypaint(this);

                // A negative angle is first turned positive (-90 becomes 270). The step direction
                // is (sin, cos) of 90 minus the angle: 0 steps right, 90 down, 270 up, and 45
                // diagonally down-right.
                final float radians = (float) Math.toRadians(90 - (angle < 0 ? (360 - Math.abs(angle)) : angle));

                double x2 = Math.max(canvaswidth, canvasheight) * Math.sin(radians) + x;
                double y2 = Math.max(canvaswidth, canvasheight) * Math.cos(radians) + y;

                // The target point lies one longer-canvas-side away along the angle, so max equals
                // that side. Example: a 400×200 canvas stamps 400 copies.
                double max = Math.hypot(x - x2, y - y2);

                double px = x;
                double py = y;

                // repeat the shadow step by step along the angle to build the long shadow
                for (int i = 0; i < max; i++) {
                    px += Math.sin(radians);
                    py += Math.cos(radians);
                    canvasshadowstroke.drawBitmap(bitmapshadow, (int) px, (int) py, paint);
                }

                // Recolours every stamped pixel at once with SRC_IN, so the gradient runs across
                // the whole canvas rather than per stamp.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                ClsBitmapUtility.add_gradientpaint(this, paint, bitmapshadowstroke.getWidth(), bitmapshadowstroke.getHeight(), gradient, colorstart, colorend);

                canvasshadowstroke.drawRect(0, 0, bitmapshadowstroke.getWidth(), bitmapshadowstroke.getHeight(), paint);

                return bitmapshadowstroke;
            }
        } catch (Exception e) {
            new ClsError().add_error(this, "WidgetEditorHomeComposeActivity", "draw_shadowlong", e.getMessage(), 1, false, activitystatus);
        }
        return null;
    }

    /**
     * Returns a canvas-sized bitmap filled with colorstart, which run_drawwidget draws at 0,0.
     */
    private Bitmap draw_shape(int canvaswidth, int canvasheight, int gradient, int colorstart, int colorend) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(canvaswidth, canvasheight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            Paint paint = ClsBitmapUtility.get_highqualitypaint(this);

            //draw shape
            canvas.drawColor(colorstart);

            return bitmap;
        } catch (Exception e) {
            new ClsError().add_error(this, "WidgetEditorHomeComposeActivity", "draw_shadowlong", e.getMessage(), 1, false, activitystatus);
        }
        return null;
    }
}
