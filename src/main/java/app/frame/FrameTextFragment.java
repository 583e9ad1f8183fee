/*
 * Runs the bottom panel that edits the frame's text layer for the host FrameActivity. When its
 * view is built, it keeps a snapshot of the current text layer, starts a default layer if there is
 * none, and then shows either the main panel or the tab recorded in tabIndex. Tab buttons swap a
 * child fragment into R.id.framelayout_text, and the panel keeps a reference only to the tab it is
 * showing. Back first closes an open tab, then puts the snapshot back. All edit state is shared
 * with the activity through frameSettings, textBitmap, textUndo and textVisible, and changes to
 * the layer end with a call to activity.initializeFrame(4).
 */
package app.frame;

import android.content.Context;
import frame.TextTabFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.core.ErrorLogger;
import app.settings.ColorSettings;

import com.garmera.creative.R;
import com.garmera.creative.frame.FrameActivity;

/**
 * Bottom panel for the frame's text layer. tabIndex 0 is the main panel with its scroll view;
 * 1 to 6 are the text, color, position, anchor, shadow and border tabs, each shown in
 * R.id.framelayout_text.
 */
public class FrameTextFragment extends Fragment {

    /**
     * Set by the cast in onAttach. Every view setup and click handler reads and writes the shared
     * text state through this reference, so none of them can work before the fragment is attached.
     */
    private FrameActivity activity;

    /**
     * Header buttons. Their visibility is not fixed in the layout; initImageLayout recomputes it
     * after every tab change, undo and view creation.
     */
    private ImageView backButton;
    private ImageView removeButton;
    private ImageView undoButton;
    private ImageView doneButton;
    private TextView titleText;
    private NestedScrollView textScrollView;
    /**
     * Tab buttons on the main panel, one for each tab index from 1 to 6. thicknessTabButton opens
     * the border tab, index 6.
     */
    private TextView textTabButton;
    private TextView colorTabButton;
    private TextView positionTabButton;
    private TextView anchorTabButton;
    private TextView shadowTabButton;
    private TextView thicknessTabButton;
    /**
     * Cached tab fragments. Each show method clears every field but its own, and removeFragment
     * clears them all, so at most one is non-null after any tab switch. The anchor tab has no
     * field and is rebuilt each time it opens.
     */
    private TextTabFragment textTab;
    private TextColorFragment colorTab;
    private FrameTextBorderFragment borderTab;
    private TextShadowFragment shadowTab;
    private ImageTextPositionFragment positionTab;

    /**
     * Text layer as it was when the panel opened. Back from the main panel puts this value back,
     * so it is the state that back reverts to.
     */
    public ColorSettings textSettings;
    /**
     * 0 means the main panel and 1 to 6 mean an open tab. It picks the tab that initLayout
     * reopens, whether the header buttons may show, and what executeBack does.
     */
    private int tabIndex;

    /**
     * Fresh panel: with no snapshot yet, initVars takes one from the activity, and tabIndex 0
     * opens the main panel.
     */
    public FrameTextFragment() {
        try {
            this.textSettings = null;
            this.textTab = null;
            this.colorTab = null;
            this.positionTab = null;
            this.shadowTab = null;
            this.borderTab = null;
            this.tabIndex = 0;
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "FrameText", "FrameText", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
    }

    /**
     * Used by clone to rebuild a panel where another one stood. A non-null tab fragment passed in
     * is reused by its show method instead of a new one. A tabIndex outside 0 to 6 matches no case
     * in initLayout, so the main scroll view stays visible while initImageLayout hides the header
     * buttons as if a tab were open.
     */
    public FrameTextFragment(ColorSettings textSettings, TextTabFragment textTab, TextColorFragment colorTab, ImageTextPositionFragment positionTab, TextShadowFragment shadowTab, FrameTextBorderFragment borderTab, int tabIndex) {
        try {

            this.textSettings = textSettings;
            this.textTab = textTab;
            this.colorTab = colorTab;
            this.positionTab = positionTab;
            this.shadowTab = shadowTab;
            this.borderTab = borderTab;
            this.tabIndex = tabIndex;
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "FrameText", "FrameText", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
    }

    @Override
    public void onAttach(Context context) {
        try {
            // A host that is not a FrameActivity fails this cast; the error is logged and activity
            // stays null.
            this.activity = (FrameActivity) context;
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "FrameText", "onAttach", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            View view = inflater.inflate(R.layout.frame_text, container, false);
            // Order matters: initLayout and initListeners use the views found here, and the layer
            // snapshot must exist before any tab or button can change the layer.
            initVars(view);
            initLayout();
            initListeners();
            return view;
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "FrameText", "onCreateView", e.getMessage(), 0, true, this.activity.lifecycleState);
            // On failure the fragment is left with no view rather than a half-initialised one.
            return null;
        }
    }

    private void initVars(View view) {
        try {
            this.backButton = view.findViewById(R.id.image_back);
            this.removeButton = view.findViewById(R.id.image_remove);
            this.undoButton = view.findViewById(R.id.image_undo);
            this.doneButton = view.findViewById(R.id.image_done);
            this.titleText = view.findViewById(R.id.textView);
            this.textScrollView = view.findViewById(R.id.scrollview_text);
            this.textTabButton = view.findViewById(R.id.text_text);
            this.colorTabButton = view.findViewById(R.id.text_color);
            this.positionTabButton = view.findViewById(R.id.text_position);
            this.anchorTabButton = view.findViewById(R.id.text_anchor);
            this.shadowTabButton = view.findViewById(R.id.text_shadow);
            this.thicknessTabButton = view.findViewById(R.id.text_thickness);
            // A snapshot is taken only when none was passed in, so a clone keeps the revert point
            // of the panel it copies. It is stored through clone() rather than as the live
            // reference that the tabs keep editing.
            if (this.textSettings == null && this.activity.frameSettings.getTextLayer() != null)
                this.textSettings = this.activity.frameSettings.getTextLayer().clone();
            // With no text layer yet, a fresh one is started and the frame is redrawn.
            // textSettings then stays null, so back from the main panel sets the text layer to
            // null and drops the new text.
            if (this.activity.frameSettings.getTextLayer() == null) {
                // The default layer is set before the redraw so that initializeFrame sees a text
                // layer.
                initText();
                this.activity.initializeFrame(4);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "FrameText", "initialize_var", e.getMessage(), 2, true, this.activity.lifecycleState);
        }
    }

    private void initLayout() {
        try {
            // Title and scroll view are reset for the main panel first; a show method below
            // overrides both when a tab is reopened.
            this.titleText.setText(getResources().getString(R.string.text));
            this.textScrollView.setVisibility(View.VISIBLE);
            initImageLayout();
            // Reopens the tab a cloned panel was on. 0, or any value without a case, stays on the
            // main panel.
            switch (this.tabIndex) {
                case 1:
                    showTextTab();
                    break;
                case 2:
                    showColorTab();
                    break;
                case 3:
                    showPositionTab();
                    break;
                case 4:
                    showAnchorTab();
                    break;
                case 5:
                    showShadowTab();
                    break;
                case 6:
                    showBorderTab();
                    break;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "FrameText", "initialize_layout", e.getMessage(), 2, true, this.activity.lifecycleState);
        }
    }

    public void initImageLayout() {
        try {
            // All three are hidden first so that no state from an earlier tab or undo lingers;
            // only tabIndex 0 can turn any back on.
            this.removeButton.setVisibility(View.GONE);
            this.undoButton.setVisibility(View.GONE);
            this.doneButton.setVisibility(View.GONE);
            if (this.tabIndex == 0) {
                // Example: tabIndex 0, textBitmap set, textVisible false, textUndo null gives
                // remove and done shown and undo hidden. If textVisible is true, only remove
                // shows.
                if (this.activity.textBitmap != null) {
                    this.removeButton.setVisibility(View.VISIBLE);
                    if (!this.activity.textVisible)
                        this.doneButton.setVisibility(View.VISIBLE);
                }
                if (this.activity.textUndo != null)
                    this.undoButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "FrameText", "initialize_imagelayout", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
    }

    /**
     * Starts a default text layer. textVisible and textBounds are reset even when frameSettings is
     * null.
     */
    private void initText() {
        try {
            if (this.activity.frameSettings != null)
                this.activity.frameSettings.setTextLayer(new ColorSettings(this.activity));
            // Both are reset so the new default layer starts visible and with no stored bounds
            // from the previous text.
            this.activity.textVisible = true;
            this.activity.textBounds = null;
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "FrameText", "initialize_text", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
    }

    private void initListeners() {
        try {

            // Back from the header takes the same path as the public executeBack, so both behave
            // alike.
            this.backButton.setOnClickListener(v -> {
                try {
                    executeBack();
                } catch (Exception e) {
                    new ErrorLogger().logError(this.activity, "FrameText", "onClick", e.getMessage(), 2, true, this.activity.lifecycleState);
                }
            });

            // Remove drops the text layer, its bitmap and its undo state, then leaves the panel
            // and redraws.
            this.removeButton.setOnClickListener(v -> {
                try {
                    if (this.activity.frameSettings != null)
                        this.activity.frameSettings.setTextLayer(null);
                    this.activity.textBitmap = null;
                    this.activity.textUndo = null;
                    // The panel is left before the redraw, and the now null text layer is what
                    // initializeFrame works from.
                    this.activity.showFragmentBottom();
                    this.activity.initializeFrame(4);
                } catch (Exception e) {
                    new ErrorLogger().logError(this.activity, "FrameText", "onClick", e.getMessage(), 2, true, this.activity.lifecycleState);
                }
            });

            // Undo puts textUndo back as the text layer. If textUndo was null, a default
            // text layer is started so the frame is not left without one.
            this.undoButton.setOnClickListener(v -> {
                try {
                    if (this.activity.frameSettings != null) {
                        this.activity.frameSettings.setTextLayer(this.activity.textUndo);
                        if (this.activity.frameSettings.getTextLayer() == null)
                            initText();
                    }
                    // Clearing both allows just one undo step. The next initImageLayout finds
                    // textBitmap and textUndo null and hides remove, done and undo together.
                    this.activity.textBitmap = null;
                    this.activity.textUndo = null;
                    initImageLayout();
                    // Redraw after the layer swap, so the frame shows the restored or default
                    // layer.
                    this.activity.initializeFrame(4);
                } catch (Exception e) {
                    new ErrorLogger().logError(this.activity, "FrameText", "onClick", e.getMessage(), 2, true, this.activity.lifecycleState);
                }
            });

            // Done keeps the current text layer and drops only the undo state.
            this.doneButton.setOnClickListener(v -> {
                try {
                    this.activity.textUndo = null;
                    // No redraw is needed because the layer is unchanged.
                    this.activity.showFragmentBottom();
                } catch (Exception e) {
                    new ErrorLogger().logError(this.activity, "FrameText", "onClick", e.getMessage(), 2, true, this.activity.lifecycleState);
                }
            });

            // Each tab button only calls its show method; the show methods hold all the state
            // changes.
            this.textTabButton.setOnClickListener(v -> {
                try {
                    showTextTab();
                } catch (Exception e) {
                    new ErrorLogger().logError(this.activity, "FrameText", "onClick", e.getMessage(), 2, true, this.activity.lifecycleState);
                }
            });

            this.colorTabButton.setOnClickListener(v -> {
                try {
                    showColorTab();
                } catch (Exception e) {
                    new ErrorLogger().logError(this.activity, "FrameText", "onClick", e.getMessage(), 2, true, this.activity.lifecycleState);
                }
            });

            this.positionTabButton.setOnClickListener(v -> {
                try {
                    showPositionTab();
                } catch (Exception e) {
                    new ErrorLogger().logError(this.activity, "FrameText", "onClick", e.getMessage(), 2, true, this.activity.lifecycleState);
                }
            });

            this.anchorTabButton.setOnClickListener(v -> {
                try {
                    showAnchorTab();
                } catch (Exception e) {
                    new ErrorLogger().logError(this.activity, "FrameText", "onClick", e.getMessage(), 2, true, this.activity.lifecycleState);
                }
            });

            this.shadowTabButton.setOnClickListener(v -> {
                try {
                    showShadowTab();
                } catch (Exception e) {
                    new ErrorLogger().logError(this.activity, "FrameText", "onClick", e.getMessage(), 2, true, this.activity.lifecycleState);
                }
            });

            this.thicknessTabButton.setOnClickListener(v -> {
                try {
                    showBorderTab();
                } catch (Exception e) {
                    new ErrorLogger().logError(this.activity, "FrameText", "onClick", e.getMessage(), 2, true, this.activity.lifecycleState);
                }
            });

        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "FrameText", "initialize_click", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
    }

    private void showTextTab() {
        FragmentTransaction ft;

        try {
            // Reuses an instance passed through the constructor, so a cloned panel shows the tab
            // it copied.
            if (this.textTab == null)
                this.textTab = new TextTabFragment();
            ft = this.activity.getSupportFragmentManager().beginTransaction();
            // replace takes out whichever tab is in R.id.framelayout_text, so the new tab takes
            // the old one's place rather than stacking on it.
            ft.replace(R.id.framelayout_text, this.textTab, "FrameTextTabText");
            // commit is asynchronous, so the tab view appears after the transaction runs, while
            // the title and visibility below change at once.
            ft.commit();

            this.titleText.setText(getResources().getString(R.string.text));
            // The main panel is hidden while a tab fills the container.
            this.textScrollView.setVisibility(View.GONE);
            // Other cached tabs are dropped so that clone copies only the tab now shown.
            this.colorTab = null;
            this.positionTab = null;
            this.shadowTab = null;
            this.borderTab = null;
            // Set before initImageLayout, which reads it; any non-zero index hides all header
            // buttons.
            this.tabIndex = 1;
            initImageLayout();
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "FrameText", "show_fragmenttabtext", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
    }

    private void showColorTab() {
        FragmentTransaction ft;

        try {
            if (this.colorTab == null)
                this.colorTab = new TextColorFragment();
            ft = this.activity.getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.framelayout_text, this.colorTab, "FrameTextTabColor");
            ft.commit();

            this.titleText.setText(getResources().getString(R.string.color));
            // Same panel switch as the other tabs: hide the main scroll view, keep only this tab's
            // reference and set index 2.
            this.textScrollView.setVisibility(View.GONE);
            this.textTab = null;
            this.positionTab = null;
            this.shadowTab = null;
            this.borderTab = null;
            this.tabIndex = 2;
            initImageLayout();
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "FrameText", "show_fragmenttabcolor", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
    }

    private void showPositionTab() {
        FragmentTransaction ft;

        try {
            if (this.positionTab == null)
                this.positionTab = new ImageTextPositionFragment();
            ft = this.activity.getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.framelayout_text, this.positionTab, "FrameTextTabPosition");
            ft.commit();

            this.titleText.setText(getResources().getString(R.string.position));
            this.textScrollView.setVisibility(View.GONE);
            this.textTab = null;
            this.colorTab = null;
            this.shadowTab = null;
            this.borderTab = null;
            // Index 3 is what initLayout uses to reopen this tab on a cloned panel.
            this.tabIndex = 3;
            initImageLayout();
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "FrameText", "show_fragmenttabposition", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
    }

    private void showAnchorTab() {
        FragmentTransaction ft;

        try {
            // Always a new instance with no field kept, so a panel cloned at tabIndex 4 reopens a
            // fresh anchor tab.
            FrameTextTabAnchorFragment anchorTab = new FrameTextTabAnchorFragment();
            ft = this.activity.getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.framelayout_text, anchorTab, "FrameTextTabAnchor");
            ft.commit();

            this.titleText.setText(getResources().getString(R.string.anchor));
            this.textScrollView.setVisibility(View.GONE);
            // All five cached tab fields are cleared here, since the anchor tab itself is never
            // stored.
            this.textTab = null;
            this.colorTab = null;
            this.positionTab = null;
            this.shadowTab = null;
            this.borderTab = null;
            this.tabIndex = 4;
            initImageLayout();
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "FrameText", "show_fragmenttabanchor", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
    }

    private void showShadowTab() {
        FragmentTransaction ft;

        try {
            if (this.shadowTab == null)
                this.shadowTab = new TextShadowFragment();

            ft = this.activity.getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.framelayout_text, this.shadowTab, "FrameTextTabShadow");
            ft.commit();

            this.titleText.setText(getResources().getString(R.string.shadow));
            this.textScrollView.setVisibility(View.GONE);
            this.textTab = null;
            this.colorTab = null;
            this.positionTab = null;
            this.borderTab = null;
            // Index 5; unlike the other tabs, shadowTab is the one field not cleared here.
            this.tabIndex = 5;
            initImageLayout();
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "FrameText", "show_fragmenttabshadow", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
    }

    private void showBorderTab() {
        FragmentTransaction ft;

        try {
            if (this.borderTab == null)
                this.borderTab = new FrameTextBorderFragment();
            ft = this.activity.getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.framelayout_text, this.borderTab, "FrameTextTabBorder");
            ft.commit();

            this.titleText.setText(getResources().getString(R.string.border));
            this.textScrollView.setVisibility(View.GONE);
            this.textTab = null;
            this.colorTab = null;
            this.positionTab = null;
            this.shadowTab = null;
            // Index 6; borderTab is the one field kept.
            this.tabIndex = 6;
            initImageLayout();
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "FrameText", "show_fragmenttabborder", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
    }

    public void executeBack() {
        try {
            // Back works in two steps. Example: open the color tab, change the color, press back
            // twice. The first press closes the tab and the new color stays in the layer. The
            // second press puts textSettings back and drops the change.
            if (this.tabIndex != 0)
                removeFragment();
            else {
                // If frameSettings is null the text layer is left as it is, but bitmap and undo
                // are still cleared.
                if (this.activity.frameSettings != null)
                    this.activity.frameSettings.setTextLayer(this.textSettings);
                // Bitmap and undo state belong to the edit being left, so they are cleared whether
                // or not the layer was reverted.
                this.activity.textBitmap = null;
                this.activity.textUndo = null;
                this.activity.showFragmentBottom();
                // Redraw after the revert so the frame shows the restored, or null, layer.
                this.activity.initializeFrame(4);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "FrameText", "execute_back", e.getMessage(), 2, true, this.activity.lifecycleState);
        }
    }

    private void removeFragment() {
        FragmentTransaction ft;

        try {
            // Drop any open tab fragment and return to the main text panel
            for (Fragment f : this.activity.getSupportFragmentManager().getFragments()) {
                // All six tab types are matched, including the anchor tab that has no field.
                // Fragments of other types held by the activity's manager are left alone. Each
                // match is removed in its own transaction.
                if (f instanceof TextTabFragment || f instanceof TextColorFragment || f instanceof ImageTextPositionFragment || f instanceof FrameTextTabAnchorFragment || f instanceof TextShadowFragment || f instanceof FrameTextBorderFragment) {
                    ft = this.activity.getSupportFragmentManager().beginTransaction();
                    ft.remove(f);
                    ft.commit();
                }
            }
            // Brings the main panel back to the state initLayout sets for tabIndex 0.
            this.titleText.setText(getResources().getString(R.string.text));
            this.textScrollView.setVisibility(View.VISIBLE);
            this.textTab = null;
            this.colorTab = null;
            this.positionTab = null;
            this.shadowTab = null;
            this.borderTab = null;
            // Reset before initImageLayout, so the header buttons are worked out for the main
            // panel and the next back reverts the layer.
            this.tabIndex = 0;
            initImageLayout();
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "FrameText", "remove_fragment", e.getMessage(), 0, true, this.activity.lifecycleState);
        }
    }

    @Override
    public FrameTextFragment clone() {
        TextTabFragment textTab;
        TextColorFragment colorTab;
        ImageTextPositionFragment positionTab;
        TextShadowFragment shadowTab;
        FrameTextBorderFragment borderTab;

        try {
            // Each cached tab is copied through its own clone(). A null field stays null, so
            // normally only the open tab is carried over.
            textTab = null;
            if (this.textTab != null)
                textTab = this.textTab.clone();

            colorTab = null;
            if (this.colorTab != null)
                colorTab = this.colorTab.clone();

            positionTab = null;
            if (this.positionTab != null)
                positionTab = this.positionTab.clone();

            shadowTab = null;
            if (this.shadowTab != null)
                shadowTab = this.shadowTab.clone();

            borderTab = null;
            if (this.borderTab != null)
                borderTab = this.borderTab.clone();

            // textSettings is passed by reference, not cloned, so the copy and this panel revert
            // to the same snapshot object.
            return new FrameTextFragment(this.textSettings, textTab, colorTab, positionTab, shadowTab, borderTab, this.tabIndex);
        } catch (Exception e) {
            new ErrorLogger().logError(this.activity, "FrameText", "clone", e.getMessage(), 0, true, this.activity.lifecycleState);
            // Fallback after a failed tab clone: the copy shares this panel's tab fragment
            // instances instead of copies.
            return new FrameTextFragment(this.textSettings, this.textTab, this.colorTab, this.positionTab, this.shadowTab, this.borderTab, this.tabIndex);
        }
    }
}
