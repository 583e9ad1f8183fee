/*
 * Screen that lists four module types (text, image, icons and shapes) and returns the chosen one
 * to its caller. Tapping a tile puts its number, 1 to 4, in the "moduletype" extra with RESULT_OK,
 * then leaves through ClsFinishUtility.finish_starthome. The back button and the toolbar up arrow
 * leave the same way without setting a result. Lifecycle callbacks keep activitystatus current, so
 * each error report carries the screen's state.
 */
package com.garmera.creative.widget_editor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsFinishUtility;
import com.garmera.creative.cls.ClsTheme;

public class WidgetEditorModulesActivity extends AppCompatActivity {

    //0 - started/resumed, 1 - paused/stopped, 2 - destroyed
    private int activitystatus;

    private ConstraintLayout layouttext;
    private ConstraintLayout layoutimage;
    private ConstraintLayout layouticons;
    private ConstraintLayout layoutshapes;

    /**
     * Order matters: super.onCreate, then set_theme with the screen's layout id, then
     * initialize_var, then initialize_click, which attaches listeners to the views found by
     * initialize_var.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        try {

            super.onCreate(savedInstanceState);
            ClsTheme.set_theme(this, R.layout.widget_editor_modules);
            this.initialize_var();
            this.initialize_click();

        } catch (Exception e) {
            new ClsError().add_error(this, "WidgetEditorModulesActivity", "onCreate", e.getMessage(), 0, true, activitystatus);
        }

    }

    /**
     * onPause and onStop mark the screen as 1, onStart and onResume as 0, and onDestroy as 2. Each
     * sets the field before calling super.
     */
    @Override
    public void onPause() {

        try {
            activitystatus = 1;
        } catch (Exception e) {
            new ClsError().add_error(this, "WidgetEditorModulesActivity", "onPause", e.getMessage(), 0, true, activitystatus);
        }

        super.onPause();
    }

    @Override
    public void onDestroy() {

        try {
            activitystatus = 2;
        } catch (Exception e) {
            new ClsError().add_error(this, "WidgetEditorModulesActivity", "onDestroy", e.getMessage(), 0, true, activitystatus);
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {

        try {
            activitystatus = 0;
        } catch (Exception e) {
            new ClsError().add_error(this, "WidgetEditorModulesActivity", "onResume", e.getMessage(), 0, true, activitystatus);
        }

        super.onResume();
    }

    @Override
    public void onStart() {

        try {
            activitystatus = 0;
        } catch (Exception e) {
            new ClsError().add_error(this, "WidgetEditorModulesActivity", "onStart", e.getMessage(), 0, true, activitystatus);
        }

        super.onStart();
    }

    @Override
    public void onStop() {

        try {
            activitystatus = 1;
        } catch (Exception e) {
            new ClsError().add_error(this, "WidgetEditorModulesActivity", "onStop", e.getMessage(), 0, true, activitystatus);
        }

        super.onStop();
    }

    /**
     * The up arrow leaves through finish_starthome without a result, and the call still falls
     * through to super, whose return value is used.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        try {

            if (item.getItemId() == android.R.id.home) {
                ClsFinishUtility.finish_starthome(this);
            }


        } catch (Exception e) {
            new ClsError().add_error(this, "WidgetEditorModulesActivity", "onOptionsItemSelected", e.getMessage(), 2, true, activitystatus);
        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * Sets the toolbar as the action bar with an up arrow and the title "Modules", then looks up
     * the four tiles by id. activitystatus also starts at 0 here.
     */
    private void initialize_var() {

        try {

            activitystatus = 0;

            setSupportActionBar((Toolbar) findViewById(R.id.toolbar_widget_editor_modules));
            setTitle("Modules");

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

            layouttext = (ConstraintLayout) findViewById(R.id.layout_text);
            layoutimage = (ConstraintLayout) findViewById(R.id.layout_image);
            layouticons = (ConstraintLayout) findViewById(R.id.layout_icons);
            layoutshapes = (ConstraintLayout) findViewById(R.id.layout_shapes);

        } catch (Exception e) {
            new ClsError().add_error(this, "WidgetEditorModulesActivity", "initialize_var", e.getMessage(), 0, true, activitystatus);
        }

    }

    private void initialize_click() {

        try {

            // Takes over back presses with an always-enabled callback, so back ends the screen the
            // same way as the up arrow. No result is set, so a caller waiting for one gets
            // Android's default RESULT_CANCELED.
            getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {

                    try {
                        ClsFinishUtility.finish_starthome(WidgetEditorModulesActivity.this);
                    } catch (Exception e) {
                        new ClsError().add_error(WidgetEditorModulesActivity.this, "WidgetEditorModulesActivity", "handleOnBackPressed", e.getMessage(), 2, true, activitystatus);
                    }

                }
            });

            // Tile-to-number mapping the caller must match: text 1, image 2, icons 3, shapes 4.
            layouttext.setOnClickListener(v -> {

                try {

                    finish_setresult(1);

                } catch (Exception e) {
                    new ClsError().add_error(this, "WidgetEditorModulesActivity", "onClick", e.getMessage(), 2, true, activitystatus);
                }

            });

            layoutimage.setOnClickListener(v -> {

                try {

                    finish_setresult(2);

                } catch (Exception e) {
                    new ClsError().add_error(this, "WidgetEditorModulesActivity", "onClick", e.getMessage(), 2, true, activitystatus);
                }

            });

            layouticons.setOnClickListener(v -> {

                try {

                    finish_setresult(3);

                } catch (Exception e) {
                    new ClsError().add_error(this, "WidgetEditorModulesActivity", "onClick", e.getMessage(), 2, true, activitystatus);
                }

            });

            layoutshapes.setOnClickListener(v -> {

                try {

                    finish_setresult(4);

                } catch (Exception e) {
                    new ClsError().add_error(this, "WidgetEditorModulesActivity", "onClick", e.getMessage(), 2, true, activitystatus);
                }

            });

        } catch (Exception e) {
            new ClsError().add_error(this, "WidgetEditorModulesActivity", "initialize_click", e.getMessage(), 0, true, activitystatus);
        }

    }

    /**
     * The result is set before finish_starthome is called, because Android delivers whatever
     * result is set when the activity finishes. Callers read the number from the "moduletype" int
     * extra.
     */
    private void finish_setresult(int moduletype) {

        try {

            Intent intent = new Intent();
            intent.putExtra("moduletype", moduletype);
            setResult(Activity.RESULT_OK, intent);
            ClsFinishUtility.finish_starthome(this);

        } catch (Exception e) {
            new ClsError().add_error(this, "WidgetEditorModulesActivity", "finish_setresult", e.getMessage(), 2, true, activitystatus);
        }

    }

}
