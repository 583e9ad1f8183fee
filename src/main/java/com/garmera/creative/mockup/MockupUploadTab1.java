/*
 * Runs the first step of uploading or editing a mockup. The user picks a device-frame image, then
 * enters a title, tagged text, a screen resolution and four screen-corner coordinates, and the
 * values are checked and written into the host activity's mockup. All working state is shared
 * through the attached MockupUploadActivity: its editedMockup, originalMockup, imageUri,
 * mockupBitmap and mentions fields. onCreateView binds the widgets, fills them from editedMockup
 * or from the strings given to the constructor, and wires the listeners. Next runs
 * check_validmockup and, only if it passes, save_mockup and then showFragmentTab2. A picked image
 * passes through check_selectedimage, which checks its short side and file size before storing it,
 * starting palette extraction and guessing whether its background is transparent.
 */
package com.garmera.creative.mockup;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.palette.graphics.Palette;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garmera.creative.R;
import app.core.BinaryUtility;
import app.core.ErrorLogger;
import app.core.MacTextViewUtility;
import app.core.PaletteUtility;
import app.core.PermissionUtility;
import app.core.TextUtility;
import app.core.TraceTags;
import com.garmera.creative.cls.colorize_chars.ClsColorizeChars;
import app.mockup2.Mockup;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public class MockupUploadTab1 extends Fragment {

    /**
     * Host activity, set in onAttach. Every shared upload field, and the uploadState passed to
     * each error log, is reached through it, so the fragment must be attached before any other
     * method here runs.
     */
    private MockupUploadActivity mockupuploadactivity;
    /**
     * Main colour from the asynchronous Palette pass started in check_selectedimage. It is reset
     * to 0 when a new image is accepted, so save_mockup stores 0 if Next is pressed before the
     * palette callback has fired.
     */
    private int mockupColorPalette;

    private Button buttonnext;
    /**
     * Preview showing either the stored thumbnail of the edited mockup or the picked image, chosen
     * by initialize_imageviewlayout.
     */
    private ImageView imageview;
    /**
     * Opens the image picker. It is hidden when an existing valid mockup is being edited, because
     * that image cannot be replaced here.
     */
    private Button buttonselect;
    private EditText edittexttitle;
    private MultiAutoCompleteTextView mactextviewtext;
    /**
     * Screen resolution boxes; check_validmockup accepts only integers above zero in both.
     */
    private EditText edittextscreenwidth;
    private EditText edittextscreenheight;
    /**
     * Corner boxes hold an x and a y for each of the four screen corners, in pixels of the mockup
     * bitmap.
     */
    private EditText edittextlefttopx;
    private EditText edittextlefttopy;
    private EditText edittextrighttopx;
    private EditText edittextrighttopy;
    private EditText edittextleftbottomx;
    private EditText edittextleftbottomy;
    private EditText edittextrightbottomx;
    private EditText edittextrightbottomy;
    /**
     * Transparent background flag. It is set by the user, restored from editedMockup, or
     * overwritten by check_transparentbackground after a pick. When on, check_validmockup skips
     * the transparency probes outside the corners.
     */
    private SwitchCompat switchcompacttransparentbackground;
    /**
     * Bytes per megabyte, used to turn a byte count into megabytes: 3,145,728 bytes / 1,048,576 =
     * 3.0.
     */
    private static final double FILE_1MEGABYTE = 1024d * 1024d;
    /**
     * Wraps the text box; the activity's colorizer reads tags and mentions from it in
     * check_validmockup and save_mockup.
     */
    private ClsColorizeChars colorizecharstext;
    /**
     * Suggestion mode returned by updateSuggestions on each text change and passed back into
     * findTokenStart, so the tokenizer splits text the same way the last suggestion update did.
     */
    private int adaptertypetext;
    /**
     * Smallest allowed short side in pixels. A 1080x1920 pick passes because 1080 ≥ 720; a 600x800
     * pick is refused because 600 < 720.
     */
    private static final int MOCKUP_MINRESOLUTION = 720;
    /**
     * How many of the four near-corner probes in check_transparentbackground must be transparent
     * before the background switch is turned on.
     */
    private static final int TRANSPARENTBACKGROUND_COUNT = 2;
    private MacTextViewUtility mactextviewutility;
    /**
     * Texts for initialize_layout to put into the widgets when the activity has no editedMockup.
     * clone fills these from the live widgets for the new instance.
     */
    private String edittexttitletext;
    private String mactextviewtexttext;
    private String edittextscreenwidthtext;
    private String edittextscreenheighttext;
    private String edittextlefttopxtext;
    private String edittextlefttopytext;
    private String edittextrighttopxtext;
    private String edittextrighttopytext;
    private String edittextleftbottomxtext;
    private String edittextleftbottomytext;
    private String edittextrightbottomxtext;
    private String edittextrightbottomytext;
    private boolean switchcompacttransparentbackgroundchecked;
    /**
     * Created in initialize_var, resumed in onResume, destroyed in onDestroy, and handed to
     * updateSuggestions on every text change.
     */
    private TraceTags tracetags;

    /**
     * Default instance: every restored text is empty and the transparent switch is off, so the
     * form starts blank unless editedMockup exists.
     */
    public MockupUploadTab1() {
        try {
            this.edittexttitletext = "";
            this.mactextviewtexttext = "";
            this.edittextscreenwidthtext = "";
            this.edittextscreenheighttext = "";
            this.edittextlefttopxtext = "";
            this.edittextlefttopytext = "";
            this.edittextrighttopxtext = "";
            this.edittextrighttopytext = "";
            this.edittextleftbottomxtext = "";
            this.edittextleftbottomytext = "";
            this.edittextrightbottomxtext = "";
            this.edittextrightbottomytext = "";
            this.switchcompacttransparentbackgroundchecked = false;
        } catch (Exception e) {
            new ErrorLogger().logError(this.mockupuploadactivity, "MockupUploadTab1", "MockupUploadTab1", e.getMessage(), 0, true, this.mockupuploadactivity.uploadState);
        }
    }

    /**
     * Carries form contents into a new instance. The values reach the widgets only in
     * initialize_layout, and only if editedMockup is null at that time.
     */
    public MockupUploadTab1(String edittexttitle, String mactextviewtext, String edittextscreenwidth, String edittextscreenheight,
                            String edittextlefttopx, String edittextlefttopy, String edittextrighttopx, String edittextrighttopy,
                            String edittextleftbottomx, String edittextleftbottomy, String edittextrightbottomx, String edittextrightbottomy,
                            boolean switchcompacttransparentbackground) {
        try {
            this.edittexttitletext = edittexttitle;
            this.mactextviewtexttext = mactextviewtext;
            this.edittextscreenwidthtext = edittextscreenwidth;
            this.edittextscreenheighttext = edittextscreenheight;
            this.edittextlefttopxtext = edittextlefttopx;
            this.edittextlefttopytext = edittextlefttopy;
            this.edittextrighttopxtext = edittextrighttopx;
            this.edittextrighttopytext = edittextrighttopy;
            this.edittextleftbottomxtext = edittextleftbottomx;
            this.edittextleftbottomytext = edittextleftbottomy;
            this.edittextrightbottomxtext = edittextrightbottomx;
            this.edittextrightbottomytext = edittextrightbottomy;
            this.switchcompacttransparentbackgroundchecked = switchcompacttransparentbackground;
        } catch (Exception e) {
            new ErrorLogger().logError(this.mockupuploadactivity, "MockupUploadTab1", "MockupUploadTab1", e.getMessage(), 0, true, this.mockupuploadactivity.uploadState);
        }
    }

    /**
     * Builds a new fragment from what is currently typed and switched on screen, not from the
     * stored strings. It therefore needs onCreateView to have bound the widgets. The new instance
     * gets its host only when it is attached and registers its own picker launcher.
     */
    @Override
    public MockupUploadTab1 clone() {
        return (new MockupUploadTab1(
                this.edittexttitle.getText().toString(), this.mactextviewtext.getText().toString(), this.edittextscreenwidth.getText().toString(), this.edittextscreenheight.getText().toString(),
                this.edittextlefttopx.getText().toString(), this.edittextlefttopy.getText().toString(), this.edittextrighttopx.getText().toString(), this.edittextrighttopy.getText().toString(),
                this.edittextleftbottomx.getText().toString(), this.edittextleftbottomy.getText().toString(), this.edittextrightbottomx.getText().toString(), this.edittextrightbottomy.getText().toString(),
                this.switchcompacttransparentbackground.isChecked()));
    }

    /**
     * The host must be a MockupUploadActivity, because the cast result is what every other method
     * uses to reach shared state.
     */
    @Override
    public void onAttach(Context context) {
        try {
            this.mockupuploadactivity = (MockupUploadActivity)context;
        } catch (Exception e) {
            new ErrorLogger().logError(this.mockupuploadactivity, "MockupUploadTab1", "onAttach", e.getMessage(), 0, true, this.mockupuploadactivity.uploadState);
        }
        // super runs after the host is stored, whether or not the cast succeeded.
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        try {
            // tracetags exists only after initialize_var ran; the try keeps the super call below
            // running even when it is missing.
            this.tracetags.destroy();
        } catch (Exception e) {
            new ErrorLogger().logError(this.mockupuploadactivity, "MockupUploadTab1", "onDestroy", e.getMessage(), 0, true, this.mockupuploadactivity.uploadState);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        try {
            // Resumes trace tags before the framework's own resume; the same try guards a missing
            // tracetags.
            this.tracetags.resume();
        } catch (Exception e) {
            new ErrorLogger().logError(this.mockupuploadactivity, "MockupUploadTab1", "onResume", e.getMessage(), 0, true, this.mockupuploadactivity.uploadState);
        }
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;

        try {
            // Inflated without attaching to the container, because the fragment framework adds the
            // returned view itself.
            view = inflater.inflate(R.layout.mockup_upload_tab1, container, false);

            // Order matters: widgets must be bound before initialize_layout fills them and before
            // initialize_click attaches listeners to them.
            initialize_var(view);
            initialize_layout();
            initialize_click();

        } catch (Exception e) {
            new ErrorLogger().logError(this.mockupuploadactivity, "MockupUploadTab1", "onCreateView", e.getMessage(), 0, true, this.mockupuploadactivity.uploadState);
        }

        // Null is returned if inflation itself failed, leaving the fragment without a view.
        return view;
    }

    private void initialize_var(View view) {
        try {
            // Shared helper for the suggestions and tokenizing in the tag text box.
            this.mactextviewutility = new MacTextViewUtility(this.mockupuploadactivity);

            this.buttonnext = (Button)view.findViewById(R.id.button_next);
            this.imageview = (ImageView)view.findViewById(R.id.imageview_mockupupload);
            this.buttonselect = (Button)view.findViewById(R.id.button_select);
            this.edittexttitle = (EditText)view.findViewById(R.id.edittexttitle_mockupupload);
            this.mactextviewtext = (MultiAutoCompleteTextView)view.findViewById(R.id.mactextviewtext_mockupupload);

            // Suggestions appear after a single typed character.
            this.mactextviewtext.setThreshold(1);

            this.edittextscreenwidth = (EditText)view.findViewById(R.id.edittextscreenwidth_mockupupload);
            this.edittextscreenheight = (EditText)view.findViewById(R.id.edittextscreenheight_mockupupload);
            this.edittextlefttopx = (EditText)view.findViewById(R.id.edit_topleft_x);
            this.edittextlefttopy = (EditText)view.findViewById(R.id.edit_topleft_y);
            this.edittextrighttopx = (EditText)view.findViewById(R.id.edit_topright_x);
            this.edittextrighttopy = (EditText)view.findViewById(R.id.edit_topright_y);
            this.edittextleftbottomx = (EditText)view.findViewById(R.id.edit_bottomleft_x);
            this.edittextleftbottomy = (EditText)view.findViewById(R.id.edit_bottomleft_y);
            this.edittextrightbottomx = (EditText)view.findViewById(R.id.edit_bottomright_x);
            this.edittextrightbottomy = (EditText)view.findViewById(R.id.edit_bottomright_y);
            this.switchcompacttransparentbackground = (SwitchCompat)view.findViewById(R.id.switchcompact_transparentbackground);

            // Hooks the colorizer wrapper to the text box so tags and mentions can be read from it
            // later; the flags are passed as they stand.
            this.colorizecharstext = new ClsColorizeChars(this.mockupuploadactivity, this.mactextviewtext, true, true, false, null);
            // Mode 0 holds until the first text change calls updateSuggestions.
            this.adaptertypetext = 0;

            // Created last in this method; onResume, onDestroy and the text watcher rely on it.
            this.tracetags = new TraceTags(this.mockupuploadactivity);

        } catch (Exception e) {
            new ErrorLogger().logError(this.mockupuploadactivity, "MockupUploadTab1", "initialize_var", e.getMessage(), 0, true, this.mockupuploadactivity.uploadState);
        }
    }

    private void initialize_layout() {
        try {
            // The preview loads first, so a stored thumbnail or picked image shows even if
            // restoring the fields below fails.
            initialize_imageviewlayout();

            // Editing an existing valid mockup hides the select button; a new upload shows it.
            if (this.mockupuploadactivity.mockupConverter.isValidMockup(this.mockupuploadactivity.originalMockup)) {
                this.buttonselect.setVisibility(View.GONE);
            } else {
                this.buttonselect.setVisibility(View.VISIBLE);
            }

            // editedMockup, when present, wins over the constructor strings. save_mockup writes
            // it, so returning to this tab shows the values from the last successful Next.
            if (this.mockupuploadactivity.editedMockup != null) {
                // A null or empty title clears the box the same way.
                if (this.mockupuploadactivity.editedMockup.getTitle() != null && !this.mockupuploadactivity.editedMockup.getTitle().isEmpty()) {
                    this.edittexttitle.setText(this.mockupuploadactivity.editedMockup.getTitle());
                } else {
                    this.edittexttitle.setText("");
                }

                if (this.mockupuploadactivity.editedMockup.getText() != null && !this.mockupuploadactivity.editedMockup.getText().isEmpty()) {
                    this.mactextviewtext.setText(this.mockupuploadactivity.editedMockup.getText());
                } else {
                    this.mactextviewtext.setText("");
                }

                // Screen resolution goes into the boxes directly from the mockup's getters.
                this.edittextscreenwidth.setText(this.mockupuploadactivity.editedMockup.getScreenWidth());
                this.edittextscreenheight.setText(this.mockupuploadactivity.editedMockup.getScreenHeight());
                // Corner 1 is top-left, 2 top-right, 3 bottom-left and 4 bottom-right, matching
                // the setters in save_mockup; each integer is shown as text.
                this.edittextlefttopx.setText(String.valueOf(this.mockupuploadactivity.editedMockup.getCorner1X()));
                this.edittextlefttopy.setText(String.valueOf(this.mockupuploadactivity.editedMockup.getCorner1Y()));
                this.edittextrighttopx.setText(String.valueOf(this.mockupuploadactivity.editedMockup.getCorner2X()));
                this.edittextrighttopy.setText(String.valueOf(this.mockupuploadactivity.editedMockup.getCorner2Y()));
                this.edittextleftbottomx.setText(String.valueOf(this.mockupuploadactivity.editedMockup.getCorner3X()));
                this.edittextleftbottomy.setText(String.valueOf(this.mockupuploadactivity.editedMockup.getCorner3Y()));
                this.edittextrightbottomx.setText(String.valueOf(this.mockupuploadactivity.editedMockup.getCorner4X()));
                this.edittextrightbottomy.setText(String.valueOf(this.mockupuploadactivity.editedMockup.getCorner4Y()));
                // The switch takes the stored flag rather than a fresh pixel guess.
                this.switchcompacttransparentbackground.setChecked(this.mockupuploadactivity.editedMockup.isTransparentBackground());
            } else {
                this.edittexttitle.setText(this.edittexttitletext);
                this.mactextviewtext.setText(this.mactextviewtexttext);
                this.edittextscreenwidth.setText(this.edittextscreenwidthtext);
                this.edittextscreenheight.setText(this.edittextscreenheighttext);
                this.edittextlefttopx.setText(this.edittextlefttopxtext);
                this.edittextlefttopy.setText(this.edittextlefttopytext);
                this.edittextrighttopx.setText(this.edittextrighttopxtext);
                this.edittextrighttopy.setText(this.edittextrighttopytext);
                this.edittextleftbottomx.setText(this.edittextleftbottomxtext);
                this.edittextleftbottomy.setText(this.edittextleftbottomytext);
                this.edittextrightbottomx.setText(this.edittextrightbottomxtext);
                this.edittextrightbottomy.setText(this.edittextrightbottomytext);
                this.switchcompacttransparentbackground.setChecked(this.switchcompacttransparentbackgroundchecked);
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this.mockupuploadactivity, "MockupUploadTab1", "initialize_layout", e.getMessage(), 0, true, this.mockupuploadactivity.uploadState);
        }
    }

    private void initialize_click() {
        try {
            // Next moves on only when every check passes. save_mockup runs before the tab switch,
            // so the next tab sees the updated editedMockup.
            this.buttonnext.setOnClickListener(v -> {
                try {
                    if (check_validmockup()) {
                        save_mockup();
                        this.mockupuploadactivity.showFragmentTab2(null);
                    }
                } catch (Exception e1) {
                    new ErrorLogger().logError(this.mockupuploadactivity, "MockupUploadTab1", "onClick", e1.getMessage(), 2, true, this.mockupuploadactivity.uploadState);
                }
            });

            // Guards the picker with the same rule that hides the button in initialize_layout, so
            // it opens only for a new upload.
            this.buttonselect.setOnClickListener(v -> {
                try {
                    if (!this.mockupuploadactivity.mockupConverter.isValidMockup(this.mockupuploadactivity.originalMockup)) {
                        open_imagepicker();
                    }
                } catch (Exception e1) {
                    new ErrorLogger().logError(this.mockupuploadactivity, "MockupUploadTab1", "onClick", e1.getMessage(), 2, true, this.mockupuploadactivity.uploadState);
                }
            });

            // Only onTextChanged does any work; the other two callbacks are empty.
            this.mactextviewtext.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) { }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        // Each change lets the helper refresh the suggestion list. The mode it
                        // returns is kept in adaptertypetext for findTokenStart.
                        adaptertypetext = mactextviewutility.updateSuggestions(mactextviewtext, adaptertypetext, tracetags, mockupuploadactivity.nicknameManager);

                    } catch (Exception e) {
                        new ErrorLogger().logError(mockupuploadactivity, "MockupUploadTab1", "onTextChanged", e.getMessage(), 0, true, mockupuploadactivity.uploadState);
                    }
                }
            });

            // A custom tokenizer makes suggestions apply to the token under the cursor instead of
            // the whole text; each method delegates to the helper.
            this.mactextviewtext.setTokenizer(new MultiAutoCompleteTextView.Tokenizer() {
                // On failure the text is returned unchanged.
                public CharSequence terminateToken(CharSequence text) {
                    try {
                        text = mactextviewutility.terminateToken(text);
                    } catch (Exception e) {
                        new ErrorLogger().logError(mockupuploadactivity, "MockupUploadTab1", "terminateToken", e.getMessage(), 0, true, mockupuploadactivity.uploadState);
                    }
                    return (text);
                }

                public int findTokenStart(CharSequence text, int cursor) {
                    try {
                        // Uses the mode from the latest updateSuggestions call. On failure the
                        // cursor itself is returned, giving an empty token.
                        cursor = mactextviewutility.findTokenStart(text, cursor, adaptertypetext);
                    } catch (Exception e) {
                        new ErrorLogger().logError(mockupuploadactivity, "MockupUploadTab1", "findTokenStart", e.getMessage(), 0, true, mockupuploadactivity.uploadState);
                    }
                    return (cursor);
                }

                public int findTokenEnd(CharSequence text, int cursor) {
                    try {
                        cursor = mactextviewutility.findTokenEnd(text, cursor);
                    } catch (Exception e) {
                        new ErrorLogger().logError(mockupuploadactivity, "MockupUploadTab1", "findTokenEnd", e.getMessage(), 0, true, mockupuploadactivity.uploadState);
                        // On failure the token runs to the end of the text.
                        cursor = text.length();
                    }
                    return (cursor);
                }
            });

        } catch (Exception e) {
            new ErrorLogger().logError(this.mockupuploadactivity, "MockupUploadTab1", "initialize_click", e.getMessage(), 0, true, this.mockupuploadactivity.uploadState);
        }
    }

    private void initialize_imageviewlayout() {
        try {
            // A valid edited mockup with a non-empty thumbnail takes precedence over a picked
            // image. The thumbnail is cached on disk with every strategy; the picked Uri is not
            // cached.
            if (this.mockupuploadactivity.mockupConverter.isValidMockup(this.mockupuploadactivity.editedMockup) && this.mockupuploadactivity.editedMockup.getThumbnail() != null && !this.mockupuploadactivity.editedMockup.getThumbnail().isEmpty()) {
                Glide.
                        with(this.mockupuploadactivity).
                        load(this.mockupuploadactivity.editedMockup.getThumbnail()).
                        dontAnimate().
                        diskCacheStrategy(DiskCacheStrategy.ALL).
                        placeholder(R.drawable.preview_home).
                        listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                try {
                                    imageview.setImageResource(R.drawable.preview_home);
                                } catch (Exception e1) {
                                    new ErrorLogger().logError(mockupuploadactivity, "MockupUploadTab1", "onLoadFailed", e1.getMessage(), 0, false, mockupuploadactivity.uploadState);

                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model,  Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // Returning false lets Glide set the loaded drawable into the view
                                // as usual.
                                return false;
                            }
                        }).
                        into(this.imageview);
            } else if (this.mockupuploadactivity.imageUri != null) {
                Glide.
                        with(this.mockupuploadactivity).
                        load(this.mockupuploadactivity.imageUri).
                        dontAnimate().
                        diskCacheStrategy(DiskCacheStrategy.NONE).
                        placeholder(R.drawable.preview_home).
                        listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                try {
                                    imageview.setImageResource(R.drawable.preview_home);
                                } catch (Exception e1) {
                                    new ErrorLogger().logError(mockupuploadactivity, "MockupUploadTab1", "onLoadFailed", e1.getMessage(), 0, false, mockupuploadactivity.uploadState);
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model,  Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        }).
                        into(this.imageview);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.mockupuploadactivity, "MockupUploadTab1", "initialize_imageviewlayout", e.getMessage(), 0, true, this.mockupuploadactivity.uploadState);
        }
    }

    public void open_imagepicker() {
        try {
            // The system content picker is launched for any image type only when read permission
            // is held. Without it, a permission toast is shown and the permission is requested.
            if (PermissionUtility.canReadImages(this.mockupuploadactivity)) {
                Intent imagepickerintent = new Intent();
                imagepickerintent.setType("image/*");
                imagepickerintent.setAction(Intent.ACTION_GET_CONTENT);
                this.arl_imagepicker.launch(imagepickerintent);
            } else {
                // Toasts in this class appear only when BinaryUtility.isZeroOrOne returns true for
                // the activity's uploadState; the permission request below runs either way.
                if (BinaryUtility.isZeroOrOne(this.mockupuploadactivity.uploadState)) {
                    Toast.makeText(this.mockupuploadactivity, getResources().getString(R.string.error_permission), Toast.LENGTH_SHORT).show();
                }
                PermissionUtility.requestReadImages(this.mockupuploadactivity);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.mockupuploadactivity, "MockupUploadTab1", "open_imagepicker", e.getMessage(), 2, true, this.mockupuploadactivity.uploadState);
        }
    }

    /**
     * Registered in a field initializer, so registration happens while the fragment is
     * constructed, as the Activity Result API requires before the fragment is created. Only an OK
     * result that carries a non-null data Uri reaches check_selectedimage; a cancelled pick
     * changes nothing.
     */
    private final ActivityResultLauncher<Intent> arl_imagepicker = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult result) {
            try {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        if (data.getData() != null) {
                            check_selectedimage(data.getData());
                        }
                    }
                }
            } catch (Exception e) {
                new ErrorLogger().logError(mockupuploadactivity, "MockupUploadTab1", "onActivityResult", e.getMessage(), 0, true, mockupuploadactivity.uploadState);
            }
        }
    });

    /**
     * Checks a picked image in order: decode it, require a short side of at least
     * MOCKUP_MINRESOLUTION, then require a file size within the upload_maxfilelenght resource.
     * Only then does it become the activity's image. A null Uri does nothing.
     */
    private void check_selectedimage(Uri data) {
        if (data != null) {

            try {
                Bitmap bitmap;
                // ImageDecoder exists from API 28; older releases fall back to the MediaStore
                // helper.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    bitmap = ImageDecoder.decodeBitmap(ImageDecoder.createSource(this.mockupuploadactivity.getContentResolver(), data));
                } else {
                    bitmap = MediaStore.Images.Media.getBitmap(this.mockupuploadactivity.getContentResolver(), data);
                }

                // The short side decides. 720x1280 gives 720 and passes; 1280x700 gives 700 and is
                // refused.
                int screenresolutionshort = Math.min(bitmap.getWidth(), bitmap.getHeight());

                if (screenresolutionshort < MOCKUP_MINRESOLUTION) {
                    if (BinaryUtility.isZeroOrOne(this.mockupuploadactivity.uploadState)) {
                        String error = getResources().getString(R.string.uploadhomescreen_templateresolutionerror) + " " + MOCKUP_MINRESOLUTION + "px";
                        Toast.makeText(this.mockupuploadactivity, error, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // filepath stays null unless the MediaStore lookup finds a path; filemegabyte
                    // stays 0 unless a measurement finishes.
                    String filepath = null;
                    double filemegabyte = 0;
                    Cursor datacursor = null;

                    try {
                        // From API 29, or for a non-content Uri, no path lookup is tried and the
                        // size is measured by reading the stream. Otherwise the first column of
                        // the Uri's first row is read as an id. The text after its last ':' is
                        // matched against MediaStore image _ID to fetch the DATA path.
                        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) || (data.getScheme() == null || !data.getScheme().equals(ContentResolver.SCHEME_CONTENT))) {

                        } else {
                            // A null projection asks for every column.
                            datacursor = this.mockupuploadactivity.getContentResolver().query(data, null, null, null, null);

                            if (datacursor != null && datacursor.moveToFirst()) {
                                String documentid = datacursor.getString(0);
                                if (documentid != null) {
                                    // "abc:42" gives "42". A value with no ':' is used whole,
                                    // because lastIndexOf returns -1 and the substring starts at
                                    // 0.
                                    String id = documentid.substring(documentid.lastIndexOf(":") + 1);
                                    String column = MediaStore.Images.Media.DATA;
                                    String selection = MediaStore.Images.Media._ID + " = ? ";
                                    String[] selectionargs = new String[]{id};

                                    // The first cursor is closed before the variable is reused for
                                    // the MediaStore query.
                                    datacursor.close();

                                    // The second query looks the id up among external images.
                                    datacursor = this.mockupuploadactivity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, selection, selectionargs, null);

                                    if (datacursor != null && datacursor.moveToFirst()) {
                                        int columnindex = datacursor.getColumnIndex(column);
                                        // getColumnIndex returns -1 when DATA is absent, leaving
                                        // filepath null so the stream branch measures the size.
                                        if (columnindex >= 0) {
                                            filepath = datacursor.getString(columnindex);
                                        }

                                        datacursor.close();
                                        datacursor = null;
                                    }

                                }
                            }
                        }

                        // Counting every byte through an 8 KB buffer gives a size for any readable
                        // Uri; 7,340,032 bytes comes to 7.0 MB.
                        if (filepath == null) {
                            InputStream inputstream = this.mockupuploadactivity.getContentResolver().openInputStream(data);
                            if (inputstream != null) {
                                long filebytes = 0;
                                byte[] buffer = new byte[8192];
                                int read;
                                while ((read = inputstream.read(buffer)) != -1) {
                                    filebytes += read;
                                }
                                filemegabyte = (double)filebytes / FILE_1MEGABYTE;
                                inputstream.close();
                            }
                        } else {
                            File file = new File(filepath);
                            if (file.exists()) {
                                // If the path does not exist, the size stays 0, which is within
                                // the limit.
                                filemegabyte = (double)file.length() / FILE_1MEGABYTE;
                            }
                        }

                    } catch (Exception e) {
                        // A failure during measurement is logged without aborting the check.
                        // filemegabyte keeps 0 unless counting finished, so the image can still be
                        // accepted.
                        new ErrorLogger().logError(this.mockupuploadactivity, "MockupUploadTab1", "check_selectedimage", e.getMessage(), 0, false, this.mockupuploadactivity.uploadState);
                    }

                    // Closes a cursor left open by an early exit or an exception above. The inner
                    // lookup sets the variable to null after closing, so the same cursor is not
                    // closed twice.
                    if (datacursor != null) {
                        datacursor.close();
                    }

                    // Only a size strictly greater than the integer resource is refused, so a file
                    // exactly at the limit is accepted.
                    if (filemegabyte > getResources().getInteger(R.integer.upload_maxfilelenght)) {
                        if (BinaryUtility.isZeroOrOne(this.mockupuploadactivity.uploadState)) {
                            String error = getResources().getString(R.string.upload_sizeerror) + " " + getResources().getString(R.string.upload_maxfilesize);
                            Toast.makeText(this.mockupuploadactivity, error, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // The accepted Uri and bitmap become shared activity state, read by the
                        // preview, by validation and by save_mockup.
                        this.mockupuploadactivity.imageUri = data;
                        // From here on, getPixel probes and Palette read this mutable ARGB_8888
                        // copy.
                        this.mockupuploadactivity.mockupBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

                        // Cleared so a colour from an earlier image cannot be saved with this one.
                        this.mockupColorPalette = 0;

                        // Palette runs asynchronously, so its result reaches mockupColorPalette
                        // some time after this method returns.
                        Palette.from(this.mockupuploadactivity.mockupBitmap).generate(new Palette.PaletteAsyncListener() {
                            @Override
                            public void onGenerated(@Nullable Palette palette) {
                                try {
                                    // PaletteUtility picks the main colour; a failure leaves 0.
                                    mockupColorPalette = PaletteUtility.getMainColor(mockupuploadactivity, palette);
                                } catch (Exception e) {
                                    new ErrorLogger().logError(mockupuploadactivity, "MockupUploadTab1", "onGenerated", e.getMessage(), 0, false, mockupuploadactivity.uploadState);
                                }
                            }
                        });

                        // Both calls read the shared bitmap, so they run after it is set. The
                        // transparency guess overwrites any switch value the user had chosen.
                        initialize_imageviewlayout();
                        check_transparentbackground();
                    }
                }

            } catch (Exception e) {
                // Decode failures are logged, and none of the activity's image fields change,
                // because nothing is assigned before decoding succeeds.
                new ErrorLogger().logError(this.mockupuploadactivity, "MockupUploadTab1", "check_selectedimage", e.getMessage(), 0, true, this.mockupuploadactivity.uploadState);
            }
        }
    }

    /**
     * Guesses the background from four points near the corners and sets the switch. In a 1000x2000
     * image it probes (1,1), (999,1), (1,1999) and (999,1999); two transparent hits turn the
     * switch on and fewer turn it off. With no bitmap, the switch is left alone.
     */
    private void check_transparentbackground() {
        try {
            if (this.mockupuploadactivity.mockupBitmap != null) {
                int count = 0;
                boolean transparentbackground = false;

                if (check_transparentpixel(1,1)) {
                    count += 1;
                }

                if (check_transparentpixel(this.mockupuploadactivity.mockupBitmap.getWidth() - 1,1)) {
                    count += 1;
                }

                if (check_transparentpixel(1, this.mockupuploadactivity.mockupBitmap.getHeight() - 1)) {
                    count += 1;
                }

                if (check_transparentpixel(this.mockupuploadactivity.mockupBitmap.getWidth() - 1, this.mockupuploadactivity.mockupBitmap.getHeight() - 1)) {
                    count += 1;
                }

                if (count >= TRANSPARENTBACKGROUND_COUNT) {
                    transparentbackground = true;
                }

                this.switchcompacttransparentbackground.setChecked(transparentbackground);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.mockupuploadactivity, "MockupUploadTab1", "check_transparentbackground", e.getMessage(), 0, true, this.mockupuploadactivity.uploadState);
        }
    }

    /**
     * Returns true only when every rule holds, checked in a fixed order. The first failure focuses
     * the offending field, shows its toast when the uploadState gate allows, and stops. Any
     * unexpected exception is logged and yields false.
     */
    public boolean check_validmockup() {
        boolean validmockup = false;

        try {
            // An image is required unless an existing valid mockup is being edited. In that case
            // mockupBitmap may be null: the coordinate bounds checks below are skipped and every
            // transparency probe reports not transparent.
            if (this.mockupuploadactivity.mockupBitmap == null && !this.mockupuploadactivity.mockupConverter.isValidMockup(this.mockupuploadactivity.originalMockup)) {
                if (BinaryUtility.isZeroOrOne(this.mockupuploadactivity.uploadState)) {
                    Toast.makeText(this.mockupuploadactivity, getResources().getString(R.string.uploadmockup_imageerror), Toast.LENGTH_SHORT).show();
                }
            } else {
                // The title is trimmed before checking, so spaces alone count as empty.
                String text = edittexttitle.getText().toString().trim();
                if (text.isEmpty()) {
                    edittexttitle.requestFocus();
                    if (BinaryUtility.isZeroOrOne(this.mockupuploadactivity.uploadState)) {
                        Toast.makeText(this.mockupuploadactivity, getResources().getString(R.string.uploadwallpaper_titleerror), Toast.LENGTH_SHORT).show();
                    }
                } else if (!TextUtility.checkValidText(this.mockupuploadactivity, text, true, true, true, true)) {
                    edittexttitle.requestFocus();
                    if (BinaryUtility.isZeroOrOne(this.mockupuploadactivity.uploadState)) {
                        Toast.makeText(this.mockupuploadactivity, getResources().getString(R.string.upload_specialcharacterserror), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // The tag text is trimmed too; blank text fails with the same message as a
                    // text without tags.
                    String text2 = this.mactextviewtext.getText().toString().trim();
                    if (text2.isEmpty()) {
                        this.mactextviewtext.requestFocus();
                        if (BinaryUtility.isZeroOrOne(this.mockupuploadactivity.uploadState)) {
                            Toast.makeText(this.mockupuploadactivity, getResources().getString(R.string.upload_tagemptyerror), Toast.LENGTH_SHORT).show();
                        }
                    } else if (!TextUtility.checkValidText(this.mockupuploadactivity, text2, true, false, false, true)) {
                        this.mactextviewtext.requestFocus();
                        if (BinaryUtility.isZeroOrOne(this.mockupuploadactivity.uploadState)) {
                            Toast.makeText(this.mockupuploadactivity, getResources().getString(R.string.upload_specialcharacterserror), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Tags and mentions are read from the colorized text; at least one tag is
                        // required.
                        ArrayList<String> listtags = this.mockupuploadactivity.colorizer.get_listtags(this.colorizecharstext);
                        ArrayList<String> listmentions = this.mockupuploadactivity.colorizer.get_listmentions(this.colorizecharstext);

                        if (listtags.size() == 0) {
                            this.mactextviewtext.requestFocus();
                            if (BinaryUtility.isZeroOrOne(this.mockupuploadactivity.uploadState)) {
                                Toast.makeText(this.mockupuploadactivity, getResources().getString(R.string.upload_tagemptyerror), Toast.LENGTH_SHORT).show();
                            }
                        } else if (this.mockupuploadactivity.colorizer.check_duplicatetags(listtags) | this.mockupuploadactivity.colorizer.check_duplicatementions(listmentions)) {
                            this.mactextviewtext.requestFocus();
                            if (BinaryUtility.isZeroOrOne(this.mockupuploadactivity.uploadState)) {
                                Toast.makeText(this.mockupuploadactivity, getResources().getString(R.string.post_mentionfollowingduplicateerror), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Width and height must parse as integers above zero. Blank or
                            // non-numeric text fails the parse and counts as invalid.
                            boolean screenwidthok = true;
                            try {
                                int screenwidth = Integer.parseInt(this.edittextscreenwidth.getText().toString());
                                if (screenwidth <= 0) { screenwidthok = false; }
                            } catch (Exception e) {
                                screenwidthok = false;
                            }

                            if (!screenwidthok) {
                                this.edittextscreenwidth.requestFocus();
                                if (BinaryUtility.isZeroOrOne(this.mockupuploadactivity.uploadState)) {
                                    Toast.makeText(this.mockupuploadactivity, getResources().getString(R.string.uploadmockup_screenresolutionerror), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                boolean screenheightok = true;
                                try {
                                    int screenheight = Integer.parseInt(this.edittextscreenheight.getText().toString());
                                    if (screenheight <= 0) { screenheightok = false; }
                                } catch (Exception e) {
                                    screenheightok = false;
                                }

                                if (!screenheightok) {
                                    this.edittextscreenheight.requestFocus();
                                    if (BinaryUtility.isZeroOrOne(this.mockupuploadactivity.uploadState)) {
                                        Toast.makeText(this.mockupuploadactivity, getResources().getString(R.string.uploadmockup_screenresolutionerror), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // Each corner coordinate must be a non-negative integer no
                                    // larger than the matching bitmap side, when a bitmap exists.
                                    // A value equal to the width or height passes.
                                    boolean lefttopxok = true;
                                    int lefttopx = -1;
                                    try {
                                        lefttopx = Integer.parseInt(this.edittextlefttopx.getText().toString());
                                        if (lefttopx < 0 || (this.mockupuploadactivity.mockupBitmap != null && lefttopx > this.mockupuploadactivity.mockupBitmap.getWidth())) { lefttopxok = false; }
                                    } catch (Exception e) {
                                        lefttopxok = false;
                                    }

                                    if (!lefttopxok) {
                                        this.edittextlefttopx.requestFocus();
                                        if (BinaryUtility.isZeroOrOne(this.mockupuploadactivity.uploadState)) {
                                            Toast.makeText(this.mockupuploadactivity, getResources().getString(R.string.uploadmockup_coordinateserror), Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        boolean lefttopyok = true;
                                        int lefttopy = -1;
                                        try {
                                            lefttopy = Integer.parseInt(this.edittextlefttopy.getText().toString());
                                            // Same bounds rule as the x value, checked against the
                                            // height.
                                            if (lefttopy < 0 || (this.mockupuploadactivity.mockupBitmap != null && lefttopy > this.mockupuploadactivity.mockupBitmap.getHeight())) { lefttopyok = false; }
                                        } catch (Exception e) {
                                            lefttopyok = false;
                                        }

                                        if (!lefttopyok) {
                                            this.edittextlefttopy.requestFocus();
                                            if (BinaryUtility.isZeroOrOne(this.mockupuploadactivity.uploadState)) {
                                                Toast.makeText(this.mockupuploadactivity, getResources().getString(R.string.uploadmockup_coordinateserror), Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            boolean righttopxok = true;
                                            int righttopx = -1;
                                            try {
                                                righttopx = Integer.parseInt(this.edittextrighttopx.getText().toString());
                                                // The top-right x must lie strictly right of the
                                                // top-left x. With top-left x 100, a top-right x of
                                                // 100 fails and 101 passes.
                                                if (righttopx < 0 || (this.mockupuploadactivity.mockupBitmap != null && righttopx > this.mockupuploadactivity.mockupBitmap.getWidth()) ||
                                                        righttopx <= lefttopx) { righttopxok = false; }
                                            } catch (Exception e) {
                                                righttopxok = false;
                                            }

                                            if (!righttopxok) {
                                                this.edittextrighttopx.requestFocus();
                                                if (BinaryUtility.isZeroOrOne(this.mockupuploadactivity.uploadState)) {
                                                    Toast.makeText(this.mockupuploadactivity, getResources().getString(R.string.uploadmockup_coordinateserror), Toast.LENGTH_SHORT).show();
                                                }
                                            } else {
                                                boolean righttopyok = true;
                                                int righttopy = -1;
                                                try {
                                                    righttopy = Integer.parseInt(this.edittextrighttopy.getText().toString());
                                                    // The top-right y has only bounds; it is not
                                                    // compared with the top-left y.
                                                    if (righttopy < 0 || (this.mockupuploadactivity.mockupBitmap != null && righttopy > this.mockupuploadactivity.mockupBitmap.getHeight())) { righttopyok = false; }
                                                } catch (Exception e) {
                                                    righttopyok = false;
                                                }

                                                if (!righttopyok) {
                                                    this.edittextrighttopy.requestFocus();
                                                    if (BinaryUtility.isZeroOrOne(this.mockupuploadactivity.uploadState)) {
                                                        Toast.makeText(this.mockupuploadactivity, getResources().getString(R.string.uploadmockup_coordinateserror), Toast.LENGTH_SHORT).show();
                                                    }
                                                } else {
                                                    boolean leftbottomxok = true;
                                                    int leftbottomx = -1;
                                                    try {
                                                        leftbottomx = Integer.parseInt(this.edittextleftbottomx.getText().toString());
                                                        // The bottom-left x has only bounds; it is not
                                                        // compared with the top-left x.
                                                        if (leftbottomx < 0 || (this.mockupuploadactivity.mockupBitmap != null && leftbottomx > this.mockupuploadactivity.mockupBitmap.getWidth())) { leftbottomxok = false; }
                                                    } catch (Exception e) {
                                                        leftbottomxok = false;
                                                    }

                                                    if (!leftbottomxok) {
                                                        this.edittextleftbottomx.requestFocus();
                                                        if (BinaryUtility.isZeroOrOne(this.mockupuploadactivity.uploadState)) {
                                                            Toast.makeText(this.mockupuploadactivity, getResources().getString(R.string.uploadmockup_coordinateserror), Toast.LENGTH_SHORT).show();
                                                        }
                                                    } else {
                                                        boolean leftbottomyok = true;
                                                        int leftbottomy = -1;
                                                        try {
                                                            leftbottomy = Integer.parseInt(this.edittextleftbottomy.getText().toString());
                                                            // The bottom-left y must be strictly below the
                                                            // top-left y. With top-left y 200, a bottom-left y
                                                            // of 200 fails and 201 passes.
                                                            if (leftbottomy < 0 || (this.mockupuploadactivity.mockupBitmap != null && leftbottomy > this.mockupuploadactivity.mockupBitmap.getHeight()) ||
                                                                    leftbottomy <= lefttopy) { leftbottomyok = false; }
                                                        } catch (Exception e) {
                                                            leftbottomyok = false;
                                                        }

                                                        if (!leftbottomyok) {
                                                            this.edittextleftbottomy.requestFocus();
                                                            if (BinaryUtility.isZeroOrOne(this.mockupuploadactivity.uploadState)) {
                                                                Toast.makeText(this.mockupuploadactivity, getResources().getString(R.string.uploadmockup_coordinateserror), Toast.LENGTH_SHORT).show();
                                                            }
                                                        } else {
                                                            boolean rightbottomxok = true;
                                                            int rightbottomx = -1;
                                                            try {
                                                                rightbottomx = Integer.parseInt(this.edittextrightbottomx.getText().toString());
                                                                // The bottom-right x is compared with the
                                                                // bottom-left x, not with the top-right x.
                                                                if (rightbottomx < 0 || (this.mockupuploadactivity.mockupBitmap != null && rightbottomx > this.mockupuploadactivity.mockupBitmap.getWidth()) ||
                                                                        rightbottomx <= leftbottomx) { rightbottomxok = false; }
                                                            } catch (Exception e) {
                                                                rightbottomxok = false;
                                                            }

                                                            if (!rightbottomxok) {
                                                                this.edittextrightbottomx.requestFocus();
                                                                if (BinaryUtility.isZeroOrOne(this.mockupuploadactivity.uploadState)) {
                                                                    Toast.makeText(this.mockupuploadactivity, getResources().getString(R.string.uploadmockup_coordinateserror), Toast.LENGTH_SHORT).show();
                                                                }
                                                            } else {
                                                                boolean rightbottomyok = true;
                                                                int rightbottomy = -1;
                                                                try {
                                                                    rightbottomy = Integer.parseInt(this.edittextrightbottomy.getText().toString());
                                                                    // The bottom-right y is compared with the top-right
                                                                    // y, not with the bottom-left y.
                                                                    if (rightbottomy < 0 || (this.mockupuploadactivity.mockupBitmap != null && rightbottomy > this.mockupuploadactivity.mockupBitmap.getHeight()) ||
                                                                            rightbottomy <= righttopy) { rightbottomyok = false; }
                                                                } catch (Exception e) {
                                                                    rightbottomyok = false;
                                                                }

                                                                if (!rightbottomyok) {
                                                                    this.edittextrightbottomy.requestFocus();
                                                                    if (BinaryUtility.isZeroOrOne(this.mockupuploadactivity.uploadState)) {
                                                                        Toast.makeText(this.mockupuploadactivity, getResources().getString(R.string.uploadmockup_coordinateserror), Toast.LENGTH_SHORT).show();
                                                                    }
                                                                } else {

                                                                    // Unless the background is marked transparent, the
                                                                    // pixel diagonally outside each corner must not be
                                                                    // transparent. Top-left 100,200 probes (99,199);
                                                                    // bottom-right 900,1600 probes (901,1601). A probe
                                                                    // outside the bitmap makes getPixel throw, and
                                                                    // check_transparentpixel logs that and reports not
                                                                    // transparent.
                                                                    if (!this.switchcompacttransparentbackground.isChecked() && check_transparentpixel(lefttopx - 1, lefttopy - 1)) {
                                                                        this.edittextlefttopx.requestFocus();
                                                                        if (BinaryUtility.isZeroOrOne(this.mockupuploadactivity.uploadState)) {
                                                                            Toast.makeText(this.mockupuploadactivity, getResources().getString(R.string.uploadmockup_transparenterror), Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    } else if (!this.switchcompacttransparentbackground.isChecked() && check_transparentpixel(righttopx + 1, righttopy - 1)) {
                                                                        this.edittextrighttopx.requestFocus();
                                                                        if (BinaryUtility.isZeroOrOne(this.mockupuploadactivity.uploadState)) {
                                                                            Toast.makeText(this.mockupuploadactivity, getResources().getString(R.string.uploadmockup_transparenterror), Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    } else if (!this.switchcompacttransparentbackground.isChecked() && check_transparentpixel(leftbottomx - 1, leftbottomy + 1)) {
                                                                        this.edittextleftbottomx.requestFocus();
                                                                        if (BinaryUtility.isZeroOrOne(this.mockupuploadactivity.uploadState)) {
                                                                            Toast.makeText(this.mockupuploadactivity, getResources().getString(R.string.uploadmockup_transparenterror), Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    } else if (!this.switchcompacttransparentbackground.isChecked() && check_transparentpixel(rightbottomx + 1, rightbottomy + 1)) {
                                                                        this.edittextrightbottomx.requestFocus();
                                                                        if (BinaryUtility.isZeroOrOne(this.mockupuploadactivity.uploadState)) {
                                                                            Toast.makeText(this.mockupuploadactivity, getResources().getString(R.string.uploadmockup_transparenterror), Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    } else {
                                                                        // Reached only when every earlier branch passed.
                                                                        validmockup = true;
                                                                    }


                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            new ErrorLogger().logError(this.mockupuploadactivity, "MockupUploadTab1", "check_validmockup", e.getMessage(), 0, true, this.mockupuploadactivity.uploadState);
        }

        return validmockup;
    }

    /**
     * True only when the shared bitmap exists and the pixel equals Color.TRANSPARENT, which is 0.
     * A pixel with alpha 0 but nonzero colour bits does not match. A missing bitmap or an
     * out-of-range coordinate gives false.
     */
    private boolean check_transparentpixel(int x, int y) {
        boolean transparentpixel = false;

        try {
            if (this.mockupuploadactivity.mockupBitmap != null) {
                if (this.mockupuploadactivity.mockupBitmap.getPixel(x, y) == Color.TRANSPARENT) {
                    transparentpixel = true;
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.mockupuploadactivity, "MockupUploadTab1", "check_transparentpixel", e.getMessage(), 0, true, this.mockupuploadactivity.uploadState);
        }

        return transparentpixel;
    }

    /**
     * Writes the form into editedMockup, creating it if needed. The Next handler runs it only
     * after check_validmockup passes, because the coordinate boxes are parsed again here and a
     * parse failure would skip every later setter.
     */
    public void save_mockup() {
        try {
            String tags = this.mockupuploadactivity.colorizer.get_tags(this.colorizecharstext);
            // Mentions go to the activity itself, separate from the mockup.
            this.mockupuploadactivity.mentions = this.mockupuploadactivity.colorizer.get_listmentions(this.colorizecharstext);

            if (this.mockupuploadactivity.editedMockup == null) {
                this.mockupuploadactivity.editedMockup = new Mockup(this.mockupuploadactivity);
            }

            // The title and text are stored trimmed, the same forms that were validated.
            this.mockupuploadactivity.editedMockup.setTitle(this.edittexttitle.getText().toString().trim());
            this.mockupuploadactivity.editedMockup.setText(this.mactextviewtext.getText().toString().trim());
            this.mockupuploadactivity.editedMockup.setTags(tags);

            // Palette colour and pixel size are taken from the picked bitmap only for a new
            // upload; an edit keeps the stored values. check_validmockup requires mockupBitmap in
            // exactly this case.
            if (!this.mockupuploadactivity.mockupConverter.isValidMockup(this.mockupuploadactivity.originalMockup)) {
                this.mockupuploadactivity.editedMockup.setColorPalette(this.mockupColorPalette);
                this.mockupuploadactivity.editedMockup.setWidth(this.mockupuploadactivity.mockupBitmap.getWidth());
                this.mockupuploadactivity.editedMockup.setHeight(this.mockupuploadactivity.mockupBitmap.getHeight());
            }

            // The screen resolution is handed over as the trimmed box texts.
            this.mockupuploadactivity.editedMockup.setScreenResolutionFromDimensions(this.edittextscreenwidth.getText().toString().trim(), this.edittextscreenheight.getText().toString().trim());
            this.mockupuploadactivity.editedMockup.setCorner1X(Integer.parseInt(this.edittextlefttopx.getText().toString()));
            this.mockupuploadactivity.editedMockup.setCorner1Y(Integer.parseInt(this.edittextlefttopy.getText().toString()));
            this.mockupuploadactivity.editedMockup.setCorner2X(Integer.parseInt(this.edittextrighttopx.getText().toString()));
            this.mockupuploadactivity.editedMockup.setCorner2Y(Integer.parseInt(this.edittextrighttopy.getText().toString()));
            this.mockupuploadactivity.editedMockup.setCorner3X(Integer.parseInt(this.edittextleftbottomx.getText().toString()));
            this.mockupuploadactivity.editedMockup.setCorner3Y(Integer.parseInt(this.edittextleftbottomy.getText().toString()));
            this.mockupuploadactivity.editedMockup.setCorner4X(Integer.parseInt(this.edittextrightbottomx.getText().toString()));
            this.mockupuploadactivity.editedMockup.setCorner4Y(Integer.parseInt(this.edittextrightbottomy.getText().toString()));
            this.mockupuploadactivity.editedMockup.setTransparentBackground(this.switchcompacttransparentbackground.isChecked());

            // Runs after every other setter in this method.
            this.mockupuploadactivity.editedMockup.initializeScreenshotSize();

        } catch (Exception e) {
            // A failure here is only logged; the Next handler still calls showFragmentTab2
            // afterwards.
            new ErrorLogger().logError(this.mockupuploadactivity, "MockupUploadTab1", "save_mockup", e.getMessage(), 0, true, this.mockupuploadactivity.uploadState);
        }
    }
}
