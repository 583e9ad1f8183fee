/*
 * Lets the user edit a template color as a single color or as a two-stop gradient, read from
 * TemplateData and written back to it. onCreate applies the theme, inflates the layout, binds the
 * views in initViews, seeds them from the template in applyTemplateColors, and only then wires the
 * listeners. The picker view, the hex text fields and the color panels are kept in step by
 * listeners that share three fields: suppressTextWatcher, gradientMode and endSelected. Saving
 * from the app bar checks the hex text, demands fully opaque colors for templates without alpha,
 * stores the colors and gradient type, and closes the screen.
 */
package com.garmera.creative.utility;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import common.core.app.base.AppSettings;
import app.core.ErrorLogger;
import common.core.app.base.TemplateData;

import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.jaredrummler.android.colorpicker.ColorPickerView;
import com.garmera.creative.R;
import com.garmera.creative.cls.analytics.AnalyticsLogger;

public class ColorPicker extends AppCompatActivity {

    /**
     * Read in applyTheme and used again by onCreateOptionsMenu to choose the icon tint.
     */
    private AppSettings appSettings;

    /**
     * Source of the starting colors and the alpha and gradient options, and the target of the
     * save.
     */
    private TemplateData templateData;

    private ColorPickerView colorPickerView;
    private LinearLayout editColorLayout;
    private ColorPanelView oldColorPanel;
    private EditText oldColorText;
    private ColorPanelView newColorPanel;
    private EditText newColorText;
    private ImageButton horizontalButton;
    private ImageButton verticalButton;
    private ImageButton diagonalButton;
    private ImageButton radialButton;
    private EditText gradientStartText;
    private EditText gradientEndText;
    private LinearLayout gradientLayout;
    private ColorPanelView startColorPanel;
    private ColorPanelView endColorPanel;

    /**
     * Set to true just before a text field is filled from code. The next onTextChanged of a
     * watched field clears it instead of parsing the text and pushing it back into the picker,
     * which avoids a picker-to-text-to-picker loop. One flag covers one setText, so each
     * programmatic write sets it again.
     */
    private boolean suppressTextWatcher;
    /**
     * 0 means a single color, and 1 to 4 match the horizontal, vertical, diagonal and radial
     * buttons; any other value hides both the single-color and the gradient layouts.
     */
    private int gradientMode;
    /**
     * In gradient mode, decides whether picker and text edits go to the end panel (true) or to the
     * start panel (false).
     */
    private boolean endSelected;


    /**
     * Formats an ARGB int as '#' plus eight upper-case hex digits, left-padding the output of
     * Integer.toHexString, which drops leading zeros. Example: 255 gives "FF", length 2, which is
     * padded to "#000000FF"; 0xFF00FF00 already has eight digits and becomes "#FF00FF00". If
     * formatting throws, the error is logged and hexColor is returned as it stood, empty if
     * nothing was formatted yet.
     */
    private String colorToHex(int c) {
        String hexColor = "";

        try {
            hexColor = Integer.toHexString(c).toUpperCase();

            switch (hexColor.length()) {

                case 1:
                    hexColor = "0000000" + hexColor;
                    break;
                case 2:
                    hexColor = "000000" + hexColor;
                    break;
                case 3:
                    hexColor = "00000" + hexColor;
                    break;
                case 4:
                    hexColor = "0000" + hexColor;
                    break;
                case 5:
                    hexColor = "000" + hexColor;
                    break;
                case 6:
                    hexColor = "00" + hexColor;
                    break;
                case 7:
                    hexColor = "0" + hexColor;
                    break;
                case 8:
                    break;
                default:
                    hexColor = "00000000";
                    break;
            }

            hexColor = "#" + hexColor;
        }
        catch (Exception e) {
            ErrorLogger el = new ErrorLogger();
            el.log(this, "ColorPicker", "get_hexcolor", e.getMessage());
        }

        return hexColor;
    }

    /**
     * Wires every interactive view. It runs after applyTemplateColors, so the seeding setText
     * calls reach no watcher. Any failure while attaching is logged, and the listeners after the
     * failing one are not attached.
     */
    private void setupListeners() {

        try {
            // Picker moves are mirrored into the new-color panel and text. In gradient mode they
            // also go to the selected endpoint only; in single-color mode both endpoint panels and
            // texts follow the picker.
            this.colorPickerView.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
                @Override
                public void onColorChanged(int c) {

                    try {
                        newColorPanel.setColor(c);
                        String sc = colorToHex(c);
                        // Each programmatic setText below is preceded by setting the flag, because
                        // the receiving watcher clears it after one call; without the flag that
                        // watcher would parse the text and set the picker again.
                        suppressTextWatcher = true;
                        newColorText.setText(sc);

                        if (gradientMode > 0) {

                            if (endSelected) {
                                endColorPanel.setColor(c);
                                suppressTextWatcher = true;
                                gradientEndText.setText(sc);
                            }
                            else {
                                startColorPanel.setColor(c);
                                suppressTextWatcher = true;
                                gradientStartText.setText(sc);
                            }
                        }
                        else {
                            startColorPanel.setColor(c);
                            endColorPanel.setColor(c);
                            suppressTextWatcher = true;
                            gradientStartText.setText(sc);
                            suppressTextWatcher = true;
                            gradientEndText.setText(sc);
                        }
                    }
                    catch (Exception e) {
                        ErrorLogger el = new ErrorLogger();
                        el.log(ColorPicker.this, "ColorPicker", "onColorChanged", e.getMessage());
                    }
                }
            });

            // The four gradient buttons pass modes 1 to 4. Pressing the active button again
            // returns to mode 0, as handled in selectGradientType.
            this.horizontalButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        selectGradientType(1);
                    }
                    catch (Exception e) {
                        ErrorLogger el = new ErrorLogger();
                        el.log(ColorPicker.this, "ColorPicker", "onClick", e.getMessage());
                    }
                }
            });

            this.verticalButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        selectGradientType(2);
                    }
                    catch (Exception e) {
                        ErrorLogger el = new ErrorLogger();
                        el.log(ColorPicker.this, "ColorPicker", "onClick", e.getMessage());
                    }
                }
            });

            this.diagonalButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        selectGradientType(3);
                    }
                    catch (Exception e) {
                        ErrorLogger el = new ErrorLogger();
                        el.log(ColorPicker.this, "ColorPicker", "onClick", e.getMessage());
                    }
                }
            });

            this.radialButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        selectGradientType(4);
                    }
                    catch (Exception e) {
                        ErrorLogger el = new ErrorLogger();
                        el.log(ColorPicker.this, "ColorPicker", "onClick", e.getMessage());
                    }
                }
            });

            this.gradientStartText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {

                    try {
                        // Typing in the start field makes the start endpoint the target, so the
                        // branch further down writes to the start panel.
                        endSelected = false;

                        // A value without a leading '#' is rewritten with one and the cursor is
                        // moved to the end; that setText runs this watcher again with the prefixed
                        // text.
                        if (!s.toString().startsWith("#")) {
                            String sc = "#" + s;
                            gradientStartText.setText(sc);
                            gradientStartText.setSelection(gradientStartText.getText().length());
                        }

                        // User edits are parsed and pushed to the picker and panels; when the flag
                        // is set, the change came from code and only the flag is cleared. Parse
                        // errors from partly typed values fall into the empty catch, so nothing
                        // changes until the text is a valid color.
                        if (!suppressTextWatcher) {
                            int c = Color.parseColor(s.toString());
                            colorPickerView.setColor(c);
                            newColorPanel.setColor(c);

                            if (gradientMode > 0) {

                                if (endSelected) endColorPanel.setColor(c);
                                else startColorPanel.setColor(c);
                            }
                        }
                        else suppressTextWatcher = false;
                    }
                    catch (Exception e) {

                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // Tapping the start panel makes it the target and loads its color into the picker, the
            // new-color panel and the new-color text. That setText is not preceded by the flag, so
            // the new-color watcher also parses it and, in gradient mode, writes the same color
            // back to the start panel.
            this.startColorPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        endSelected = false;
                        int c = startColorPanel.getColor();
                        colorPickerView.setColor(c);
                        newColorPanel.setColor(c);
                        String sc = colorToHex(c);
                        newColorText.setText(sc);
                    }
                    catch (Exception e) {
                        ErrorLogger el = new ErrorLogger();
                        el.log(ColorPicker.this, "ColorPicker", "onClick", e.getMessage());
                    }
                }
            });

            // Mirrors the start field: typing here makes the end endpoint the target.
            this.gradientEndText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {

                    try {
                        endSelected = true;

                        if (!s.toString().startsWith("#")) {
                            String sc = "#" + s;
                            gradientEndText.setText(sc);
                            gradientEndText.setSelection(gradientEndText.getText().length());
                        }

                        if (!suppressTextWatcher) {
                            int c = Color.parseColor(s.toString());
                            colorPickerView.setColor(c);
                            newColorPanel.setColor(c);

                            if (gradientMode > 0) {

                                if (endSelected) endColorPanel.setColor(c);
                                else startColorPanel.setColor(c);
                            }
                        }
                        else suppressTextWatcher = false;
                    }
                    catch (Exception e) {

                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // Works like the start panel, with the end panel as the target.
            this.endColorPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        endSelected = true;
                        int c = endColorPanel.getColor();
                        colorPickerView.setColor(c);
                        newColorPanel.setColor(c);
                        String sc = colorToHex(c);
                        newColorText.setText(sc);
                    }
                    catch (Exception e) {
                        ErrorLogger el = new ErrorLogger();
                        el.log(ColorPicker.this, "ColorPicker", "onClick", e.getMessage());
                    }
                }
            });

            // Edits to the new-color field go through the same prefix, flag and parse steps but
            // leave endSelected unchanged. In gradient mode the color therefore goes to whichever
            // endpoint was chosen last.
            this.newColorText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {

                    try {

                        if (!s.toString().startsWith("#")) {
                            String sc = "#" + s;
                            newColorText.setText(sc);
                            newColorText.setSelection(newColorText.getText().length());
                        }

                        if (!suppressTextWatcher) {
                            int c = Color.parseColor(s.toString());
                            colorPickerView.setColor(c);
                            newColorPanel.setColor(c);

                            if (gradientMode > 0) {

                                if (endSelected) endColorPanel.setColor(c);
                                else startColorPanel.setColor(c);
                            }
                        }
                        else suppressTextWatcher = false;
                    }
                    catch (Exception e) {

                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
        catch (Exception e) {
            ErrorLogger el = new ErrorLogger();
            el.log(this, "ColorPicker", "inizialize_click", e.getMessage());
        }
    }

    /**
     * Toggles the gradient mode and updates the button states and layouts. Pressing the active
     * mode's button returns to 0; entering a gradient from 0 first copies the current new color
     * into the start panel and targets the start. Example: in mode 2, selectGradientType(2) gives
     * 0 and shows the single-color editor; from 0, selectGradientType(1) copies the color and
     * shows the gradient layout with horizontal selected.
     */
    private void selectGradientType(int m) {

        try {

            if (this.gradientMode == m) {
                this.gradientMode = 0;
                this.endSelected = false;
            }
            else {
                // Switching straight from one gradient mode to another keeps both endpoint colors
                // and the current target.
                if (this.gradientMode == 0) {
                    this.startColorPanel.setColor(newColorPanel.getColor());
                    this.endSelected = false;
                }
                this.gradientMode = m;
            }

            switch (this.gradientMode) {

                case 1:
                    this.horizontalButton.setSelected(true);
                    this.verticalButton.setSelected(false);
                    this.diagonalButton.setSelected(false);
                    this.radialButton.setSelected(false);
                    this.editColorLayout.setVisibility(View.GONE);
                    this.gradientLayout.setVisibility(View.VISIBLE);
                    break;

                case 2:
                    this.horizontalButton.setSelected(false);
                    this.verticalButton.setSelected(true);
                    this.diagonalButton.setSelected(false);
                    this.radialButton.setSelected(false);
                    this.editColorLayout.setVisibility(View.GONE);
                    this.gradientLayout.setVisibility(View.VISIBLE);
                    break;

                case 3:
                    this.horizontalButton.setSelected(false);
                    this.verticalButton.setSelected(false);
                    this.diagonalButton.setSelected(true);
                    this.radialButton.setSelected(false);
                    this.editColorLayout.setVisibility(View.GONE);
                    this.gradientLayout.setVisibility(View.VISIBLE);
                    break;

                case 4:
                    this.horizontalButton.setSelected(false);
                    this.verticalButton.setSelected(false);
                    this.diagonalButton.setSelected(false);
                    this.radialButton.setSelected(true);
                    this.editColorLayout.setVisibility(View.GONE);
                    this.gradientLayout.setVisibility(View.VISIBLE);
                    break;

                case 0:
                    this.horizontalButton.setSelected(false);
                    this.verticalButton.setSelected(false);
                    this.diagonalButton.setSelected(false);
                    this.radialButton.setSelected(false);
                    this.editColorLayout.setVisibility(View.VISIBLE);
                    this.gradientLayout.setVisibility(View.GONE);
                    break;

                default:
                    this.horizontalButton.setSelected(false);
                    this.verticalButton.setSelected(false);
                    this.diagonalButton.setSelected(false);
                    this.radialButton.setSelected(false);
                    this.editColorLayout.setVisibility(View.GONE);
                    this.gradientLayout.setVisibility(View.GONE);
                    break;
            }
        } catch (Exception e) {
            ErrorLogger el = new ErrorLogger();
            el.log(this, "ColorPicker", "inizialize_gradientbutton", e.getMessage());
        }
    }

    /**
     * Seeds the screen from TemplateData in this order: alpha slider visibility, whether the
     * gradient section is shown, the gradient mode, then the start color into the picker and the
     * old, new and start panels and texts, and finally the end color into the end panel and text.
     */
    private void applyTemplateColors() {

        try {
            this.colorPickerView.setAlphaSliderVisible(this.templateData.hasAlpha());
            LinearLayout ll = (LinearLayout) this.findViewById(R.id.linearlayoutgradient_editcolor);
            if (this.templateData.allowsGradient()) ll.setVisibility(View.VISIBLE);
            else ll.setVisibility(View.GONE);
            // Runs before the colors are set. Because gradientMode starts at 0, a stored type of 0
            // takes the toggle branch and stays 0. A stored type of 1 to 4 copies the new panel's
            // current color into the start panel, and the lines below then overwrite it with the
            // template's start color.
            this.selectGradientType(this.templateData.getGradientType());
            // The old panel and text are set only here, so they keep showing the template's start
            // color while the user edits.
            int c = this.templateData.getStartColor();
            this.colorPickerView.setColor(c);
            this.oldColorPanel.setColor(c);
            this.newColorPanel.setColor(c);
            this.startColorPanel.setColor(c);
            String sc = this.colorToHex(c);
            this.suppressTextWatcher = true;
            this.oldColorText.setText(sc);
            this.newColorText.setText(sc);
            this.gradientStartText.setText(sc);
            c = this.templateData.getEndColor();
            this.endColorPanel.setColor(c);
            sc = this.colorToHex(c);
            this.suppressTextWatcher = true;
            this.gradientEndText.setText(sc);
        }
        catch (Exception e) {
            ErrorLogger el = new ErrorLogger();
            el.log(this, "ColorPicker", "inizialize_layout", e.getMessage());
        }
    }

    /**
     * Binds every view field, creates TemplateData, installs the toolbar as the action bar, resets
     * the three shared state fields and passes the screen name to AnalyticsLogger. It must run
     * after setContentView, since every lookup uses the inflated layout.
     */
    private void initViews() {

        try {
            this.templateData = new TemplateData(this);
            Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar_picker);
            this.setSupportActionBar(toolbar);
            // configure the action bar display options
            if (this.getSupportActionBar() != null) {
                this.getSupportActionBar().setDisplayShowTitleEnabled(false);
                this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                this.getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
            this.colorPickerView = (ColorPickerView) this.findViewById(R.id.colorpickerview_colorpicker);
            this.editColorLayout = (LinearLayout) this.findViewById(R.id.linearlayout_editcolor);
            this.oldColorPanel = (ColorPanelView) this.findViewById(R.id.colorpanelviewold_colorpicker);
            this.oldColorText = (EditText) this.findViewById(R.id.edittextcolorold_colorpicker);
            this.newColorPanel = (ColorPanelView) this.findViewById(R.id.colorpanelviewnew_colorpicker);
            this.newColorText = (EditText) this.findViewById(R.id.edittextcolornew_colorpicker);
            this.horizontalButton = (ImageButton) this.findViewById(R.id.button_horizontal);
            this.verticalButton = (ImageButton) this.findViewById(R.id.button_vertical);
            this.diagonalButton = (ImageButton) this.findViewById(R.id.button_diagonal);
            this.radialButton = (ImageButton) this.findViewById(R.id.button_radial);
            this.gradientStartText = (EditText) this.findViewById(R.id.edittextviewgradientstart_colorpicker);
            this.gradientEndText = (EditText) this.findViewById(R.id.edittextviewgradientend_colorpicker);
            this.gradientLayout = (LinearLayout) this.findViewById(R.id.layout_gradient);
            this.startColorPanel = (ColorPanelView) this.findViewById(R.id.colorpanelviewstart_colorpicker);
            this.endColorPanel = (ColorPanelView) this.findViewById(R.id.colorpanelviewend_colorpicker);

            this.suppressTextWatcher = false;
            this.gradientMode = 0;
            this.endSelected = false;

            AnalyticsLogger al = new AnalyticsLogger(this);
            al.log("ColorPicker");
        }
        catch (Exception e) {
            ErrorLogger el = new ErrorLogger();
            el.log(this, "ColorPicker", "inizialize_var", e.getMessage());
        }
    }

    /**
     * Loads AppSettings and applies the dark theme if it is set. It then either colors the status
     * bar (only below API 23) or goes fullscreen when the status bar option is off. It must run
     * before super.onCreate so the theme applies to the inflated views.
     */
    private void applyTheme() {

        try {
            this.appSettings = new AppSettings(this);
            if (this.appSettings.isDarkTheme()) this.setTheme(R.style.AppTheme_Dark);

            if (this.appSettings.useStatusBarColor()) {
                if (Build.VERSION.SDK_INT < 23)
                    getWindow().setStatusBarColor(ColorPicker.this.getResources().getColor(R.color.colorSurfaceDark));
            }
            else getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        catch (Exception e) {
            ErrorLogger el = new ErrorLogger();
            el.log(this, "ColorPicker", "set_theme", e.getMessage());
        }
    }

    /**
     * The order matters: theme, then super.onCreate and the layout, then the views, the template
     * values and finally the listeners. Any exception is logged, and the activity stays open in
     * whatever state it had reached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            this.applyTheme();
            super.onCreate(savedInstanceState);
            this.setContentView(R.layout.colorpicker_activity);
            // Keeps the soft keyboard hidden when the screen opens, even though it has text
            // fields.
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            this.initViews();
            this.applyTemplateColors();
            this.setupListeners();
        }
        catch (Exception e) {
            ErrorLogger el = new ErrorLogger();
            el.log(this, "ColorPicker", "onCreate", e.getMessage());
        }
    }

    /**
     * Inflates the app bar menu and tints every item icon with the on-surface color of the current
     * theme. An item without an icon, or an appSettings left unset, throws; the error is logged,
     * and the method still returns true so the menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        try {
            this.getMenuInflater().inflate(R.menu.appbar_colorpicker, menu);

            if (this.appSettings.isDarkTheme()) {

                for (int c=0; c<menu.size(); c++) {
                    menu.getItem(c).getIcon().setColorFilter(this.getResources().getColor(R.color.colorOnSurfaceDark), PorterDuff.Mode.SRC_ATOP);
                }
            }
            else {

                for (int c=0; c<menu.size(); c++) {
                    menu.getItem(c).getIcon().setColorFilter(this.getResources().getColor(R.color.colorOnSurface), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
        catch (Exception e) {
            ErrorLogger el = new ErrorLogger();
            el.log(this, "ColorPicker", "onCreateOptionsMenu", e.getMessage());
        }

        return true;
    }

    /**
     * Home and cancel close the screen without saving, while save validates and stores. Every path
     * ends by returning the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        try {
            int id = item.getItemId();

            //noinspection SimplifiableIfStatement
            if (id == android.R.id.home) {
                this.finish();
            }
            else {

                if (id == R.id.action_cancel) {

                    try {
                        this.finish();
                    }
                    catch (Exception e) {
                        ErrorLogger el = new ErrorLogger();
                        el.log(this, "ColorPicker", "onClick", e.getMessage());
                    }
                }
                else if (id == R.id.action_save) {

                    try {
                        // errore stays null only if the new-color text parses as a color.
                        // Otherwise a color-error toast is shown and nothing is saved.
                        String errore = null;

                        try {
                            Color.parseColor(this.newColorText.getText().toString());
                        }
                        catch (Exception e) {
                            errore = e.toString();
                        }

                        if (errore == null) {

                            if (!this.templateData.hasAlpha()) {
                                // Templates without alpha accept only fully opaque colors.
                                // Example: "#00FF00" gives "00FF00", length 6, which becomes
                                // "FF00FF00". An eight-digit value such as "80112233" is kept as
                                // it is and then fails the FF check.
                                String c = this.newColorText.getText().toString().substring(1);

                                // pad the color to eight digits with an opaque alpha
                                switch (c.length()) {

                                    case 1:
                                        c = "FF00000" + c;
                                        break;
                                    case 2:
                                        c = "FF0000" + c;
                                        break;
                                    case 3:
                                        c = "FF000" + c;
                                        break;
                                    case 4:
                                        c = "FF00" + c;
                                        break;
                                    case 5:
                                        c = "FF0" + c;
                                        break;
                                    case 6:
                                        c = "FF" + c;
                                        break;
                                    case 7:
                                        c = "F" + c;
                                        break;
                                    case 8:
                                        break;
                                    default:
                                        c = "FF000000";
                                        break;
                                }

                                // Saving needs the padded value to start with FF and, in gradient
                                // mode, both endpoint panels to have alpha 255; otherwise the
                                // background color error toast is shown. In single-color mode the
                                // endpoint panels are not checked.
                                if (c.startsWith("FF") && (this.gradientMode == 0
                                        || (Color.alpha(this.startColorPanel.getColor()) == 255
                                        && Color.alpha(this.endColorPanel.getColor()) == 255))) {
                                    // The padded value with '#' in front is parsed again. On
                                    // success it replaces the text, with the flag set so the
                                    // watcher does not apply it again.
                                    c = "#" + c;
                                    errore = null;

                                    try {
                                        Color.parseColor(c);
                                    }
                                    catch (Exception e) {
                                        errore = e.toString();
                                    }

                                    if (errore == null) {
                                        this.suppressTextWatcher = true;
                                        this.newColorText.setText(c);
                                        // In gradient mode both endpoint panels are stored.
                                        // Otherwise only the new-color panel is stored, as the
                                        // start color, and the stored end color is left untouched.
                                        // The mode and the changed mark are saved before the
                                        // screen finishes.
                                        if (this.gradientMode > 0) {
                                            this.templateData.setStartColor(this.startColorPanel.getColor());
                                            this.templateData.setEndColor(this.endColorPanel.getColor());
                                        }
                                        else this.templateData.setStartColor(this.newColorPanel.getColor());
                                        this.templateData.setGradientType(this.gradientMode);
                                        this.templateData.setChanged(true);
                                        this.finish();
                                    }
                                    else Toast.makeText(this, this.getResources().getString(R.string.colorpicker_colorerror), Toast.LENGTH_SHORT).show();
                                }
                                else Toast.makeText(this, this.getResources().getString(R.string.colorpicker_templatebackgroundcolorerror), Toast.LENGTH_SHORT).show();
                            }
                            else {
                                // With alpha allowed there is no opacity check, and the colors are
                                // stored directly.
                                if (this.gradientMode > 0) {
                                    this.templateData.setStartColor(this.startColorPanel.getColor());
                                    this.templateData.setEndColor(this.endColorPanel.getColor());
                                }
                                else this.templateData.setStartColor(this.newColorPanel.getColor());
                                this.templateData.setGradientType(this.gradientMode);
                                this.templateData.setChanged(true);
                                this.finish();
                            }
                        }
                        else Toast.makeText(this, this.getResources().getString(R.string.colorpicker_colorerror), Toast.LENGTH_SHORT).show();
                    }
                    catch (Exception e) {
                        ErrorLogger el = new ErrorLogger();
                        el.log(this, "ColorPicker", "onClick", e.getMessage());
                    }
                }
            }
        }
        catch (Exception e) {
            ErrorLogger el = new ErrorLogger();
            el.log(this, "ColorPicker", "onOptionsItemSelected", e.getMessage());
        }

        return super.onOptionsItemSelected(item);
    }
}
