/*
 * Edits the text overlay of the host activity's frame. The fragment shows a header with back,
 * remove, undo and save icons above a scrollable list of tab labels; tapping a label swaps a tab
 * fragment into R.id.framelayout_text and hides the list. The showingfragment field records which
 * tab is open and controls both which header icons appear and what back does. State is shared with
 * FrameActivity through its frame, bitmaptext, textundo, textfirstdraw and textdrawposition
 * fields, and most actions end by calling initialize_frame(4) on it. textback holds a copy of the
 * text taken when the view is first built, so leaving with back and no tab open restores it.
 */
package com.garmera.creative.frame;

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

import java.util.List;

public class FrameText extends Fragment {

    /**
     * Set in onAttach by casting the host context, so it is null until attach; every shared-state
     * access and every error report goes through it.
     */
    private FrameActivity frameactivity;

    private ImageView imageviewback;
    private ImageView imageviewremove;
    private ImageView imageviewundo;
    private ImageView imageviewsave;
    private TextView textviewtitle;
    private ScrollView scrollview;
    private TextView textviewtext;
    private TextView textviewcolor;
    private TextView textviewposition;
    private TextView textviewanchor;
    private TextView textviewshadow;
    private TextView textviewborder;
    /**
     * Clone of the frame's text, taken in initialize_var only while this field is still null.
     * execute_back writes it back to the frame when no tab is open. clone passes this same
     * reference to the new instance.
     */
    public ClsText textback;

    /**
     * Cached tab fragments, reused by the matching show_ method. After any show_ or
     * remove_fragment call, at most one of these is non-null, because each of those methods nulls
     * the others. The anchor tab has no field and is never cached.
     */
    private FrameTextTabText frametexttabtext;
    private FrameTextTabColor frametexttabcolor;
    private FrameTextTabPosition frametexttabposition;
    private FrameTextTabShadow frametexttabshadow;
    private FrameTextTabBorder frametexttabborder;

    /**
     * Holds one of the FRAGMENT_ constants below. FRAGMENT_NONE means the tab list is visible and
     * no tab fragment is open.
     */
    private int showingfragment;
    private static final int FRAGMENT_NONE = 0;
    private static final int FRAGMENT_TABTEXT = 1;
    private static final int FRAGMENT_TABCOLOR = 2;
    private static final int FRAGMENT_TABPOSITION = 3;
    private static final int FRAGMENT_TABANCHOR = 4;
    private static final int FRAGMENT_TABSHADOW = 5;
    private static final int FRAGMENT_TABBORDER = 6;

    /**
     * Default state: no snapshot, no cached tabs and no open tab, so the view opens on the tab
     * list.
     */
    public FrameText()
    {

        try {

            textback = null;

            frametexttabtext = null;
            frametexttabcolor = null;
            frametexttabposition = null;
            frametexttabshadow = null;
            frametexttabborder = null;

            showingfragment = FRAGMENT_NONE;

        } catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameText", "FrameText", e.getMessage(), 0, true, frameactivity.activitystatus);
        }

    }

    /**
     * Builds an instance with the given state; clone uses it. The given showingfragment is acted
     * on in initialize_layout, which reopens that tab when the view is created.
     */
    public FrameText(ClsText textback, FrameTextTabText frametexttabtext, FrameTextTabColor frametexttabcolor, FrameTextTabPosition frametexttabposition,
                     FrameTextTabShadow frametexttabshadow, FrameTextTabBorder frametexttabborder, int showingfragment)
    {
        try {

            this.textback = textback;

            this.frametexttabtext = frametexttabtext;
            this.frametexttabcolor = frametexttabcolor;
            this.frametexttabposition = frametexttabposition;
            this.frametexttabshadow = frametexttabshadow;
            this.frametexttabborder = frametexttabborder;

            this.showingfragment = showingfragment;

        } catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameText", "FrameText", e.getMessage(), 0, true, frameactivity.activitystatus);
        }
    }

    /**
     * Calls clone on each non-null tab fragment and builds a new FrameText from those copies, the
     * same textback reference and the same showingfragment. If any step throws, the catch returns
     * an instance that holds the original tab fragment objects instead of copies.
     */
    @Override
    public FrameText clone()
    {
        try {

            FrameTextTabText fgrametexttabtext = null;
            if (frametexttabtext != null) fgrametexttabtext = frametexttabtext.clone();

            FrameTextTabColor fgrametexttabcolor = null;
            if (frametexttabcolor != null) fgrametexttabcolor = frametexttabcolor.clone();

            FrameTextTabPosition fgrametexttabposition = null;
            if (frametexttabposition != null) fgrametexttabposition = frametexttabposition.clone();

            FrameTextTabShadow fgframetextshadow = null;
            if (frametexttabshadow != null) fgframetextshadow = frametexttabshadow.clone();

            FrameTextTabBorder fgframetextborder = null;
            if (frametexttabborder != null) fgframetextborder = frametexttabborder.clone();

            return new FrameText(textback, fgrametexttabtext, fgrametexttabcolor, fgrametexttabposition, fgframetextshadow, fgframetextborder, showingfragment);

        } catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameText", "clone", e.getMessage(), 0, true, frameactivity.activitystatus);
            return new FrameText(textback, frametexttabtext, frametexttabcolor, frametexttabposition, frametexttabshadow, frametexttabborder, showingfragment);
        }
    }

    /**
     * The cast requires the host to be a FrameActivity. super.onAttach runs after the try block
     * whether or not the cast succeeded.
     */
    @Override
    public void onAttach(Context context) {

        try {

            // reference to activity
            frameactivity = (FrameActivity) context;

        } catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameText", "onAttach", e.getMessage(), 0, true, frameactivity.activitystatus);
        }

        super.onAttach(context);

    }

    /**
     * The order matters. initialize_var binds the views and makes sure the frame has text.
     * initialize_layout then uses those views and may reopen a tab. initialize_click needs the
     * bound views to attach its listeners. If any step throws, the method returns null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {

            View view = inflater.inflate(R.layout.frame_text, container,false);

            initialize_var(view);
            initialize_layout();
            initialize_click();

            return view;

        } catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameText", "onCreateView", e.getMessage(), 0, true, frameactivity.activitystatus);
        }

        return null;
    }

    private void initialize_var(View view)
    {
        try {

            imageviewback = (ImageView) view.findViewById(R.id.image_back);
            imageviewremove = (ImageView) view.findViewById(R.id.image_remove);
            imageviewundo = (ImageView) view.findViewById(R.id.image_undo);
            imageviewsave = (ImageView) view.findViewById(R.id.image_done);

            textviewtitle = (TextView) view.findViewById(R.id.textView);
            scrollview = (ScrollView) view.findViewById(R.id.scrollview_text);
            textviewtext = (TextView) view.findViewById(R.id.text_text);
            textviewcolor = (TextView) view.findViewById(R.id.text_color);
            textviewposition = (TextView) view.findViewById(R.id.text_position);
            textviewanchor = (TextView) view.findViewById(R.id.text_anchor);
            textviewshadow = (TextView) view.findViewById(R.id.text_shadow);
            textviewborder = (TextView) view.findViewById(R.id.text_thickness);

            // Because the snapshot is only taken while textback is null, an instance that already
            // carries one (for example from clone) keeps it. Trace: on a first open where the
            // frame has no text, textback stays null, a new text is then created, and back with no
            // tab open later sets the frame's text to null again.
            if (textback == null && frameactivity.frame.get_text() != null) textback = frameactivity.frame.get_text().clone();

            // When there is no text yet, this creates a fresh one and resets the draw flags, then
            // calls initialize_frame(4) on the activity, as the other actions do.
            if (frameactivity.frame.get_text() == null) {

                initialize_text();

                frameactivity.initialize_frame(4);

            }

        } catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameText", "initialize_var", e.getMessage(), 2, true, frameactivity.activitystatus);
        }
    }

    private void initialize_layout()
    {
        try {

            // Resets the header to the text title with the tab list visible before any saved tab
            // is reopened; a reopened tab then hides the list again.
            textviewtitle.setText(getResources().getString(R.string.text));
            scrollview.setVisibility(View.VISIBLE);

            // Icons are set before the switch. Each show_ method calls initialize_imagelayout
            // again, so with a tab open all three icons end up hidden.
            initialize_imagelayout();

            // FRAGMENT_NONE and any unknown value fall through to default, which leaves the tab
            // list showing.
            switch (showingfragment) {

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

                case FRAGMENT_TABBORDER:

                    show_fragmenttabborder();
                    break;

                default:
            }

        } catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameText", "initialize_layout", e.getMessage(), 2, true, frameactivity.activitystatus);
        }
    }

    private void initialize_click()
    {
        try {

            // Back either closes the open tab or leaves the text editor; see execute_back.
            imageviewback.setOnClickListener(v -> {

                try {

                    // to back button
                    execute_back();

                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameText", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                }

            });

            // Remove drops the text completely: the frame's text, the rendered bitmap and the undo
            // copy are cleared before the activity returns to its bottom fragment and runs
            // initialize_frame(4).
            imageviewremove.setOnClickListener(v -> {

                try {

                    // frame text is now null
                    if (frameactivity.frame != null) frameactivity.frame.set_text(null);

                    frameactivity.bitmaptext = null;
                    frameactivity.textundo = null;
                    frameactivity.show_fragmentbottom();

                    frameactivity.initialize_frame(4);

                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameText", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                }

            });

            // Undo puts the activity's textundo back as the frame's text. If that copy is null,
            // initialize_text supplies a fresh text, which also resets textfirstdraw and
            // textdrawposition. Clearing bitmaptext and textundo and then refreshing the icons
            // hides the remove, undo and save icons.
            imageviewundo.setOnClickListener(v -> {

                try {

                    // frame text is now old
                    if (frameactivity.frame != null)
                    {
                        frameactivity.frame.set_text(frameactivity.textundo);

                        if (frameactivity.frame.get_text() == null) initialize_text();

                    }

                    frameactivity.bitmaptext = null;
                    frameactivity.textundo = null;
                    initialize_imagelayout();

                    frameactivity.initialize_frame(4);

                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameText", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                }

            });

            // Save keeps the frame's current text as it is, drops only the undo copy and returns
            // to the bottom fragment. textback is not written back here, unlike back.
            imageviewsave.setOnClickListener(v -> {

                try {

                    frameactivity.textundo = null;
                    frameactivity.show_fragmentbottom();

                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameText", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                }

            });

            // Each tab label opens its tab. Tapping the tab that is already open replaces it with
            // its own cached instance.
            textviewtext.setOnClickListener(v -> {

                try {

                    show_fragmenttabtext();

                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameText", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                }

            });

            textviewcolor.setOnClickListener(v -> {

                try {

                    show_fragmenttabcolor();

                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameText", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                }

            });

            textviewposition.setOnClickListener(v -> {

                try {

                    show_fragmenttabposition();

                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameText", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                }

            });

            textviewanchor.setOnClickListener(v -> {

                try {

                    show_fragmenttabanchor();

                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameText", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                }

            });

            textviewshadow.setOnClickListener(v -> {

                try {

                    show_fragmenttabshadow();

                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameText", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                }

            });

            textviewborder.setOnClickListener(v -> {

                try {

                    show_fragmenttabborder();

                } catch (Exception e) {
                    new ClsError().add_error(frameactivity, "FrameText", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);
                }

            });

        } catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameText", "initialize_click", e.getMessage(), 0, true, frameactivity.activitystatus);
        }
    }

    /**
     * Puts a new ClsText on the frame when a frame exists. The two draw flags are reset even when
     * frame is null.
     */
    private void initialize_text()
    {
        try {

            // frame text is new
            if (frameactivity.frame != null) frameactivity.frame.set_text(new ClsText(frameactivity));

            frameactivity.textfirstdraw = true;
            frameactivity.textdrawposition = null;

        } catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameText", "initialize_text", e.getMessage(), 0, true, frameactivity.activitystatus);
        }
    }

    /**
     * All three action icons are hidden first and are only shown again while no tab is open.
     * Example: bitmaptext non-null, textfirstdraw true and textundo null shows only remove.
     * Setting textfirstdraw to false would also show save, and a non-null textundo adds undo.
     */
    public void initialize_imagelayout()
    {
        try {

            imageviewremove.setVisibility(View.GONE);
            imageviewundo.setVisibility(View.GONE);
            imageviewsave.setVisibility(View.GONE);

            if (showingfragment == FRAGMENT_NONE) {

                if (frameactivity.bitmaptext != null)
                {
                    imageviewremove.setVisibility(View.VISIBLE);

                    if (!frameactivity.textfirstdraw) imageviewsave.setVisibility(View.VISIBLE);
                }

                if (frameactivity.textundo != null) imageviewundo.setVisibility(View.VISIBLE);

            }

        } catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameText", "initialize_imagelayout", e.getMessage(), 0, true, frameactivity.activitystatus);
        }
    }

    /**
     * Back works on two levels. With a tab open it only closes the tab and returns to the list.
     * With no tab open it restores the snapshot text, clears the rendered bitmap and the undo
     * copy, returns to the bottom fragment and runs initialize_frame(4).
     */
    public void execute_back()
    {
        try {

            if (showingfragment != FRAGMENT_NONE)
            {
                remove_fragment();
            }
            else
            {
                // frame text is old
                if (frameactivity.frame != null) frameactivity.frame.set_text(textback);

                frameactivity.bitmaptext = null;
                frameactivity.textundo = null;
                frameactivity.show_fragmentbottom();

                frameactivity.initialize_frame(4);
            }

        } catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameText", "execute_back", e.getMessage(), 2, true, frameactivity.activitystatus);
        }

    }

    /**
     * Closes whichever tab is open and returns the fragment to its tab-list state.
     */
    private void remove_fragment()
    {
        try {

            // Scans every fragment in the activity's support manager, not only this fragment's own
            // tabs. Any instance of the six tab types is removed, including uncached anchor tabs,
            // each in its own transaction. commit schedules the removal rather than running it at
            // once.
            List<Fragment> fragmentlayers = frameactivity.getSupportFragmentManager().getFragments();

            for (Fragment fglayer: fragmentlayers)
            {
                if (fglayer instanceof FrameTextTabText || fglayer instanceof FrameTextTabColor || fglayer instanceof FrameTextTabPosition
                        || fglayer instanceof FrameTextTabAnchor || fglayer instanceof FrameTextTabShadow || fglayer instanceof FrameTextTabBorder)
                {
                    FragmentTransaction fgt = frameactivity.getSupportFragmentManager().beginTransaction();
                    fgt.remove(fglayer);
                    fgt.commit();
                }
            }

            // Restores the header title and the list, then clears all tab caches. With
            // showingfragment back to FRAGMENT_NONE, the following initialize_imagelayout call can
            // show the action icons again.
            textviewtitle.setText(getResources().getString(R.string.text));
            scrollview.setVisibility(View.VISIBLE);

            frametexttabtext = null;
            frametexttabcolor = null;
            frametexttabposition = null;
            frametexttabshadow = null;
            frametexttabborder = null;

            showingfragment = FRAGMENT_NONE;

            initialize_imagelayout();

        } catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameText", "remove_fragment", e.getMessage(), 0, true, frameactivity.activitystatus);
        }

    }

    /**
     * Reuses the cached tab if there is one, otherwise creates it. It then replaces whatever is in
     * the container, under a tag named after the class, and hides the list. The other caches are
     * nulled so only this tab is kept. With a tab now recorded, the icon refresh hides all three
     * action icons.
     */
    private void show_fragmenttabtext()
    {
        try {

            if (frametexttabtext == null) frametexttabtext = new FrameTextTabText();

            FragmentTransaction fgt = frameactivity.getSupportFragmentManager().beginTransaction();
            fgt.replace(R.id.framelayout_text, frametexttabtext, "FrameTextTabText");
            fgt.commit();

            textviewtitle.setText(getResources().getString(R.string.text));
            scrollview.setVisibility(View.GONE);

            frametexttabcolor = null;
            frametexttabposition = null;
            frametexttabshadow = null;
            frametexttabborder = null;

            showingfragment = FRAGMENT_TABTEXT;

            initialize_imagelayout();

        } catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameText", "show_fragmenttabtext", e.getMessage(), 0, true, frameactivity.activitystatus);
        }
    }

    /**
     * Same steps as the text tab, with the color title and the color cache.
     */
    private void show_fragmenttabcolor()
    {
        try {

            if (frametexttabcolor == null) frametexttabcolor = new FrameTextTabColor();

            FragmentTransaction fgt = frameactivity.getSupportFragmentManager().beginTransaction();
            fgt.replace(R.id.framelayout_text, frametexttabcolor, "FrameTextTabColor");
            fgt.commit();

            textviewtitle.setText(getResources().getString(R.string.color));
            scrollview.setVisibility(View.GONE);

            frametexttabtext = null;
            frametexttabposition = null;
            frametexttabshadow = null;
            frametexttabborder = null;

            showingfragment = FRAGMENT_TABCOLOR;

            initialize_imagelayout();

        } catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameText", "show_fragmenttabcolor", e.getMessage(), 0, true, frameactivity.activitystatus);
        }
    }

    /**
     * Same steps as the text tab, with the position title and the position cache.
     */
    private void show_fragmenttabposition()
    {
        try {

            if (frametexttabposition == null) frametexttabposition = new FrameTextTabPosition();

            FragmentTransaction fgt = frameactivity.getSupportFragmentManager().beginTransaction();
            fgt.replace(R.id.framelayout_text, frametexttabposition, "FrameTextTabPosition");
            fgt.commit();

            textviewtitle.setText(getResources().getString(R.string.position));
            scrollview.setVisibility(View.GONE);

            frametexttabtext = null;
            frametexttabcolor = null;
            frametexttabshadow = null;
            frametexttabborder = null;

            showingfragment = FRAGMENT_TABPOSITION;

            initialize_imagelayout();

        } catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameText", "show_fragmenttabposition", e.getMessage(), 0, true, frameactivity.activitystatus);
        }
    }

    /**
     * Unlike the other tabs, a new anchor fragment is created on every call and kept in a local
     * variable only. All five cached fields are therefore nulled.
     */
    private void show_fragmenttabanchor()
    {
        try {

            FrameTextTabAnchor frametexttabanchor = new FrameTextTabAnchor();

            FragmentTransaction fgt = frameactivity.getSupportFragmentManager().beginTransaction();
            fgt.replace(R.id.framelayout_text, frametexttabanchor, "FrameTextTabAnchor");
            fgt.commit();

            textviewtitle.setText(getResources().getString(R.string.anchor));
            scrollview.setVisibility(View.GONE);

            frametexttabtext = null;
            frametexttabcolor = null;
            frametexttabposition = null;
            frametexttabshadow = null;
            frametexttabborder = null;

            showingfragment = FRAGMENT_TABANCHOR;

            initialize_imagelayout();

        } catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameText", "show_fragmenttabanchor", e.getMessage(), 0, true, frameactivity.activitystatus);
        }
    }

    /**
     * Same steps as the text tab, with the shadow title and the shadow cache.
     */
    private void show_fragmenttabshadow()
    {
        try {

            if (frametexttabshadow == null) frametexttabshadow = new FrameTextTabShadow();

            FragmentTransaction fgt = frameactivity.getSupportFragmentManager().beginTransaction();
            fgt.replace(R.id.framelayout_text, frametexttabshadow, "FrameTextTabShadow");
            fgt.commit();

            textviewtitle.setText(getResources().getString(R.string.shadow));
            scrollview.setVisibility(View.GONE);

            frametexttabtext = null;
            frametexttabcolor = null;
            frametexttabposition = null;
            frametexttabborder = null;

            showingfragment = FRAGMENT_TABSHADOW;

            initialize_imagelayout();

        } catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameText", "show_fragmenttabshadow", e.getMessage(), 0, true, frameactivity.activitystatus);
        }
    }

    /**
     * Same steps as the text tab, with the border title and the border cache. The label for this
     * tab is bound from R.id.text_thickness.
     */
    private void show_fragmenttabborder()
    {
        try {

            if (frametexttabborder == null) frametexttabborder = new FrameTextTabBorder();

            FragmentTransaction fgt = frameactivity.getSupportFragmentManager().beginTransaction();
            fgt.replace(R.id.framelayout_text, frametexttabborder, "FrameTextTabBorder");
            fgt.commit();

            textviewtitle.setText(getResources().getString(R.string.border));
            scrollview.setVisibility(View.GONE);

            frametexttabtext = null;
            frametexttabcolor = null;
            frametexttabposition = null;
            frametexttabshadow = null;

            showingfragment = FRAGMENT_TABBORDER;

            initialize_imagelayout();

        } catch (Exception e) {
            new ClsError().add_error(frameactivity, "FrameText", "show_fragmenttabborder", e.getMessage(), 0, true, frameactivity.activitystatus);
        }
    }

}
