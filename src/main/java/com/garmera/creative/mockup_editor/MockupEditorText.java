/*
 * Runs the text-editing panel of the mockup editor. It keeps a backup of the editor's text and
 * shows a menu of six tabs. Picking a tab swaps a child tab fragment into framelayout_text and
 * hides the menu. It reads and writes editor state held by the host activity: the editor's text,
 * bitmaptext, textundo, textfirstdraw and textdrawposition. Back first closes an open tab; a
 * second back restores the backup and returns to the bottom panel. showingfragment records the
 * open tab, so initialize_layout can reopen it after the view is rebuilt, and clone carries it
 * into the copy.
 */
package com.garmera.creative.mockup_editor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.image_editor.ClsText;

/**
 * Fragment placed by the host activity. Its menu rows open one tab at a time in framelayout_text,
 * and its toolbar icons apply, undo, remove or abandon the text edit.
 */
public class MockupEditorText extends Fragment {

    //region variable
    private final static int FRAGMENT_NONE = 0;
    /**
     * Codes stored in showingfragment, each matched by one case in initialize_layout.
     * FRAGMENT_NONE means the tab menu is showing and no tab is open.
     */
    private final static int FRAGMENT_TABTEXT = 1;
    private final static int FRAGMENT_TABCOLOR = 2;
    private final static int FRAGMENT_TABPOSITION = 3;
    private final static int FRAGMENT_TABANCHOR = 4;
    private final static int FRAGMENT_TABSHADOW = 5;
    private final static int FRAGMENT_TABBORDER = 6;

    /**
     * Host activity, set in onAttach. It stays null until then, so every shared-state read below
     * assumes the fragment is attached.
     */
    private MockupEditorActivity mockupeditoractivity;

    /**
     * Toolbar icons. Remove, undo and save are shown only by initialize_imagelayout, and only
     * while the tab menu is showing.
     */
    private ImageView imageviewback;
    private ImageView imageviewremove;
    private ImageView imageviewundo;
    private ImageView imageviewsave;
    private TextView textviewtitle;

    /**
     * Holds the tab menu rows. It is hidden while a tab fragment fills framelayout_text and shown
     * again by remove_fragment.
     */
    private ScrollView scrollview;
    private TextView textviewtext;
    private TextView textviewcolor;
    private TextView textviewposition;
    private TextView textviewanchor;
    private TextView textviewshadow;
    private TextView textviewborder;

    /**
     * Copy of the editor's text taken the first time the view is built. execute_back writes it
     * back when the user leaves without saving.
     */
    public ClsText textback;

    /**
     * Tab instances kept for reuse. After any show_ method at most one of them is non-null, and
     * remove_fragment clears them all. The anchor tab is never stored here.
     */
    private MockupEditorTextTabText mockupeditortexttabtext;
    private MockupEditorTextTabColor mockupeditortexttabcolor;
    private MockupEditorTextTabPosition mockupeditortexttabposition;
    private MockupEditorTextTabShadow mockupeditortexttabshadow;
    private MockupEditorTextTabBorder mockupeditortexttabborder;

    /**
     * Which tab is open, as one of the FRAGMENT_ codes. It is read by initialize_layout,
     * initialize_imagelayout and execute_back.
     */
    private int showingfragment;
    //endregion variable

    //region constructor
    public MockupEditorText() {
        // Fresh panel with no backup and no tab open, so initialize_var takes the backup from the
        // editor's current text.
        try {
            this.textback = null;

            this.mockupeditortexttabtext = null;
            this.mockupeditortexttabcolor = null;
            this.mockupeditortexttabposition = null;
            this.mockupeditortexttabshadow = null;
            this.mockupeditortexttabborder = null;

            this.showingfragment = MockupEditorText.FRAGMENT_NONE;
        } catch (Exception e) {
            new ClsError().add_error(this.mockupeditoractivity, "MockupEditorText", "MockupEditorText", e.getMessage(), 0, true, this.mockupeditoractivity.activitystatus);
        }
    }

    /**
     * Rebuilds a panel from saved state. clone uses it, so textback is already set and the saved
     * tab reopens when the view is created.
     */
    public MockupEditorText(ClsText textback, MockupEditorTextTabText mockupeditortexttabtext, MockupEditorTextTabColor mockupeditortexttabcolor,
                            MockupEditorTextTabPosition mockupeditortexttabposition, MockupEditorTextTabShadow mockupeditortexttabshadow,
                            MockupEditorTextTabBorder mockupeditortexttabborder, int showingfragment) {
        try {
            this.textback = textback;

            this.mockupeditortexttabtext = mockupeditortexttabtext;
            this.mockupeditortexttabcolor = mockupeditortexttabcolor;
            this.mockupeditortexttabposition = mockupeditortexttabposition;
            this.mockupeditortexttabshadow = mockupeditortexttabshadow;
            this.mockupeditortexttabborder = mockupeditortexttabborder;

            this.showingfragment = showingfragment;
        } catch (Exception e) {
            new ClsError().add_error(this.mockupeditoractivity, "MockupEditorText", "MockupEditorText", e.getMessage(), 0, true, this.mockupeditoractivity.activitystatus);
        }
    }

    /**
     * Each non-null tab is copied through its own clone, while textback is passed on as the same
     * reference. If any copy throws, the new panel is built from the original tab instances
     * instead.
     */
    @Override
    public MockupEditorText clone() {

        MockupEditorTextTabText ClonedMockupEditorTextTabText = null;
        MockupEditorTextTabColor ClonedMockupEditorTextTabColor = null;
        MockupEditorTextTabPosition ClonedMockupEditorTextTabPosition = null;
        MockupEditorTextTabShadow ClonedMockupEditorTextTabShadow = null;
        MockupEditorTextTabBorder ClonedMockupEditorTextTabBorder = null;

        try {
            if (this.mockupeditortexttabtext != null)
                ClonedMockupEditorTextTabText = this.mockupeditortexttabtext.clone();

            if (this.mockupeditortexttabcolor != null)
                ClonedMockupEditorTextTabColor = this.mockupeditortexttabcolor.clone();

            if (this.mockupeditortexttabposition != null)
                ClonedMockupEditorTextTabPosition = this.mockupeditortexttabposition.clone();

            if (this.mockupeditortexttabshadow != null)
                ClonedMockupEditorTextTabShadow = this.mockupeditortexttabshadow.clone();

            if (this.mockupeditortexttabborder != null)
                ClonedMockupEditorTextTabBorder = this.mockupeditortexttabborder.clone();

            return new MockupEditorText(this.textback, ClonedMockupEditorTextTabText, ClonedMockupEditorTextTabColor, ClonedMockupEditorTextTabPosition,
                    ClonedMockupEditorTextTabShadow, ClonedMockupEditorTextTabBorder, this.showingfragment);
        } catch (Exception e) {
            new ClsError().add_error(this.mockupeditoractivity, "MockupEditorText", "clone", e.getMessage(), 0, true, this.mockupeditoractivity.activitystatus);

            return new MockupEditorText(this.textback, this.mockupeditortexttabtext, this.mockupeditortexttabcolor,
                    this.mockupeditortexttabposition, this.mockupeditortexttabshadow, this.mockupeditortexttabborder, this.showingfragment);
        }
    }
    //endregion constructor

    //region initialize
    @Override
    public void onAttach(Context context) {
        try {
            // The host must be a MockupEditorActivity, because every later step reaches shared
            // state through this cast.
            mockupeditoractivity = (MockupEditorActivity) context;
        } catch (Exception e) {
            new ClsError().add_error(this.mockupeditoractivity, "MockupEditorText", "onAttach", e.getMessage(), 0, true, this.mockupeditoractivity.activitystatus);
        }
        // Runs after the cast, so the activity reference is already set when the framework
        // finishes attaching.
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Inflated without attaching to the container, because the fragment manager adds the
            // returned view itself.
            View view = inflater.inflate(R.layout.mockup_text, container, false);

            // Must run first: initialize_layout and initialize_click both use the view fields it
            // fills.
            initialize_var(view);
            initialize_layout();
            initialize_click();

            return view;
        } catch (Exception e) {
            new ClsError().add_error(this.mockupeditoractivity, "MockupEditorText", "onCreateView", e.getMessage(), 0, true, this.mockupeditoractivity.activitystatus);
            // On failure the fragment shows no view.
            return null;
        }
    }

    private void initialize_var(View view) {
        try {
            this.imageviewback = (ImageView) view.findViewById(R.id.image_back);
            this.imageviewremove = (ImageView) view.findViewById(R.id.image_remove);
            this.imageviewundo = (ImageView) view.findViewById(R.id.image_undo);
            this.imageviewsave = (ImageView) view.findViewById(R.id.image_done);
            this.textviewtitle = (TextView) view.findViewById(R.id.textView);

            this.scrollview = (ScrollView) view.findViewById(R.id.scrollview_text);
            this.textviewtext = (TextView) view.findViewById(R.id.text_text);
            this.textviewcolor = (TextView) view.findViewById(R.id.text_color);
            this.textviewposition = (TextView) view.findViewById(R.id.text_position);
            this.textviewanchor = (TextView) view.findViewById(R.id.text_anchor);
            this.textviewshadow = (TextView) view.findViewById(R.id.text_shadow);
            this.textviewborder = (TextView) view.findViewById(R.id.text_thickness);

            // The backup is taken only if none exists, so a panel built by clone keeps the backup
            // it was given. The text is cloned so that later edits do not reach the backup.
            if (this.textback == null && this.mockupeditoractivity.mockupeditor.get_text() != null)
                this.textback = this.mockupeditoractivity.mockupeditor.get_text().clone();

            // If the editor has no text yet, a default one is created and the mockup is redrawn.
            // textback stays null in that case. Example: opening the panel with no text gives
            // textback null, a new ClsText is set, and a later back writes null back, removing the
            // new text.
            if (this.mockupeditoractivity.mockupeditor.get_text() == null) {
                initialize_text();
                this.mockupeditoractivity.initialize_mockup(true);
            }
        } catch (Exception e) {
            new ClsError().add_error(this.mockupeditoractivity, "MockupEditorText", "initialize_var", e.getMessage(), 0, true, this.mockupeditoractivity.activitystatus);
        }
    }

    private void initialize_layout() {
        try {
            // Resets the title to the generic text heading, which the tab methods change.
            this.textviewtitle.setText(this.getResources().getString(R.string.text));
            this.scrollview.setVisibility(View.VISIBLE);
            this.initialize_imagelayout();

            // Reopens the saved tab. FRAGMENT_NONE, or any value not listed, leaves the menu
            // showing.
            switch (showingfragment) {
                case FRAGMENT_TABTEXT:
                    this.show_fragmenttabtext();
                    break;
                case FRAGMENT_TABCOLOR:
                    this.show_fragmenttabcolor();
                    break;
                case FRAGMENT_TABPOSITION:
                    this.show_fragmenttabposition();
                    break;
                case FRAGMENT_TABANCHOR:
                    this.show_fragmenttabanchor();
                    break;
                case FRAGMENT_TABSHADOW:
                    this.show_fragmenttabshadow();
                    break;
                case FRAGMENT_TABBORDER:
                    this.show_fragmenttabborder();
                    break;
            }
        } catch (Exception e) {
            new ClsError().add_error(this.mockupeditoractivity, "MockupEditorText", "initialize_layout", e.getMessage(), 0, true, this.mockupeditoractivity.activitystatus);
        }
    }

    private void initialize_click() {
        try {
            // Same path as a system back: close the tab if one is open, otherwise abandon the
            // edit.
            this.imageviewback.setOnClickListener(v -> {
                try {
                    execute_back();
                } catch (Exception e) {
                    new ClsError().add_error(MockupEditorText.this.mockupeditoractivity, "MockupEditorText", "onClick", e.getMessage(), 2, true, mockupeditoractivity.activitystatus);
                }
            });
            // Deletes the text outright instead of restoring textback. It also drops the drawn
            // bitmap and the undo copy before leaving the panel and redrawing.
            this.imageviewremove.setOnClickListener(v -> {
                try {
                    if (MockupEditorText.this.mockupeditoractivity.mockupeditor != null)
                        MockupEditorText.this.mockupeditoractivity.mockupeditor.set_text(null);

                    MockupEditorText.this.mockupeditoractivity.bitmaptext = null;
                    MockupEditorText.this.mockupeditoractivity.textundo = null;

                    MockupEditorText.this.mockupeditoractivity.show_fragmentbottom();
                    MockupEditorText.this.mockupeditoractivity.initialize_mockup(true);
                } catch (Exception e) {
                    new ClsError().add_error(MockupEditorText.this.mockupeditoractivity, "MockupEditorText", "onClick", e.getMessage(), 2, true, MockupEditorText.this.mockupeditoractivity.activitystatus);
                }
            });
            // Puts the undo copy back as the editor's text. When there is no undo copy, the text
            // becomes null and a fresh default text is created in its place, which also resets the
            // first-draw flags.
            this.imageviewundo.setOnClickListener(v -> {
                try {
                    if (MockupEditorText.this.mockupeditoractivity.mockupeditor != null) {
                        MockupEditorText.this.mockupeditoractivity.mockupeditor.set_text(MockupEditorText.this.mockupeditoractivity.textundo);

                        if (MockupEditorText.this.mockupeditoractivity.mockupeditor.get_text() == null)
                            initialize_text();
                    }

                    // The undo copy is used up and the bitmap is cleared so it is drawn again.
                    // Clearing textundo hides the undo icon on the next layout pass.
                    MockupEditorText.this.mockupeditoractivity.bitmaptext = null;
                    MockupEditorText.this.mockupeditoractivity.textundo = null;

                    // Refreshes the icons before the mockup is redrawn with the restored text.
                    MockupEditorText.this.initialize_imagelayout();
                    MockupEditorText.this.mockupeditoractivity.initialize_mockup(true);
                } catch (Exception e) {
                    new ClsError().add_error(MockupEditorText.this.mockupeditoractivity, "MockupEditorText", "onClick", e.getMessage(), 2, true, MockupEditorText.this.mockupeditoractivity.activitystatus);
                }
            });
            // Keeps the current text and only discards the undo copy. textback is not written
            // back, so the edit stands.
            this.imageviewsave.setOnClickListener(v -> {
                try {
                    MockupEditorText.this.mockupeditoractivity.textundo = null;

                    MockupEditorText.this.mockupeditoractivity.show_fragmentbottom();
                } catch (Exception e) {
                    new ClsError().add_error(MockupEditorText.this.mockupeditoractivity, "MockupEditorText", "onClick", e.getMessage(), 2, true, MockupEditorText.this.mockupeditoractivity.activitystatus);
                }
            });

            // Each menu row opens its tab. Any exception is logged with level 2, like the toolbar
            // handlers.
            this.textviewtext.setOnClickListener(v -> {
                try {
                    show_fragmenttabtext();
                } catch (Exception e) {
                    new ClsError().add_error(MockupEditorText.this.mockupeditoractivity, "MockupEditorText", "onClick", e.getMessage(), 2, true, MockupEditorText.this.mockupeditoractivity.activitystatus);
                }
            });
            this.textviewcolor.setOnClickListener(v -> {
                try {
                    show_fragmenttabcolor();
                } catch (Exception e) {
                    new ClsError().add_error(MockupEditorText.this.mockupeditoractivity, "MockupEditorText", "onClick", e.getMessage(), 2, true, MockupEditorText.this.mockupeditoractivity.activitystatus);
                }
            });
            this.textviewposition.setOnClickListener(v -> {
                try {
                    show_fragmenttabposition();
                } catch (Exception e) {
                    new ClsError().add_error(MockupEditorText.this.mockupeditoractivity, "MockupEditorText", "onClick", e.getMessage(), 2, true, MockupEditorText.this.mockupeditoractivity.activitystatus);
                }
            });
            this.textviewanchor.setOnClickListener(v -> {
                try {
                    show_fragmenttabanchor();
                } catch (Exception e) {
                    new ClsError().add_error(MockupEditorText.this.mockupeditoractivity, "MockupEditorText", "onClick", e.getMessage(), 2, true, MockupEditorText.this.mockupeditoractivity.activitystatus);
                }
            });
            this.textviewshadow.setOnClickListener(v -> {
                try {
                    show_fragmenttabshadow();
                } catch (Exception e) {
                    new ClsError().add_error(MockupEditorText.this.mockupeditoractivity, "MockupEditorText", "onClick", e.getMessage(), 2, true, MockupEditorText.this.mockupeditoractivity.activitystatus);
                }
            });
            this.textviewborder.setOnClickListener(v -> {
                try {
                    show_fragmenttabborder();
                } catch (Exception e) {
                    new ClsError().add_error(MockupEditorText.this.mockupeditoractivity, "MockupEditorText", "onClick", e.getMessage(), 2, true, MockupEditorText.this.mockupeditoractivity.activitystatus);
                }
            });
        } catch (Exception e) {
            new ClsError().add_error(this.mockupeditoractivity, "MockupEditorText", "initialize_click", e.getMessage(), 0, true, this.mockupeditoractivity.activitystatus);
        }
    }

    /**
     * Gives the editor a default ClsText built for the activity. It then marks that text as not
     * drawn yet, and the save icon stays hidden while that mark is set.
     */
    private void initialize_text() {
        try {
            if (MockupEditorText.this.mockupeditoractivity.mockupeditor != null)
                MockupEditorText.this.mockupeditoractivity.mockupeditor.set_text(new ClsText(MockupEditorText.this.mockupeditoractivity));

            MockupEditorText.this.mockupeditoractivity.textfirstdraw = true;
            // Clears the stored draw position so the next draw of the new text starts without one.
            MockupEditorText.this.mockupeditoractivity.textdrawposition = null;
        } catch (Exception e) {
            new ClsError().add_error(this.mockupeditoractivity, "MockupEditorText", "initialize_text", e.getMessage(), 0, true, this.mockupeditoractivity.activitystatus);
        }
    }
    //endregion initialize

    //region image layout
    public void initialize_imagelayout() {
        // Starts from all three icons hidden and reveals them only while the menu is showing, so
        // an open tab always hides them. Example: with bitmaptext set, textfirstdraw true and
        // textundo null, only the remove icon appears.
        try {
            this.imageviewremove.setVisibility(View.GONE);
            this.imageviewundo.setVisibility(View.GONE);
            this.imageviewsave.setVisibility(View.GONE);

            if (showingfragment == FRAGMENT_NONE) {

                if (this.mockupeditoractivity.bitmaptext != null) {
                    this.imageviewremove.setVisibility(View.VISIBLE);

                    // Save is offered only once the text has been drawn at least once, so a
                    // default text that was never placed cannot be saved.
                    if (!this.mockupeditoractivity.textfirstdraw)
                        this.imageviewsave.setVisibility(View.VISIBLE);
                }

                // Undo is offered whenever an undo copy exists, whether or not a bitmap has been
                // drawn.
                if (this.mockupeditoractivity.textundo != null)
                    this.imageviewundo.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            new ClsError().add_error(this.mockupeditoractivity, "MockupEditorText", "initialize_imagelayout", e.getMessage(), 0, true, this.mockupeditoractivity.activitystatus);
        }
    }
    //endregion image layout

    //region execute
    public void execute_back() {
        try {
            // Back works in two steps. With a tab open it only closes the tab; from the menu it
            // abandons the edit.
            if (showingfragment != FRAGMENT_NONE) {
                remove_fragment();
            } else {
                // Restores the text from when the panel opened, which may be null. It then clears
                // the bitmap and undo copy and returns to the bottom panel.
                if (this.mockupeditoractivity.mockupeditor != null)
                    this.mockupeditoractivity.mockupeditor.set_text(this.textback);

                this.mockupeditoractivity.bitmaptext = null;
                this.mockupeditoractivity.textundo = null;

                this.mockupeditoractivity.show_fragmentbottom();
                this.mockupeditoractivity.initialize_mockup(true);
            }
        } catch (Exception e) {
            new ClsError().add_error(this.mockupeditoractivity, "MockupEditorText", "execute_back", e.getMessage(), 2, true, this.mockupeditoractivity.activitystatus);
        }
    }
    //endregion execute

    //region fragment

    private void remove_fragment() {
        try {
            // Searches the activity's fragment manager, the same one the show_ methods use, and
            // removes every tab fragment found, including the anchor tab. Each removal is
            // committed in its own transaction.
            for (Fragment fragment : this.mockupeditoractivity.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof MockupEditorTextTabText || fragment instanceof MockupEditorTextTabColor || fragment instanceof MockupEditorTextTabPosition ||
                        fragment instanceof MockupEditorTextTabAnchor || fragment instanceof MockupEditorTextTabShadow || fragment instanceof MockupEditorTextTabBorder) {
                    FragmentTransaction fragmenttransaction = this.mockupeditoractivity.getSupportFragmentManager().beginTransaction();
                    fragmenttransaction.remove(fragment);
                    fragmenttransaction.commit();
                }
            }

            // Brings back the menu and generic title that the show_ methods replaced.
            this.textviewtitle.setText(this.getResources().getString(R.string.text));
            this.scrollview.setVisibility(View.VISIBLE);

            this.mockupeditortexttabtext = null;
            this.mockupeditortexttabcolor = null;
            this.mockupeditortexttabposition = null;
            this.mockupeditortexttabshadow = null;
            this.mockupeditortexttabborder = null;

            // The state must be NONE before initialize_imagelayout runs, otherwise the toolbar
            // icons stay hidden.
            this.showingfragment = FRAGMENT_NONE;
            this.initialize_imagelayout();
        } catch (Exception e) {
            new ClsError().add_error(this.mockupeditoractivity, "MockupEditorText", "remove_fragment", e.getMessage(), 0, true, this.mockupeditoractivity.activitystatus);
        }
    }

    private void show_fragmenttabtext() {
        try {
            // Reuses a kept instance, for example one copied by clone. Otherwise a new tab is
            // made.
            if (this.mockupeditortexttabtext == null)
                this.mockupeditortexttabtext = new MockupEditorTextTabText();

            FragmentTransaction fragmenttransaction = this.mockupeditoractivity.getSupportFragmentManager().beginTransaction();
            // replace drops whatever tab currently sits in framelayout_text, so only one tab is
            // ever attached there. The class name is used as the tag.
            fragmenttransaction.replace(R.id.framelayout_text, this.mockupeditortexttabtext, "MockupEditorTextTabText");
            fragmenttransaction.commit();

            this.textviewtitle.setText(this.getResources().getString(R.string.text));
            // The menu is hidden so the tab fills the panel.
            this.scrollview.setVisibility(View.GONE);

            // Only the shown tab is kept, so clone later copies just that one.
            this.mockupeditortexttabcolor = null;
            this.mockupeditortexttabposition = null;
            this.mockupeditortexttabshadow = null;
            this.mockupeditortexttabborder = null;

            this.showingfragment = FRAGMENT_TABTEXT;
            // With a tab open, this call hides all three toolbar icons.
            this.initialize_imagelayout();
        } catch (Exception e) {
            new ClsError().add_error(this.mockupeditoractivity, "MockupEditorText", "show_fragmenttabtext", e.getMessage(), 0, true, this.mockupeditoractivity.activitystatus);
        }
    }

    private void show_fragmenttabcolor() {
        try {
            // Same reuse rule as the text tab: a kept instance is preferred to a new one.
            if (this.mockupeditortexttabcolor == null)
                this.mockupeditortexttabcolor = new MockupEditorTextTabColor();

            FragmentTransaction fragmenttransaction = this.mockupeditoractivity.getSupportFragmentManager().beginTransaction();
            fragmenttransaction.replace(R.id.framelayout_text, this.mockupeditortexttabcolor, "MockupEditorTextTabColor");
            fragmenttransaction.commit();

            // The title names the open tab so the user sees which setting is being edited.
            this.textviewtitle.setText(this.getResources().getString(R.string.color));
            this.scrollview.setVisibility(View.GONE);

            this.mockupeditortexttabtext = null;
            this.mockupeditortexttabposition = null;
            this.mockupeditortexttabshadow = null;
            this.mockupeditortexttabborder = null;

            this.showingfragment = FRAGMENT_TABCOLOR;
            this.initialize_imagelayout();
        } catch (Exception e) {
            new ClsError().add_error(this.mockupeditoractivity, "MockupEditorText", "show_fragmenttabcolor", e.getMessage(), 0, true, this.mockupeditoractivity.activitystatus);
        }
    }

    private void show_fragmenttabposition() {
        try {
            // Reuses the kept position tab if there is one.
            if (this.mockupeditortexttabposition == null)
                this.mockupeditortexttabposition = new MockupEditorTextTabPosition();

            FragmentTransaction fragmenttransaction = this.mockupeditoractivity.getSupportFragmentManager().beginTransaction();
            fragmenttransaction.replace(R.id.framelayout_text, this.mockupeditortexttabposition, "MockupEditorTextTabPosition");
            fragmenttransaction.commit();

            this.textviewtitle.setText(this.getResources().getString(R.string.position));
            this.scrollview.setVisibility(View.GONE);

            this.mockupeditortexttabtext = null;
            this.mockupeditortexttabcolor = null;
            this.mockupeditortexttabshadow = null;
            this.mockupeditortexttabborder = null;

            // Saved so that a rebuilt view reopens the position tab through initialize_layout.
            this.showingfragment = FRAGMENT_TABPOSITION;
            this.initialize_imagelayout();
        } catch (Exception e) {
            new ClsError().add_error(this.mockupeditoractivity, "MockupEditorText", "show_fragmenttabposition", e.getMessage(), 0, true, this.mockupeditoractivity.activitystatus);
        }
    }

    private void show_fragmenttabanchor() {
        try {
            // A new anchor tab is made on every call and never stored. Reopening
            // FRAGMENT_TABANCHOR from saved state therefore always starts from a fresh instance.
            MockupEditorTextTabAnchor mockupanchortexttab = new MockupEditorTextTabAnchor();

            FragmentTransaction fragmenttransaction = this.mockupeditoractivity.getSupportFragmentManager().beginTransaction();
            fragmenttransaction.replace(R.id.framelayout_text, mockupanchortexttab, "MockupEditorTextTabAnchor");
            fragmenttransaction.commit();

            this.textviewtitle.setText(this.getResources().getString(R.string.anchor));
            this.scrollview.setVisibility(View.GONE);

            // All five kept tabs are cleared, since the anchor tab has no field of its own.
            this.mockupeditortexttabtext = null;
            this.mockupeditortexttabcolor = null;
            this.mockupeditortexttabposition = null;
            this.mockupeditortexttabshadow = null;
            this.mockupeditortexttabborder = null;

            this.showingfragment = FRAGMENT_TABANCHOR;
            this.initialize_imagelayout();
        } catch (Exception e) {
            new ClsError().add_error(this.mockupeditoractivity, "MockupEditorText", "show_fragmenttabanchor", e.getMessage(), 0, true, this.mockupeditoractivity.activitystatus);
        }
    }

    private void show_fragmenttabshadow() {
        try {
            // Reuses the kept shadow tab if there is one.
            if (this.mockupeditortexttabshadow == null)
                this.mockupeditortexttabshadow = new MockupEditorTextTabShadow();

            FragmentTransaction fragmenttransaction = this.mockupeditoractivity.getSupportFragmentManager().beginTransaction();
            fragmenttransaction.replace(R.id.framelayout_text, this.mockupeditortexttabshadow, "MockupEditorTextTabShadow");
            fragmenttransaction.commit();

            this.textviewtitle.setText(this.getResources().getString(R.string.shadow));
            this.scrollview.setVisibility(View.GONE);

            this.mockupeditortexttabtext = null;
            this.mockupeditortexttabcolor = null;
            this.mockupeditortexttabposition = null;
            this.mockupeditortexttabborder = null;

            this.showingfragment = FRAGMENT_TABSHADOW;
            this.initialize_imagelayout();
        } catch (Exception e) {
            new ClsError().add_error(this.mockupeditoractivity, "MockupEditorText", "show_fragmenttabshadow", e.getMessage(), 0, true, this.mockupeditoractivity.activitystatus);
        }
    }

    private void show_fragmenttabborder() {
        try {
            // Reuses the kept border tab if there is one. Its menu row is the text_thickness view.
            if (this.mockupeditortexttabborder == null)
                this.mockupeditortexttabborder = new MockupEditorTextTabBorder();

            FragmentTransaction fragmenttransaction = this.mockupeditoractivity.getSupportFragmentManager().beginTransaction();
            fragmenttransaction.replace(R.id.framelayout_text, this.mockupeditortexttabborder, "MockupEditorTextTabBorder");
            fragmenttransaction.commit();

            this.textviewtitle.setText(this.getResources().getString(R.string.border));
            this.scrollview.setVisibility(View.GONE);

            // The border tab alone is kept while it is showing.
            this.mockupeditortexttabtext = null;
            this.mockupeditortexttabcolor = null;
            this.mockupeditortexttabposition = null;
            this.mockupeditortexttabshadow = null;

            this.showingfragment = FRAGMENT_TABBORDER;
            this.initialize_imagelayout();
        } catch (Exception e) {
            new ClsError().add_error(this.mockupeditoractivity, "MockupEditorText", "show_fragmenttabborder", e.getMessage(), 0, true, this.mockupeditoractivity.activitystatus);
        }
    }
    //endregion fragment

}
