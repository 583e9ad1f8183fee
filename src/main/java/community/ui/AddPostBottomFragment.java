/*
 * Builds the bottom formatting toolbar for a post editor hosted by a CommunityAddPost activity,
 * with image, color, bold and size buttons shown only while the host's text editor has focus.
 * onAttach stores the host, and every later method reads it. onCreateView inflates the layout,
 * binds the buttons, sets their visibility and then wires the click listeners.
 * updateButtonVisibility is public, so it can be called again to bring the toolbar back in line
 * with the editor state. Each click handler checks focus again and hands the work to the host, and
 * each method catches its own exceptions and reports them through ErrorLogger with the host's
 * activity state.
 */
package community.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.core.ErrorLogger;

import com.garmera.creative.R;
import com.garmera.creative.community.CommunityAddPost;

import vectorpath.ColorLayoutBuilder;
import vectorpath.PathLines;

public class AddPostBottomFragment extends Fragment {

    /**
     * Set in onAttach. Every method, including each error-logging call, reads it, so it must be
     * set before the view is created.
     */
    private CommunityAddPost addPostActivity;

    private ImageButton imageButton;
    private ImageButton colorButton;
    private ImageButton boldButton;
    private ImageButton sizeButton;

    /**
     * Reads the editor's focus each time it is called. The button fields must already be bound by
     * initializeViews; if they are still null, the catch below logs the failure.
     */
    public void updateButtonVisibility() {
        try {
            if (addPostActivity.textEdit.isFocused()) {
                imageButton.setVisibility(View.VISIBLE);
                colorButton.setVisibility(View.VISIBLE);
                boldButton.setVisibility(View.VISIBLE);
                sizeButton.setVisibility(View.VISIBLE);

                // The icon is tinted again each time the buttons appear, so the underline keeps up
                // with the host's current selection color.
                initializeButtonColorLayout();

                // Copies the host's bold and special-size state into the selected state, so these
                // two buttons draw as toggled on or off.
                boldButton.setSelected(addPostActivity.isBoldSelected());
                sizeButton.setSelected(addPostActivity.isSpecialSize());
            } else {
                // GONE, not INVISIBLE, so the hidden buttons take no space in the layout.
                imageButton.setVisibility(View.GONE);
                colorButton.setVisibility(View.GONE);
                boldButton.setVisibility(View.GONE);
                sizeButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(addPostActivity, "CommunityAddPostBottom", "initialize_layout", e.getMessage(), 0, true, addPostActivity.activityState);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            final View view = inflater.inflate(R.layout.forum_add_post_bottom, container, false);

            // The fields are bound first, because both the visibility update and the listener
            // setup read them.
            initializeViews(view);
            updateButtonVisibility();
            initializeClickListeners();

            return view;
        } catch (Exception e) {
            new ErrorLogger().logError(addPostActivity, "CommunityAddPostBottom", "onCreateView", e.getMessage(), 0, true, addPostActivity.activityState);
            // A null return leaves the fragment without a UI.
            return null;
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        try {
            // Any host that is not a CommunityAddPost fails this cast. super.onAttach still runs
            // afterwards.
            addPostActivity = (CommunityAddPost) context;
        } catch (Exception e) {
            new ErrorLogger().logError(addPostActivity, "CommunityAddPostBottom", "onAttach", e.getMessage(), 0, true, addPostActivity.activityState);
        }

        super.onAttach(context);
    }

    private void initializeViews(View view) {
        try {
            imageButton = view.findViewById(R.id.button_image);
            colorButton = view.findViewById(R.id.button_color_text);
            boldButton = view.findViewById(R.id.button_bold_text);
            sizeButton = view.findViewById(R.id.button_size_text);
        } catch (Exception e) {
            new ErrorLogger().logError(addPostActivity, "CommunityAddPostBottom", "initialize_var", e.getMessage(), 0, true, addPostActivity.activityState);
        }
    }

    // Tints the "letter" path of the color button icon and returns its "line" path
    private PathLines.PathLine createColorPathLine(){
        try {
            // The builder is tied to the color button's drawable, and its paths are looked up by
            // name below.
            ColorLayoutBuilder builder = new ColorLayoutBuilder(addPostActivity, R.drawable.text_color, colorButton);

            TypedValue typedValue = new TypedValue();
            Resources.Theme theme = addPostActivity.getTheme();
            // resolveRefs is true, so typedValue.data ends up holding the resolved color int
            // rather than a resource reference.
            theme.resolveAttribute(R.attr.colorOnPrimaryContainer, typedValue, true);

            int color = typedValue.data;
            builder.findPath("letter").setColor(color);

            return builder.findPath("line");
        } catch (Exception e) {
            new ErrorLogger().logError(addPostActivity, "CommunityAddPostBottom", "get_pathline", e.getMessage(), 0, true, addPostActivity.activityState);
            return null;
        }
    }

    private void initializeButtonColorLayout() {
        try {
            // A null return means createColorPathLine has already logged its failure, so the
            // recolor is skipped.
            PathLines.PathLine pathLine = createColorPathLine();
            if(pathLine != null) {
                pathLine.setColor(addPostActivity.getSelectionColor());
                // Asks the button to redraw, so the new path color shows on screen.
                colorButton.invalidate();
            }
        } catch (Exception e) {
            new ErrorLogger().logError(addPostActivity, "CommunityAddPostBottom", "initialize_imagebuttoncolorlayout", e.getMessage(), 0, true, addPostActivity.activityState);
        }
    }

    private void initializeClickListeners() {
        try {

            // Focus is checked again at click time, because the visibility might not yet reflect a
            // focus change.
            imageButton.setOnClickListener(v -> {
                try {
                    if(addPostActivity.textEdit.isFocused()) {
                        // Once the host reports that its image limit is reached, the click does
                        // nothing.
                        if(!addPostActivity.isImageLimitReached()) {
                            addPostActivity.openImagePicker();
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(addPostActivity, "CommunityAddPostBottom", "onClick", e.getMessage(), 2, true, addPostActivity.activityState);
                }
            });

            colorButton.setOnClickListener(v -> {
                try {
                    if(addPostActivity.textEdit.isFocused()) {
                        // When the host reports a color change, the current selection color is
                        // applied directly. Otherwise the color chooser fragment opens.
                        if(addPostActivity.hasColorChange()) {
                            addPostActivity.executeColor(addPostActivity.getSelectionColor());
                        } else {
                            addPostActivity.showFragmentColor();
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(addPostActivity, "CommunityAddPostBottom", "onClick", e.getMessage(), 2, true, addPostActivity.activityState);
                }
            });

            boldButton.setOnClickListener(v -> {
                try {
                    if(addPostActivity.textEdit.isFocused()) {
                        // Bold is applied straight away, with no chooser.
                        addPostActivity.executeBold();
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(addPostActivity, "CommunityAddPostBottom", "onClick", e.getMessage(), 2, true, addPostActivity.activityState);
                }
            });

            sizeButton.setOnClickListener(v -> {
                try {
                    if(addPostActivity.textEdit.isFocused()) {
                        // The current selection size is passed in so that the size fragment can
                        // start from it.
                        addPostActivity.showFragmentSize(addPostActivity.getSelectionSize());
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(addPostActivity, "CommunityAddPostBottom", "onClick", e.getMessage(), 2, true, addPostActivity.activityState);
                }
            });
        } catch (Exception e) {
            new ErrorLogger().logError(addPostActivity, "CommunityAddPostBottom", "initialize_click", e.getMessage(), 0, true, addPostActivity.activityState);
        }
    }

}
