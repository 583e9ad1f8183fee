/*
 * Screen for composing a widget's text: the user types into an edit field whose content is
 * mirrored into a preview, while a list below shows option categories, and the clock category
 * opens a second list of time formats rendered with the current time. onCreate finds the views,
 * reads the incoming "text" extra and gets the local broadcast manager, then shows the options
 * list first. showinglist records which list is on screen so that back navigation and the refresh
 * broadcast act on the right one. While resumed, a local "refreshwidget" broadcast rebuilds the
 * clock list with fresh times, and the done action returns the edited text as the "text" result
 * extra.
 */
package com.garmera.creative.widget_editor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsFinishUtility;
import com.garmera.creative.cls.ClsTheme;
import com.garmera.creative.cls.widget.ClsWidgetTextOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class WidgetEditorHomeComposeTextOptionsActivity extends AppCompatActivity {

    /**
     * Lifecycle marker read by the adapter and passed to every ClsError report: 0 after setup,
     * onStart and onResume, 1 after onPause and onStop, 2 after onDestroy.
     */
    public int activitystatus;

    //var
    private int showinglist;
    /**
     * Current composed text; starts from the launching intent's "text" extra, or empty, follows
     * every edit, and is what finish_setresult returns.
     */
    private String text;

    //widget
    private RecyclerView recyclerview;
    private EditText edittext;
    private TextView textviewtitle;
    private TextView textview;

    //broadcast manager
    private LocalBroadcastManager localbroadcastmanager;

    //code
    private static final int LIST_NONE = 0;
    /**
     * Values of showinglist: LIST_NONE before any list is built, LIST_OPTIONS for the category
     * list, LIST_CLOCK for the time formats; back handling and the refresh receiver branch on
     * them.
     */
    private static final int LIST_OPTIONS = 1;
    private static final int LIST_CLOCK = 2;

    //broadcastreceiver
    private final BroadcastReceiver broadcastreceiver_refreshwidget = new BroadcastReceiver() {
        // Receives broadcasts only while the activity is resumed, since it is registered in
        // onResume and unregistered in onPause.
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Acts only while the clock list is visible; it is rebuilt with restorestate true,
                // so the times are recomputed from a new Date while the user's scroll position is
                // kept.
                if (intent.getAction() != null && intent.getAction().equals("refreshwidget")) {
                    Log.e("Test_Creative", "broadcastreceiver_refreshwidget");
                    if (showinglist == LIST_CLOCK) {
                        show_listclock(true);
                    }
                }
            } catch (Exception e) {
                new ClsError().add_error(WidgetEditorHomeComposeTextOptionsActivity.this, "WidgetEditorHomeComposeTextOptionsActivity", "onReceive", e.getMessage(), 0, true, activitystatus);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            // Receives this screen's layout resource before any of the view lookups in
            // initialize_var.
            ClsTheme.set_theme(this, R.layout.widget_editor_compose_text_option);

            // Order matters: initialize_var finds the views and fills text, initialize_layout
            // writes text into them and builds the first list, and initialize_click adds the
            // watcher only after that initial setText, so filling the field does not fire it.
            initialize_var();
            initialize_layout();
            initialize_click();
        } catch (Exception e) {
            new ClsError().add_error(this, "WidgetEditorHomeComposeTextOptionsActivity", "onCreate", e.getMessage(), 0, true, activitystatus);
        }
    }

    @Override
    public void onPause() {
        try {
            activitystatus = 1;

            if (localbroadcastmanager != null) {
                // Pairs with the registration in onResume, so no refresh is handled while the
                // screen is paused.
                localbroadcastmanager.unregisterReceiver(broadcastreceiver_refreshwidget);
            }
        } catch (Exception e) {
            new ClsError().add_error(this, "WidgetEditorHomeComposeTextOptionsActivity", "onPause", e.getMessage(), 0, true, activitystatus);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        try {
            activitystatus = 2;

            if (localbroadcastmanager != null) {
                localbroadcastmanager.unregisterReceiver(broadcastreceiver_refreshwidget);
            }
        } catch (Exception e) {
            new ClsError().add_error(this, "WidgetEditorHomeComposeTextOptionsActivity", "onDestroy", e.getMessage(), 0, true, activitystatus);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        try {
            activitystatus = 0;

            if (localbroadcastmanager != null) {
                // Registered again on each resume, with a filter for the same action the receiver
                // checks.
                localbroadcastmanager.registerReceiver(broadcastreceiver_refreshwidget, new IntentFilter("refreshwidget"));
            }
        } catch (Exception e) {
            new ClsError().add_error(this, "WidgetEditorHomeComposeTextOptionsActivity", "onResume", e.getMessage(), 0, true, activitystatus);
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        try {
            activitystatus = 0;
        } catch (Exception e) {
            new ClsError().add_error(this, "WidgetEditorHomeComposeTextOptionsActivity", "onStart", e.getMessage(), 0, true, activitystatus);
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        try {
            activitystatus = 1;
        } catch (Exception e) {
            new ClsError().add_error(this, "WidgetEditorHomeComposeTextOptionsActivity", "onStop", e.getMessage(), 0, true, activitystatus);
        }
        super.onStop();
    }

    //menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.toolbar_widget_editor_compose_text, menu);
        } catch (Exception e) {
            new ClsError().add_error(this, "WidgetEditorHomeComposeTextOptionsActivity", "onCreateOptionsMenu", e.getMessage(), 0, true, activitystatus);
        }
        // Returning true lets the inflated toolbar menu, which holds the done action, be
        // displayed.
        return true;
    }

    //menu selection
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == android.R.id.home) {
                // The up arrow goes through the back dispatcher, so it behaves like the back key:
                // from the clock list it returns to the options list instead of leaving.
                getOnBackPressedDispatcher().onBackPressed();
            } else if (item.getItemId() == R.id.action_done) {
                finish_setresult();
            }
        } catch (Exception e) {
            new ClsError().add_error(this, "WidgetEditorHomeComposeTextOptionsActivity", "onOptionsItemSelected", e.getMessage(), 2, true, activitystatus);
        }
        return super.onOptionsItemSelected(item);
    }

    private void initialize_var() {
        try {
            activitystatus = 0;

            Toolbar toolbar_compose_option = findViewById(R.id.toolbar_compose_option);
            setSupportActionBar(toolbar_compose_option);
            setTitle(getResources().getString(R.string.text));
            // getSupportActionBar returns null when no action bar is set, hence the check before
            // configuring it.
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

            textview = findViewById(R.id.text_preview);
            edittext = findViewById(R.id.text_preview_formula);
            textviewtitle = findViewById(R.id.text_title_title);

            recyclerview = findViewById(R.id.recyclerview_options);
            // Tells the RecyclerView that changes to adapter content do not change its own size.
            recyclerview.setHasFixedSize(true);
            recyclerview.setItemAnimator(null); //disable item animations
            recyclerview.setLayoutManager(new LinearLayoutManager(this));

            showinglist = LIST_NONE;

            if (getIntent() != null && getIntent().getExtras() != null) {
                text = getIntent().getExtras().getString("text");
            }
            // A missing intent, missing extras or a missing "text" key all leave text null, so it
            // is set to an empty string for the setText calls and the result extra.
            if (text == null) {
                text = "";
            }

            // Kept so the lifecycle methods can register and unregister the refresh receiver;
            // those calls are skipped while it is null.
            localbroadcastmanager = LocalBroadcastManager.getInstance(this);

        } catch (Exception e) {
            new ClsError().add_error(this, "WidgetEditorHomeComposeTextOptionsActivity", "initialize_var", e.getMessage(), 0, true, activitystatus);
        }
    }

    private void initialize_layout() {
        try {
            // Preview and editable field start with the same string; later edits keep them in step
            // through the watcher added in initialize_click.
            textview.setText(text);
            edittext.setText(text);

            show_listoptions();
        } catch (Exception e) {
            new ClsError().add_error(this, "WidgetEditorHomeComposeTextOptionsActivity", "initialize_layout", e.getMessage(), 0, true, activitystatus);
        }
    }

    private void initialize_click() {
        try {
            // Enabled from the start, so it replaces the default back handling for the activity's
            // whole life.
            OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    try {
                        // Only the clock list counts as a sublist: back from it rebuilds the
                        // options list, while back from the options list, or before any list
                        // exists, leaves through ClsFinishUtility without calling setResult.
                        if (showinglist != LIST_NONE && showinglist != LIST_OPTIONS) {
                            show_listoptions();
                        } else {
                            ClsFinishUtility.finish_starthome(WidgetEditorHomeComposeTextOptionsActivity.this);
                        }
                    } catch (Exception e) {
                        new ClsError().add_error(WidgetEditorHomeComposeTextOptionsActivity.this, "WidgetEditorHomeComposeTextOptionsActivity", "handleOnBackPressed", e.getMessage(), 2, true, activitystatus);
                    }
                }
            };
            getOnBackPressedDispatcher().addCallback(onBackPressedCallback);

            edittext.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        // Reads the field after each change and mirrors it into the preview, so
                        // text holds what is on screen when done is pressed.
                        text = edittext.getText().toString();
                        textview.setText(text);
                    } catch (Exception e) {
                        new ClsError().add_error(WidgetEditorHomeComposeTextOptionsActivity.this, "WidgetEditorHomeComposeTextOptionsActivity", "afterTextChanged", e.getMessage(), 0, false, activitystatus);
                    }
                }
            });
        } catch (Exception e) {
            new ClsError().add_error(WidgetEditorHomeComposeTextOptionsActivity.this, "WidgetEditorHomeComposeTextOptionsActivity", "initialize_click", e.getMessage(), 0, true, activitystatus);
        }
    }

    /**
     * Builds the top-level category list with ids 0 to 6, each with a title and an icon and a null
     * description; the adapter gives only id 0 a click action.
     */
    private void show_listoptions() {
        try {
            ArrayList<ClsWidgetTextOptions> list_widgettextoptions = new ArrayList<>();
            list_widgettextoptions.add(new ClsWidgetTextOptions(0, getResources().getString(R.string.clock), ContextCompat.getDrawable(this, R.drawable.time), null));
            list_widgettextoptions.add(new ClsWidgetTextOptions(1, getResources().getString(R.string.date), ContextCompat.getDrawable(this, R.drawable.calendar), null));
            list_widgettextoptions.add(new ClsWidgetTextOptions(2, getResources().getString(R.string.weather), ContextCompat.getDrawable(this, R.drawable.mode_light), null));
            list_widgettextoptions.add(new ClsWidgetTextOptions(3, getResources().getString(R.string.position), ContextCompat.getDrawable(this, R.drawable.location), null));
            list_widgettextoptions.add(new ClsWidgetTextOptions(4, getResources().getString(R.string.music), ContextCompat.getDrawable(this, R.drawable.ringtones), null));
            list_widgettextoptions.add(new ClsWidgetTextOptions(5, getResources().getString(R.string.battery), ContextCompat.getDrawable(this, R.drawable.battery), null));
            list_widgettextoptions.add(new ClsWidgetTextOptions(6, getResources().getString(R.string.system), ContextCompat.getDrawable(this, R.drawable.system), null));

            WidgetEditorHomeComposeTextOptionsAdapter widgeteditorhomecomposetextoptionsadapter = new WidgetEditorHomeComposeTextOptionsAdapter(list_widgettextoptions, WidgetEditorHomeComposeTextOptionsActivity.this);
            recyclerview.setAdapter(widgeteditorhomecomposetextoptionsadapter);

            textviewtitle.setText(R.string.options);

            // Set last, so if any earlier step throws, showinglist keeps its previous value.
            showinglist = LIST_OPTIONS;
        } catch (Exception e) {
            new ClsError().add_error(WidgetEditorHomeComposeTextOptionsActivity.this, "WidgetEditorHomeComposeTextOptionsActivity", "show_fragmentoptions", e.getMessage(), 0, true, activitystatus);
        }
    }

    /**
     * Builds the clock sublist of eleven entries, ids 100 to 110, each titled by a format name and
     * described by the current time in that format. restorestate true, used by the refresh
     * broadcast, keeps the scroll position of the list being replaced; false, used when opening
     * from the options list, skips the restore because the saved state describes that other list.
     */
    public void show_listclock(boolean restorestate) {
        try {
            Parcelable recyclerviewstate = null;
            if (recyclerview.getLayoutManager() != null) {
                // Taken before setAdapter, because swapping the adapter discards the current
                // layout; onRestoreInstanceState later reapplies it to the new items.
                recyclerviewstate = recyclerview.getLayoutManager().onSaveInstanceState();
            }

            // One Date is shared by all entries so every sample shows the same instant. At 9:05 in
            // the morning "H:mm" gives 9:05, "HH:mm" gives 09:05, "h:mm aa" gives 9:05 followed by
            // the locale's AM marker, "m" gives 5 and "mm" gives 05.
            Date date = new Date();

            ArrayList<ClsWidgetTextOptions> list_widgettextoptions = new ArrayList<>();
            // The fourth argument is shown by the adapter as the row's description; the drawable
            // is null, so no icon is drawn.
            list_widgettextoptions.add(new ClsWidgetTextOptions(100, getResources().getString(R.string.clock24h), null, new SimpleDateFormat("H:mm", Locale.getDefault()).format(date)));
            list_widgettextoptions.add(new ClsWidgetTextOptions(101, getResources().getString(R.string.clock24hwith0), null, new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date)));
            list_widgettextoptions.add(new ClsWidgetTextOptions(102, getResources().getString(R.string.clock12h), null, new SimpleDateFormat("h:mm aa", Locale.getDefault()).format(date)));
            list_widgettextoptions.add(new ClsWidgetTextOptions(103, getResources().getString(R.string.clock12hwith0), null, new SimpleDateFormat("hh:mm aa", Locale.getDefault()).format(date)));
            list_widgettextoptions.add(new ClsWidgetTextOptions(104, getResources().getString(R.string.hours24h), null, new SimpleDateFormat("H", Locale.getDefault()).format(date)));
            list_widgettextoptions.add(new ClsWidgetTextOptions(105, getResources().getString(R.string.hours24hwith0), null, new SimpleDateFormat("HH", Locale.getDefault()).format(date)));
            list_widgettextoptions.add(new ClsWidgetTextOptions(106, getResources().getString(R.string.hours12h), null, new SimpleDateFormat("h", Locale.getDefault()).format(date)));
            list_widgettextoptions.add(new ClsWidgetTextOptions(107, getResources().getString(R.string.hours12hwith0), null, new SimpleDateFormat("hh", Locale.getDefault()).format(date)));
            list_widgettextoptions.add(new ClsWidgetTextOptions(108, getResources().getString(R.string.minutes), null, new SimpleDateFormat("m", Locale.getDefault()).format(date)));
            list_widgettextoptions.add(new ClsWidgetTextOptions(109, getResources().getString(R.string.minuteshwith0), null, new SimpleDateFormat("mm", Locale.getDefault()).format(date)));
            list_widgettextoptions.add(new ClsWidgetTextOptions(110, getResources().getString(R.string.ampm), null, new SimpleDateFormat("aa", Locale.getDefault()).format(date)));

            WidgetEditorHomeComposeTextOptionsAdapter widgeteditorhomecomposetextoptionsadapter = new WidgetEditorHomeComposeTextOptionsAdapter(list_widgettextoptions, WidgetEditorHomeComposeTextOptionsActivity.this);
            recyclerview.setAdapter(widgeteditorhomecomposetextoptionsadapter);

            // getLayoutManager is present here whenever recyclerviewstate is set, since the state
            // was only taken from an existing layout manager.
            if (recyclerviewstate != null && restorestate) {
                recyclerview.getLayoutManager().onRestoreInstanceState(recyclerviewstate);
            }

            textviewtitle.setText(R.string.clock);

            showinglist = LIST_CLOCK;
        } catch (Exception e) {
            new ClsError().add_error(WidgetEditorHomeComposeTextOptionsActivity.this, "WidgetEditorHomeComposeTextOptionsActivity", "show_fragmentoptions", e.getMessage(), 0, true, activitystatus);
        }
    }

    /**
     * Returns text under the same "text" key it arrived with and sets RESULT_OK before leaving;
     * the back paths leave without calling setResult.
     */
    private void finish_setresult() {
        try {
            Intent intent = new Intent();
            intent.putExtra("text", text);
            setResult(RESULT_OK, intent);
            ClsFinishUtility.finish_starthome(WidgetEditorHomeComposeTextOptionsActivity.this);
        } catch (Exception e) {
            new ClsError().add_error(WidgetEditorHomeComposeTextOptionsActivity.this, "WidgetEditorHomeComposeTextOptionsActivity", "finish_setresult", e.getMessage(), 2, true, activitystatus);
        }
    }

}
