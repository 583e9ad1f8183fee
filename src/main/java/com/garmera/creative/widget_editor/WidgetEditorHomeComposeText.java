/*
 * Shows the option menu for a text widget inside the widget editor, and swaps six option tabs
 * (text, color, position, anchor, shadow, thickness) in and out of a frame. The fragment pulls the
 * widget currently selected in the host activity's module list and falls back to the module list
 * if that entry is not a text widget. The open tab is stored in the host activity's
 * fragmenttextshowingfragment field rather than here, so a recreated instance reopens the same tab
 * from initialize_layout. Each show method replaces the frame's content, hides the menu rows and
 * records the tab; execute_back either closes the open tab or returns to the module list.
 */
package com.garmera.creative.widget_editor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.widget.ClsWidgetText;

import java.util.List;

/**
 * Must be attached to a WidgetEditorHomeComposeActivity, because every method reads that
 * activity's fields and fragment manager.
 */
public class WidgetEditorHomeComposeText extends Fragment {

    /**
     * The selected text widget; it stays null when the selected module is missing or of another
     * type, and in that case the module list is shown instead.
     */
    public ClsWidgetText widgettext;

    /**
     * Cached host activity, set once in onAttach; it owns the selection index, the module list and
     * the open-tab state shared with this fragment.
     */
    private WidgetEditorHomeComposeActivity widgeteditorhomecomposeactivity;

    /**
     * Tab codes stored in the activity's fragmenttextshowingfragment; FRAGMENT_NONE means only the
     * option menu is visible and no tab is open.
     */
    public static final int FRAGMENT_NONE = 0;
    private static final int FRAGMENT_TABTEXT = 1;
    private static final int FRAGMENT_TABCOLOR = 2;
    private static final int FRAGMENT_TABPOSITION = 3;
    private static final int FRAGMENT_TABANCHOR = 4;
    private static final int FRAGMENT_TABSHADOW = 5;
    private static final int FRAGMENT_TABTHICKNESS = 6;

    /**
     * Container of the option rows; it is hidden while a tab fills the frame and shown again when
     * the tab is closed.
     */
    private View layout;

    private ImageView imageviewback, imageviewremove, imageviewundo, imageviewsave;
    private TextView textviewtitle, textviewtext, textviewcolor, textviewposition, textviewanchor, textviewshadow,
            textviewthickness;

    @Override
    public void onAttach(Context context) {

        try {

            // The cast fails for any host of another type, leaving the activity reference null.
            widgeteditorhomecomposeactivity = (WidgetEditorHomeComposeActivity) context;

        } catch (Exception e) {

            new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeText", "onAttach", e.getMessage(), 0, true, widgeteditorhomecomposeactivity.activitystatus);

        }

        // The activity reference is cached before the superclass is notified, so it is ready
        // before onCreateView runs.
        super.onAttach(context);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Starts as null so that a failed inflate returns no view instead of a partly built one.
        View view = null;

        try {

            view = inflater.inflate(R.layout.widget_editor_option_text, container, false);

            // Order matters: the views must be bound before initialize_layout sets their text and
            // visibility, and before initialize_click attaches listeners.
            initialize_var(view);
            initialize_layout();
            initialize_click();

        } catch (Exception e) {

            new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeText", "onCreateView", e.getMessage(), 0, true, widgeteditorhomecomposeactivity.activitystatus);

        }

        return view;
    }

    private void initialize_var(View view) {

        try {

            imageviewback = view.findViewById(R.id.image_back);
            imageviewremove = view.findViewById(R.id.image_remove);
            imageviewundo = view.findViewById(R.id.image_undo);
            imageviewsave = view.findViewById(R.id.image_done);

            textviewtitle =  view.findViewById(R.id.textView);

            layout = view.findViewById(R.id.layout_text_widget);
            textviewtext = view.findViewById(R.id.text_text);
            textviewcolor = view.findViewById(R.id.text_color);
            textviewposition = view.findViewById(R.id.text_position);
            textviewanchor = view.findViewById(R.id.text_anchor);
            textviewshadow = view.findViewById(R.id.text_shadow);
            textviewthickness = view.findViewById(R.id.text_thickness);

            // The selection is read only when the list is non-empty and 0 <= itemclick < size; for
            // example, with 3 modules, itemclick 2 reads the last entry, while itemclick 3 or -1
            // skips the read and leaves widgettext null.
            if (widgeteditorhomecomposeactivity.list_widgetmodule != null && widgeteditorhomecomposeactivity.list_widgetmodule.size() > 0
                    && widgeteditorhomecomposeactivity.itemclick > (-1) && widgeteditorhomecomposeactivity.list_widgetmodule.size() > widgeteditorhomecomposeactivity.itemclick) {

                Object object = widgeteditorhomecomposeactivity.list_widgetmodule.get(widgeteditorhomecomposeactivity.itemclick).get_module();

                // Only a ClsWidgetText module is accepted; any other module type leaves widgettext
                // null.
                if (object instanceof ClsWidgetText) {

                    widgettext = (ClsWidgetText) object;

                }

            }

            // With no text widget to edit, the editor hands control back to the module list.
            if (widgettext == null) {

                widgeteditorhomecomposeactivity.show_fragmentmodules();

            }

        } catch (Exception e) {

            new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeText", "initialize_var", e.getMessage(), 0, true, widgeteditorhomecomposeactivity.activitystatus);

        }

    }

    private void initialize_layout() {

        try {

            // The remove, undo and save buttons of the shared header are not used by this menu, so
            // they are hidden and only the back button stays active.
            imageviewremove.setVisibility(View.GONE);
            imageviewundo.setVisibility(View.GONE);
            imageviewsave.setVisibility(View.GONE);

            textviewtitle.setText(getResources().getString(R.string.text));

            // Reopens the tab that was open before this fragment's view was recreated;
            // FRAGMENT_NONE or any other unlisted value matches no case, so the option menu stays
            // visible.
            switch (widgeteditorhomecomposeactivity.fragmenttextshowingfragment) {

                case FRAGMENT_TABTEXT:

                    show_fragmenttabtext();
                    break;

                case FRAGMENT_TABCOLOR:

                    show_fragmenttabcolor();
                    break;

                case FRAGMENT_TABPOSITION:

                    show_fragmenttabposition();
                    break;

                case FRAGMENT_TABANCHOR:

                    show_fragmenttabanchor();
                    break;

                case FRAGMENT_TABSHADOW:

                    show_fragmenttabshadow();
                    break;

                case FRAGMENT_TABTHICKNESS:

                    show_fragmenttabthickness();
                    break;

            }

        } catch (Exception e) {

            new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeText", "initialize_layout", e.getMessage(), 0, true, widgeteditorhomecomposeactivity.activitystatus);

        }

    }

    private void initialize_click() {

        try {

            // Each listener wraps its action in its own try block, so a failure in one click is
            // recorded without ending the others' handling.
            imageviewback.setOnClickListener(view -> {

                try {

                    execute_back();

                } catch (Exception e) {

                    new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeText", "onClick", e.getMessage(), 2, true, widgeteditorhomecomposeactivity.activitystatus);

                }

            });

            // Tapping a row opens its tab even if another tab is open, because each show method
            // replaces the frame's current content.
            textviewtext.setOnClickListener(view -> {

                try {

                    show_fragmenttabtext();

                } catch (Exception e) {

                    new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeText", "onClick", e.getMessage(), 2, true, widgeteditorhomecomposeactivity.activitystatus);

                }

            });

            textviewcolor.setOnClickListener(view -> {

                try {

                    show_fragmenttabcolor();

                } catch (Exception e) {

                    new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeText", "onClick", e.getMessage(), 2, true, widgeteditorhomecomposeactivity.activitystatus);

                }

            });

            textviewposition.setOnClickListener(view -> {

                try {

                    show_fragmenttabposition();

                } catch (Exception e) {

                    new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeText", "onClick", e.getMessage(), 2, true, widgeteditorhomecomposeactivity.activitystatus);

                }

            });

            textviewanchor.setOnClickListener(view -> {

                try {

                    show_fragmenttabanchor();

                } catch (Exception e) {

                    new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeText", "onClick", e.getMessage(), 2, true, widgeteditorhomecomposeactivity.activitystatus);

                }

            });

            textviewshadow.setOnClickListener(view -> {

                try {

                    show_fragmenttabshadow();

                } catch (Exception e) {

                    new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeText", "onClick", e.getMessage(), 2, true, widgeteditorhomecomposeactivity.activitystatus);

                }

            });

            textviewthickness.setOnClickListener(view -> {

                try {

                    show_fragmenttabthickness();

                } catch (Exception e) {

                    new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeText", "onClick", e.getMessage(), 2, true, widgeteditorhomecomposeactivity.activitystatus);

                }

            });

        } catch (Exception e) {

            new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeText", "initialize_click", e.getMessage(), 0, true, widgeteditorhomecomposeactivity.activitystatus);

        }

    }

    /**
     * Back works in two levels: first it closes an open tab and shows the option menu again, and
     * only a second press, with no tab open, returns to the module list.
     */
    public void execute_back() {

        try {

            // The decision rests on the activity's stored tab code, not on which fragments exist,
            // so the stored code must stay in step with every show and remove call.
            if (widgeteditorhomecomposeactivity.fragmenttextshowingfragment != FRAGMENT_NONE) {

                remove_fragment();

            } else {

                widgeteditorhomecomposeactivity.show_fragmentmodules();

            }

        } catch (Exception e) {

            new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeText", "execute_back", e.getMessage(), 2, true, widgeteditorhomecomposeactivity.activitystatus);

        }

    }

    /**
     * Closes whichever tab is open and restores the option menu with the default title.
     */
    private void remove_fragment() {

        try {

            // The tabs are added through the activity's fragment manager, not this fragment's
            // child manager, so they are searched for there.
            List<Fragment> list_fragment = widgeteditorhomecomposeactivity.getSupportFragmentManager().getFragments();

            for (Fragment fragment : list_fragment) {

                // Only the six tab types are matched, so this fragment and any other fragment of
                // the activity are left in place.
                if (fragment instanceof WidgetEditorHomeComposeTextTabText || fragment instanceof WidgetEditorHomeComposeTextTabColor ||
                    fragment instanceof WidgetEditorHomeComposeTextTabPosition || fragment instanceof WidgetEditorHomeComposeTextTabAnchor ||
                    fragment instanceof WidgetEditorHomeComposeTextTabShadow || fragment instanceof WidgetEditorHomeComposeTextTabThickness) {

                    // Each match gets its own transaction; commit only schedules the removal, so
                    // the fragment may still be in the manager when this method returns.
                    FragmentTransaction fragmenttransaction = widgeteditorhomecomposeactivity.getSupportFragmentManager().beginTransaction();
                    fragmenttransaction.remove(fragment);
                    fragmenttransaction.commit();

                }

            }

            // The title goes back to the text label, since a tab may have changed it to color,
            // position, anchor, shadow or thickness.
            textviewtitle.setText(getResources().getString(R.string.text));
            layout.setVisibility(View.VISIBLE);
            // Resetting to FRAGMENT_NONE makes the next back press return to the module list, and
            // stops a recreated fragment from reopening the tab.
            widgeteditorhomecomposeactivity.fragmenttextshowingfragment = FRAGMENT_NONE;

        } catch (Exception e) {

            new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeText", "remove_fragment", e.getMessage(), 0, true, widgeteditorhomecomposeactivity.activitystatus);

        }

    }

    /**
     * Every show method follows the same three steps: replace the frame content with a fresh tab,
     * set the header title, then hide the menu and store the tab code.
     */
    private void show_fragmenttabtext() {

        try {

            WidgetEditorHomeComposeTextTabText widgeteditorhomecomposetexttabtext = new WidgetEditorHomeComposeTextTabText();

            FragmentTransaction widgeteditorhomecomposetexttransactiontabtext = widgeteditorhomecomposeactivity.getSupportFragmentManager().beginTransaction();
            // replace removes any tab already in framelayout_text, so at most one tab sits in the
            // frame; the tag is the tab's class name.
            widgeteditorhomecomposetexttransactiontabtext.replace(R.id.framelayout_text, widgeteditorhomecomposetexttabtext, "WidgetEditorHomeComposeTextTabText");
            // The commit runs later, so the tab's own view appears after this method has already
            // updated the title and state.
            widgeteditorhomecomposetexttransactiontabtext.commit();

            textviewtitle.setText(getResources().getString(R.string.text));
            layout.setVisibility(View.GONE);
            // The code is stored on the activity so that execute_back and initialize_layout both
            // see the open tab.
            widgeteditorhomecomposeactivity.fragmenttextshowingfragment = FRAGMENT_TABTEXT;

        } catch (Exception e) {

            new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeText", "show_fragmenttabtext", e.getMessage(), 0, true, widgeteditorhomecomposeactivity.activitystatus);

        }

    }

    private void show_fragmenttabcolor() {

        try {

            WidgetEditorHomeComposeTextTabColor widgeteditorhomecomposetexttabcolor = new WidgetEditorHomeComposeTextTabColor();

            FragmentTransaction widgeteditorhomecomposetexttransactiontabcolor = widgeteditorhomecomposeactivity.getSupportFragmentManager().beginTransaction();
            // Same flow as the text tab, with the color tab put into the shared frame.
            widgeteditorhomecomposetexttransactiontabcolor.replace(R.id.framelayout_text, widgeteditorhomecomposetexttabcolor, "WidgetEditorHomeComposeTextTabColor");
            widgeteditorhomecomposetexttransactiontabcolor.commit();

            // The header title names the open tab; remove_fragment puts back the text label.
            textviewtitle.setText(getResources().getString(R.string.color));
            layout.setVisibility(View.GONE);
            // Stored code 2 makes a recreated fragment reopen the color tab.
            widgeteditorhomecomposeactivity.fragmenttextshowingfragment = FRAGMENT_TABCOLOR;

        } catch (Exception e) {

            new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeText", "show_fragmenttabcolor", e.getMessage(), 0, true, widgeteditorhomecomposeactivity.activitystatus);

        }

    }

    private void show_fragmenttabposition() {

        try {

            WidgetEditorHomeComposeTextTabPosition widgeteditorhomecomposetexttabposition = new WidgetEditorHomeComposeTextTabPosition();

            FragmentTransaction widgeteditorhomecomposetexttransactiontabposition = widgeteditorhomecomposeactivity.getSupportFragmentManager().beginTransaction();
            // Same replace flow for the position tab, which takes the shared frame from any open
            // tab.
            widgeteditorhomecomposetexttransactiontabposition.replace(R.id.framelayout_text, widgeteditorhomecomposetexttabposition, "WidgetEditorHomeComposeTextTabPosition");
            widgeteditorhomecomposetexttransactiontabposition.commit();

            textviewtitle.setText(getResources().getString(R.string.position));
            layout.setVisibility(View.GONE);
            // Stored code 3 makes a recreated fragment reopen the position tab.
            widgeteditorhomecomposeactivity.fragmenttextshowingfragment = FRAGMENT_TABPOSITION;

        } catch (Exception e) {

            new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeText", "show_fragmenttabposition", e.getMessage(), 0, true, widgeteditorhomecomposeactivity.activitystatus);

        }

    }

    private void show_fragmenttabanchor() {

        try {

            WidgetEditorHomeComposeTextTabAnchor widgeteditorhomecomposetexttabanchor = new WidgetEditorHomeComposeTextTabAnchor();

            FragmentTransaction widgeteditorhomecomposetexttransactiontabanchor = widgeteditorhomecomposeactivity.getSupportFragmentManager().beginTransaction();
            // Same replace flow for the anchor tab.
            widgeteditorhomecomposetexttransactiontabanchor.replace(R.id.framelayout_text, widgeteditorhomecomposetexttabanchor, "WidgetEditorHomeComposeTextTabAnchor");
            widgeteditorhomecomposetexttransactiontabanchor.commit();

            textviewtitle.setText(getResources().getString(R.string.anchor));
            layout.setVisibility(View.GONE);
            // Stored code 4 makes a recreated fragment reopen the anchor tab.
            widgeteditorhomecomposeactivity.fragmenttextshowingfragment = FRAGMENT_TABANCHOR;

        } catch (Exception e) {

            new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeText", "show_fragmenttabanchor", e.getMessage(), 0, true, widgeteditorhomecomposeactivity.activitystatus);

        }

    }

    private void show_fragmenttabshadow() {

        try {

            WidgetEditorHomeComposeTextTabShadow widgeteditorhomecomposetexttabshadow = new WidgetEditorHomeComposeTextTabShadow();

            FragmentTransaction widgeteditorhomecomposetexttransactiontabshadow = widgeteditorhomecomposeactivity.getSupportFragmentManager().beginTransaction();
            // Same replace flow for the shadow tab.
            widgeteditorhomecomposetexttransactiontabshadow.replace(R.id.framelayout_text, widgeteditorhomecomposetexttabshadow, "WidgetEditorHomeComposeTextTabShadow");
            widgeteditorhomecomposetexttransactiontabshadow.commit();

            textviewtitle.setText(getResources().getString(R.string.shadow));
            layout.setVisibility(View.GONE);
            // Stored code 5 makes a recreated fragment reopen the shadow tab.
            widgeteditorhomecomposeactivity.fragmenttextshowingfragment = FRAGMENT_TABSHADOW;

        } catch (Exception e) {

            new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeText", "show_fragmenttabshadow", e.getMessage(), 0, true, widgeteditorhomecomposeactivity.activitystatus);

        }

    }

    private void show_fragmenttabthickness() {

        try {

            WidgetEditorHomeComposeTextTabThickness widgeteditorhomecomposetexttabthickness = new WidgetEditorHomeComposeTextTabThickness();

            FragmentTransaction widgeteditorhomecomposetexttransactiontabthickness = widgeteditorhomecomposeactivity.getSupportFragmentManager().beginTransaction();
            // Same replace flow for the thickness tab, the last of the six codes handled by the
            // switch.
            widgeteditorhomecomposetexttransactiontabthickness.replace(R.id.framelayout_text, widgeteditorhomecomposetexttabthickness, "WidgetEditorHomeComposeTextTabThickness");
            widgeteditorhomecomposetexttransactiontabthickness.commit();

            textviewtitle.setText(getResources().getString(R.string.thickness));
            layout.setVisibility(View.GONE);
            // Stored code 6 makes a recreated fragment reopen the thickness tab, and back then
            // closes it.
            widgeteditorhomecomposeactivity.fragmenttextshowingfragment = FRAGMENT_TABTHICKNESS;

        } catch (Exception e) {

            new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeText", "show_fragmenttabthickness", e.getMessage(), 0, true, widgeteditorhomecomposeactivity.activitystatus);

        }

    }

}
