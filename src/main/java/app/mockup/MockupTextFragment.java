/*
 * Drives the text panel of the mockup editor: a menu screen (a scroll view of tab buttons) and six
 * sub-tabs that are swapped into R.id.framelayout_text through the host activity's support
 * fragment manager. onAttach stores the MockupEditorActivity. onCreateView then binds the views,
 * opens the tab named by currentTab and wires the buttons, in that order, because the layout and
 * listener steps use the bound views. State is shared through activity fields: the editor's text
 * layer, textLayerBitmap, textUndoState, previewEnabled and textBounds. Back from a sub-tab
 * returns to the menu; back from the menu restores the text layer captured in textItem and leaves
 * the panel.
 */
package app.mockup;

import android.content.Context;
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
import com.garmera.creative.R;
import com.garmera.creative.mockup_editor.MockupEditorActivity;
import app.settings.ColorSettings;

import java.util.List;

/**
 * Text panel fragment; it must be attached to a MockupEditorActivity, since onAttach casts the
 * context to that type and nearly every method reads that activity's fields.
 */
public class MockupTextFragment extends Fragment {

    /**
     * Host activity, set in onAttach and null until then.
     */
    private MockupEditorActivity activity;
    /**
     * Copy of the editor's text layer, taken when the view is built or passed in by clone;
     * executeBack puts it back on the editor, so edits made since are discarded.
     */
    public ColorSettings textItem;
    /**
     * Each show method keeps its own tab field and nulls the others, so after any tab switch at
     * most one of these five is non-null, and clone copies only that one.
     */
    private MockupEditorTextFragment textTab;
    private TextColorFragment colorTab;
    private TextPositionTab positionTab;
    private MockupTextShadowFragment shadowTab;
    private MockupEditorTextBorderFragment borderTab;
    /**
     * Which screen is shown: 0 is the menu, 1 text, 2 color, 3 position, 4 anchor, 5 shadow and 6
     * border, as set by the show methods and read by initLayout and updateImageLayout.
     */
    private int currentTab;
    private ImageView backButton;
    private ImageView removeButton;
    private ImageView undoButton;
    private ImageView doneButton;
    private TextView titleText;
    private NestedScrollView scrollView;
    private TextView textTabButton;
    private TextView colorTabButton;
    private TextView positionTabButton;
    private TextView anchorTabButton;
    private TextView shadowTabButton;
    private TextView thicknessTabButton;

    /**
     * A default instance opens on the menu with no snapshot, so bindViews takes the snapshot from
     * the editor.
     */
    public MockupTextFragment(){
        try {

            textItem = null;
            textTab = null;
            colorTab = null;
            positionTab = null;
            shadowTab = null;
            borderTab = null;
            currentTab = 0;

        } catch (Exception e) {
            new ErrorLogger().logError(activity,"MockupEditorText","MockupEditorText",e.getMessage(),0,true,activity.activityState);
        }
    }

    /**
     * Used by clone to rebuild the panel with a given snapshot, tab fragments and open tab;
     * initLayout reopens that tab when the view is created.
     */
    public MockupTextFragment(ColorSettings text, MockupEditorTextFragment text_fragmenttab, TextColorFragment color_fragmenttab, TextPositionTab position_fragmenttab, MockupTextShadowFragment shadow_fragmenttab, MockupEditorTextBorderFragment border_fragmenttab, int fragment){
        try {

            textItem = text;
            textTab = text_fragmenttab;
            colorTab = color_fragmenttab;
            positionTab = position_fragmenttab;
            shadowTab = shadow_fragmenttab;
            borderTab = border_fragmenttab;
            currentTab = fragment;

        } catch (Exception e) {
            new ErrorLogger().logError(activity,"MockupEditorText","MockupEditorText",e.getMessage(),0,true,activity.activityState);
        }
    }

    /**
     * Attaches handlers to the four action icons and the six tab buttons; it runs last in
     * onCreateView because it needs the views looked up by bindViews.
     */
    private void initClickListeners(){
        try {

            // Back works in two steps, chosen by executeBack from currentTab.
            backButton.setOnClickListener(v -> {
                try {

                    executeBack();

                } catch (Exception e){
                    new ErrorLogger().logError(activity,"MockupEditorText","onClick",e.getMessage(),2,true,activity.activityState);
                }
            });

            // Remove deletes the text entirely: the layer, its cached bitmap and the undo state
            // are all dropped before the bottom panel is shown and the mockup is redrawn, so the
            // redraw has no text to draw.
            removeButton.setOnClickListener(v -> {
                try {

                    if (activity.mockupEditor != null) activity.mockupEditor.setTextLayer(null);
                    activity.textLayerBitmap = null;
                    activity.textUndoState = null;
                    activity.showFragmentBottom();
                    activity.initializeMockup(true);

                } catch (Exception e){
                    new ErrorLogger().logError(activity,"MockupEditorText","onClick",e.getMessage(),2,true,activity.activityState);
                }
            });

            // Undo puts the saved state back as the text layer; if that state was null the editor
            // would be left without text, so createNewText installs a fresh default layer in its
            // place.
            undoButton.setOnClickListener(v -> {
                try {

                    if (activity.mockupEditor != null) {
                        activity.mockupEditor.setTextLayer(activity.textUndoState);
                        if (activity.mockupEditor.getTextLayer() == null) createNewText();
                    }
                    // The undo state is used up here, so the updateImageLayout call that follows
                    // hides the undo icon until a new state is saved; the mockup is then redrawn.
                    activity.textLayerBitmap = null;
                    activity.textUndoState = null;
                    updateImageLayout();
                    activity.initializeMockup(true);

                } catch (Exception e){
                    new ErrorLogger().logError(activity,"MockupEditorText","onClick",e.getMessage(),2,true,activity.activityState);
                }
            });

            // Done keeps the current text layer and only drops the undo state, whereas back from
            // the menu restores the snapshot.
            doneButton.setOnClickListener(v -> {
                try {

                    activity.textUndoState = null;
                    activity.showFragmentBottom();

                } catch (Exception e){
                    new ErrorLogger().logError(activity,"MockupEditorText","onClick",e.getMessage(),2,true,activity.activityState);
                }
            });

            // Each tab button replaces the content of R.id.framelayout_text with that tab's
            // fragment and hides the menu scroll view.
            textTabButton.setOnClickListener(v -> {
                try {

                    showTextTab();

                } catch (Exception e){
                    new ErrorLogger().logError(activity,"MockupEditorText","onClick",e.getMessage(),2,true,activity.activityState);
                }
            });

            colorTabButton.setOnClickListener(v -> {
                try {

                    showColorTab();

                } catch (Exception e){
                    new ErrorLogger().logError(activity,"MockupEditorText","onClick",e.getMessage(),2,true,activity.activityState);
                }
            });

            positionTabButton.setOnClickListener(v -> {
                try {

                    showPositionTab();

                } catch (Exception e){
                    new ErrorLogger().logError(activity,"MockupEditorText","onClick",e.getMessage(),2,true,activity.activityState);
                }
            });

            anchorTabButton.setOnClickListener(v -> {
                try {

                    showAnchorTab();

                } catch (Exception e){
                    new ErrorLogger().logError(activity,"MockupEditorText","onClick",e.getMessage(),2,true,activity.activityState);
                }
            });

            shadowTabButton.setOnClickListener(v -> {
                try {

                    showShadowTab();

                } catch (Exception e){
                    new ErrorLogger().logError(activity,"MockupEditorText","onClick",e.getMessage(),2,true,activity.activityState);
                }
            });

            thicknessTabButton.setOnClickListener(v -> {
                try {

                    showBorderTab();

                } catch (Exception e){
                    new ErrorLogger().logError(activity,"MockupEditorText","onClick",e.getMessage(),2,true,activity.activityState);
                }
            });

        } catch (Exception e) {
            new ErrorLogger().logError(activity,"MockupEditorText","initialize_click",e.getMessage(),0,true,activity.activityState);
        }
    }

    /**
     * Sets the menu title, shows the scroll view and refreshes the action icons, then opens the
     * tab stored in currentTab, so a panel built by clone reopens on the same tab.
     */
    private void initLayout(){
        try {

            //title
            titleText.setText(getResources().getString(R.string.text));

            //scrollview
            scrollView.setVisibility(View.VISIBLE);

            //image layout
            updateImageLayout();

            switch (currentTab){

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

                // A value of 0, or any value outside 1 to 6, leaves the menu showing.
                default:

            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity,"MockupEditorText","initialize_layout",e.getMessage(),0,true,activity.activityState);
        }
    }

    /**
     * Installs a default ColorSettings as the text layer, turns preview on and clears textBounds;
     * while previewEnabled is true, updateImageLayout keeps the done icon hidden.
     */
    private void createNewText(){
        try {

            if (activity.mockupEditor != null) activity.mockupEditor.setTextLayer(new ColorSettings(activity));
            activity.previewEnabled = true;
            activity.textBounds = null;

        } catch (Exception e) {
            new ErrorLogger().logError(activity,"MockupEditorText","initialize_text",e.getMessage(),0,true,activity.activityState);
        }
    }

    /**
     * Looks up every view from the inflated layout, snapshots the text layer, and makes sure a
     * text layer exists before initLayout runs.
     */
    private void bindViews(View view){
        try {

            //variable
            backButton = view.findViewById(R.id.image_back);
            removeButton = view.findViewById(R.id.image_remove);
            undoButton = view.findViewById(R.id.image_undo);
            doneButton = view.findViewById(R.id.image_done);
            titleText = view.findViewById(R.id.textView);
            scrollView = view.findViewById(R.id.scrollview_text);
            textTabButton = view.findViewById(R.id.text_text);
            colorTabButton = view.findViewById(R.id.text_color);
            positionTabButton = view.findViewById(R.id.text_position);
            anchorTabButton = view.findViewById(R.id.text_anchor);
            shadowTabButton = view.findViewById(R.id.text_shadow);
            thicknessTabButton = view.findViewById(R.id.text_thickness);
            // The snapshot is taken only when none was passed in, so a panel built by clone keeps
            // the earlier snapshot; cloning the layer keeps later edits from reaching it.
            if (textItem == null && activity.mockupEditor.getTextLayer() != null) this.textItem = activity.mockupEditor.getTextLayer().clone();

            //initialize
            if (activity.mockupEditor.getTextLayer() == null) {
                // With no text layer yet, a default one is created and the mockup is redrawn at
                // once; since no snapshot was taken in that case, back from the menu sets the
                // layer to null again.
                createNewText();
                activity.initializeMockup(true);
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity,"MockupEditorText","initialize_var",e.getMessage(),0,true,activity.activityState);
        }
    }

    /**
     * Returns to the menu. Every fragment of the six tab types held by the activity's fragment
     * manager is removed, each in its own transaction and whichever tab is open, then the menu
     * title, scroll view, tab fields and icons are reset.
     */
    private void removeFragments(){
        try {

            List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                // The anchor tab is matched by its type because no field holds it.
                if (fragment instanceof MockupEditorTextFragment || fragment instanceof TextColorFragment || fragment instanceof TextPositionTab || fragment instanceof MockupEditorAnchorFragment || fragment instanceof MockupTextShadowFragment || fragment instanceof MockupEditorTextBorderFragment){
                    FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                    transaction.remove(fragment);
                    transaction.commit();
                }
            }

            titleText.setText(getResources().getString(R.string.text));
            scrollView.setVisibility(View.VISIBLE);
            // Clearing every tab field means the next visit to any tab builds a new fragment.
            textTab = null;
            colorTab = null;
            positionTab = null;
            shadowTab = null;
            borderTab = null;
            currentTab = 0;
            updateImageLayout();

        }  catch (Exception e) {
            new ErrorLogger().logError(activity,"MockupEditorText","remove_fragment",e.getMessage(),0,true,activity.activityState);
        }
    }

    /**
     * Unlike the other tabs, the anchor fragment is created anew on every call and never stored,
     * so clone never copies it.
     */
    private void showAnchorTab() {
        try {

            MockupEditorAnchorFragment anchor_tab = new MockupEditorAnchorFragment();
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            // replace swaps out whatever sits in the container, so only one tab fragment is shown
            // there at a time.
            transaction.replace(R.id.framelayout_text, anchor_tab, "MockupEditorTextTabAnchor");
            transaction.commit();

            //title
            titleText.setText(getResources().getString(R.string.anchor));

            //scrollview
            scrollView.setVisibility(View.GONE);

            //tab
            textTab = null;
            colorTab = null;
            positionTab = null;
            shadowTab = null;
            borderTab = null;
            currentTab = 4;
            updateImageLayout();

        } catch (Exception e) {
            new ErrorLogger().logError(activity,"MockupEditorText","show_fragmenttabanchor",e.getMessage(),0,true,activity.activityState);
        }
    }

    /**
     * An existing border fragment, such as one passed in by clone, is reused with its state; the
     * color, position, shadow and text tabs follow the same pattern.
     */
    private void showBorderTab(){
        try {

            if (borderTab==null) borderTab = new MockupEditorTextBorderFragment();
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.framelayout_text, borderTab, "MockupEditorTextTabBorder");
            transaction.commit();

            //title
            titleText.setText(getResources().getString(R.string.border));

            //scrollview
            scrollView.setVisibility(View.GONE);

            //tab
            textTab = null;
            colorTab = null;
            positionTab = null;
            shadowTab = null;
            // borderTab stays set because it is the open tab.
            currentTab = 6;
            updateImageLayout();

        }  catch (Exception e) {
            new ErrorLogger().logError(activity,"MockupEditorText","show_fragmenttabborder",e.getMessage(),0,true,activity.activityState);
        }
    }

    private void showColorTab() {
        try {

            if (colorTab==null) colorTab = new TextColorFragment();
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.framelayout_text, colorTab, "MockupEditorTextTabColor");
            transaction.commit();

            //title
            titleText.setText(getResources().getString(R.string.color));

            //scrollview
            scrollView.setVisibility(View.GONE);

            //tab
            textTab = null;
            positionTab = null;
            shadowTab = null;
            borderTab = null;
            currentTab = 2;
            updateImageLayout();

        }  catch (Exception e) {
            new ErrorLogger().logError(activity,"MockupEditorText","show_fragmenttabcolor",e.getMessage(),0,true,activity.activityState);
        }
    }

    private void showPositionTab(){
        try {

            if (positionTab==null) positionTab = new TextPositionTab();
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.framelayout_text, positionTab, "MockupEditorTextTabPosition");
            transaction.commit();

            //title
            titleText.setText(getResources().getString(R.string.position));

            //scrollview
            scrollView.setVisibility(View.GONE);

            //tab
            textTab = null;
            colorTab = null;
            shadowTab = null;
            borderTab = null;
            currentTab = 3;
            updateImageLayout();

        }  catch (Exception e) {
            new ErrorLogger().logError(activity,"MockupEditorText","show_fragmenttabposition",e.getMessage(),0,true,activity.activityState);
        }
    }

    private void showShadowTab(){
        try {

            if (shadowTab==null) shadowTab = new MockupTextShadowFragment();
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.framelayout_text, shadowTab, "MockupEditorTextTabShadow");
            transaction.commit();

            //title
            titleText.setText(getResources().getString(R.string.shadow));

            //scrollview
            scrollView.setVisibility(View.GONE);

            //tab
            textTab = null;
            colorTab = null;
            positionTab = null;
            borderTab = null;
            currentTab = 5;
            updateImageLayout();

        }  catch (Exception e) {
            new ErrorLogger().logError(activity,"MockupEditorText","show_fragmenttabshadow",e.getMessage(),0,true,activity.activityState);
        }
    }

    private void showTextTab() {
        try {

            if (textTab==null) textTab = new MockupEditorTextFragment();
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.framelayout_text, textTab, "MockupEditorTextTabText");
            transaction.commit();

            //title
            titleText.setText(getResources().getString(R.string.text));

            //scrollview
            scrollView.setVisibility(View.GONE);

            //tab
            colorTab = null;
            positionTab = null;
            shadowTab = null;
            borderTab = null;
            currentTab = 1;
            updateImageLayout();


        }  catch (Exception e) {
            new ErrorLogger().logError(activity,"MockupEditorText","show_fragmenttabtext",e.getMessage(),0,true,activity.activityState);
        }
    }

    /**
     * Builds a copy whose tab fragments are clones of this panel's, while the textItem snapshot is
     * shared with this instance rather than copied; the copy reopens on currentTab once its view
     * is created.
     */
    @Override
    public MockupTextFragment clone(){
        try {

            MockupEditorTextFragment textfragmenttab_clone = null;
            if (textTab!=null) textfragmenttab_clone = textTab.clone();

            TextColorFragment colorfragmenttab_clone = null;
            if (colorTab!=null) colorfragmenttab_clone = colorTab.clone();

            TextPositionTab positionfragmenttab_clone = null;
            if (positionTab!=null) positionfragmenttab_clone = positionTab.clone();

            MockupTextShadowFragment shadowfragmenttab_clone = null;
            if (shadowTab!=null) shadowfragmenttab_clone = shadowTab.clone();

            MockupEditorTextBorderFragment borderfragmenttab_clone = null;
            if (borderTab!=null) borderfragmenttab_clone = borderTab.clone();

            return new MockupTextFragment(textItem, textfragmenttab_clone, colorfragmenttab_clone, positionfragmenttab_clone, shadowfragmenttab_clone, borderfragmenttab_clone, currentTab);

        }  catch (Exception e) {
            new ErrorLogger().logError(activity,"MockupEditorText","clone",e.getMessage(),0,true,activity.activityState);
            // If any clone call throws, the copy shares this panel's tab fragment instances
            // instead.
            return new MockupTextFragment(textItem, textTab, colorTab, positionTab, shadowTab, borderTab, currentTab);
        }
    }

    /**
     * Example: with the shadow tab open (currentTab 5), back calls removeFragments, which sets
     * currentTab to 0; a second back puts textItem on the editor, clears the bitmap and undo
     * state, shows the bottom panel and redraws.
     */
    public void executeBack(){
        try {

            if (currentTab!=0) {
                removeFragments();
            } else {
                if (activity.mockupEditor != null) activity.mockupEditor.setTextLayer(textItem);
                activity.textLayerBitmap = null;
                activity.textUndoState = null;
                activity.showFragmentBottom();
                activity.initializeMockup(true);
            }

        } catch (Exception e){
            new ErrorLogger().logError(activity,"MockupEditorText","execute_back",e.getMessage(),2,true,activity.activityState);
        }
    }

    /**
     * Shows action icons only on the menu screen. Example: textLayerBitmap set, previewEnabled
     * true and textUndoState null shows only remove; with previewEnabled false, done appears as
     * well; on any sub-tab all three stay hidden.
     */
    public void updateImageLayout(){
        try {

            // All three are hidden first, so each call reflects the current state instead of what
            // an earlier call left visible.
            removeButton.setVisibility(View.GONE);
            undoButton.setVisibility(View.GONE);
            doneButton.setVisibility(View.GONE);

            if (currentTab == 0) {

                if (activity.textLayerBitmap != null) {
                    removeButton.setVisibility(View.VISIBLE);
                    if (!activity.previewEnabled) doneButton.setVisibility(View.VISIBLE);
                }
                if (activity.textUndoState != null) undoButton.setVisibility(View.VISIBLE);

            }

        } catch (Exception e){
            new ErrorLogger().logError(activity,"MockupEditorText","initialize_imagelayout",e.getMessage(),0,true,activity.activityState);
        }
    }

    /**
     * The context is cast to MockupEditorActivity, so this fragment supports no other host;
     * super.onAttach runs after the cast.
     */
    @Override
    public void onAttach(Context context) {
        try {

            this.activity = (MockupEditorActivity) context;

        } catch (Exception e) {
            new ErrorLogger().logError(activity,"MockupEditorText","onAttach",e.getMessage(),0,true,activity.activityState);
        }
        super.onAttach(context);
    }

    /**
     * Inflates R.layout.mockup_text, then runs bindViews, initLayout and initClickListeners in
     * that order; if inflation throws, the error is logged and null is returned instead of a view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {

            //view
            View view = inflater.inflate(R.layout.mockup_text, container, false);

            //initialize var
            bindViews(view);

            //initialize layout
            initLayout();

            //initialize on click listener
            initClickListeners();

            return view;

        } catch (Exception e) {
            new ErrorLogger().logError(activity,"MockupEditorText","onCreateView",e.getMessage(),0,true,activity.activityState);
            return null;
        }
    }
}
