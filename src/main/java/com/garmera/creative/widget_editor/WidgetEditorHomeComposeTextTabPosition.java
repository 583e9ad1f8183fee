/*
 * A fragment tab that edits the position and orientation of the text element held by the sibling
 * text fragment of the compose activity. onAttach takes the activity and that text fragment;
 * onCreateView inflates the layout, finds the views, fills the X and Y fields from the element,
 * and only then attaches the listeners. Each edit (typed coordinate, step button, rotate or
 * reflect button) changes widgettext, rewrites the matching field from the element's own getter,
 * and calls draw_widget on the activity to repaint. The two step-size toggles live as flags on the
 * activity, and the fragment reads them back whenever its view is rebuilt.
 */
package com.garmera.creative.widget_editor;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;

/**
 * Holds no position state of its own: every value shown is read from widgettext and every change
 * is written back to it.
 */
public class WidgetEditorHomeComposeTextTabPosition extends Fragment
{
    /**
     * Set in onAttach, which runs before onCreateView, so the listeners can use it; it also
     * supplies the step flags and draw_widget.
     */
    private WidgetEditorHomeComposeActivity widgeteditorhomecomposeactivity;
    /**
     * Shares its widgettext with this tab; when widgettext is null, every handler and field
     * refresh does nothing.
     */
    private WidgetEditorHomeComposeText widgeteditorhomecomposetext;

    private EditText edittextx;
    private EditText edittexty;
    private Button imagebuttonxnext;
    private Button imagebuttonxback;
    /**
     * Toggle whose selected state mirrors the activity flag fragmenttexttabpositionxx10, which is
     * passed to increase_x and decrease_x; textviewyx10 does the same for Y.
     */
    private TextView textviewxx10;
    private Button imagebuttonynext;
    private Button imagebuttonyback;
    private TextView textviewyx10;
    private Button imagebuttontextrotateleft;
    private Button imagebuttontextrotateright;
    private Button imagebuttontexthorizontalreflection;
    private Button imagebuttontextverticalreflection;

    @Override
    public void onAttach(Context context)
    {
        try
        {
            // The cast throws if the host is not this compose activity, and the exception goes to
            // add_error instead of propagating.
            widgeteditorhomecomposeactivity = (WidgetEditorHomeComposeActivity) context;
            widgeteditorhomecomposetext = widgeteditorhomecomposeactivity.get_fragmenttext();
        }
        catch (Exception e)
        {
            new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabPosition", "onAttach", e.getMessage(), 0, true, widgeteditorhomecomposeactivity.activitystatus);
        }

        super.onAttach(context);
    }

    /**
     * Returns null if inflation or setup throws, after reporting the error.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = null;

        try
        {
            view = inflater.inflate(R.layout.image_editor_text_position, container, false);

            initialize_var(view);
            // The fields are filled before initialize_click adds the TextWatchers, so the initial
            // setText calls do not trigger onTextChanged or a redraw.
            initialize_layout();
            initialize_click();
        }
        catch (Exception e)
        {
            new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabPosition", "onCreateView", e.getMessage(), 0, true, widgeteditorhomecomposeactivity.activitystatus);
            view = null;
        }

        return view;
    }

    private void initialize_var(View view)
    {
        try
        {
            edittextx = view.findViewById(R.id.editText_move_x);
            imagebuttonxnext = view.findViewById(R.id.imageButton_next_x);
            imagebuttonxback = view.findViewById(R.id.imageButton_back_x);
            textviewxx10 = view.findViewById(R.id.textmovex10);
            edittexty = view.findViewById(R.id.editText_move_y);
            imagebuttonynext = view.findViewById(R.id.imageButton_next_y);
            imagebuttonyback = view.findViewById(R.id.imageButton_back_y);
            textviewyx10 = view.findViewById(R.id.textmovey10);
            imagebuttontextrotateleft = view.findViewById(R.id.button_rotate_left);
            imagebuttontextrotateright = view.findViewById(R.id.button_rotate_right);
            imagebuttontexthorizontalreflection = view.findViewById(R.id.button_reflect_horizontal);
            imagebuttontextverticalreflection = view.findViewById(R.id.button_reflect_vertical);
        }
        catch (Exception e)
        {
            new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabPosition", "initialize_var", e.getMessage(), 0, true, widgeteditorhomecomposeactivity.activitystatus);
        }
    }

    /**
     * Copies the current coordinates into the fields and restores both toggles from the activity
     * flags, so a rebuilt view shows the same step settings as before.
     */
    private void initialize_layout()
    {
        try
        {
            initialize_edittextx();
            initialize_edittexty();

            textviewxx10.setSelected(widgeteditorhomecomposeactivity.fragmenttexttabpositionxx10);
            textviewyx10.setSelected(widgeteditorhomecomposeactivity.fragmenttexttabpositionyx10);
        }
        catch (Exception e)
        {
            new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabPosition", "initialize_layout", e.getMessage(), 0, true, widgeteditorhomecomposeactivity.activitystatus);
        }
    }

    private void initialize_click()
    {
        try
        {
            // Each keystroke is parsed as an int; a change is applied only when the parsed value
            // differs from the element's current X.
            edittextx.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    try
                    {
                        if(widgeteditorhomecomposetext.widgettext != null)
                        {
                            // Default is the current X, so text that does not parse (empty, a lone
                            // minus sign, an overflowing number) leaves x unchanged and the
                            // equality check below skips the update.
                            int x = widgeteditorhomecomposetext.widgettext.get_x();

                            try
                            {
                                x = Integer.parseInt(edittextx.getText().toString());
                            }
                            catch (Exception e)
                            {

                            }

                            // This check also stops re-entry: initialize_edittextx calls setText,
                            // which fires this watcher again, but the reparsed value then equals
                            // get_x and nothing more happens.
                            if(x != widgeteditorhomecomposetext.widgettext.get_x())
                            {
                                widgeteditorhomecomposetext.widgettext.set_x(x);
                                // Rewrites the field with get_x's value, normalising the typed
                                // text; for example, "007" is applied as 7 and the field becomes
                                // "7".
                                initialize_edittextx();
                                widgeteditorhomecomposeactivity.draw_widget();
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabPosition", "onTextChanged", e.getMessage(), 0, true, widgeteditorhomecomposeactivity.activitystatus);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {}
            });

            // The step buttons skip the text path: they change X through increase_x or decrease_x
            // with the current toggle flag, then refresh the field and redraw.
            imagebuttonxnext.setOnClickListener(view ->
            {
                try
                {
                    if(widgeteditorhomecomposetext.widgettext != null)
                    {
                        widgeteditorhomecomposetext.widgettext.increase_x(widgeteditorhomecomposeactivity.fragmenttexttabpositionxx10);
                        initialize_edittextx();
                        widgeteditorhomecomposeactivity.draw_widget();
                    }
                }
                catch (Exception e)
                {
                    new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabPosition", "onClick", e.getMessage(), 2, true, widgeteditorhomecomposeactivity.activitystatus);
                }
            });

            imagebuttonxback.setOnClickListener(view ->
            {
                try
                {
                    if(widgeteditorhomecomposetext.widgettext != null)
                    {
                        widgeteditorhomecomposetext.widgettext.decrease_x(widgeteditorhomecomposeactivity.fragmenttexttabpositionxx10);
                        initialize_edittextx();
                        widgeteditorhomecomposeactivity.draw_widget();
                    }
                }
                catch (Exception e)
                {
                    new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabPosition", "onClick", e.getMessage(), 2, true, widgeteditorhomecomposeactivity.activitystatus);
                }
            });

            // Flips only the toggle and the stored flag; the position is unchanged until a step
            // button is pressed.
            textviewxx10.setOnClickListener(view ->
            {
                try
                {
                    textviewxx10.setSelected(!textviewxx10.isSelected());
                    widgeteditorhomecomposeactivity.fragmenttexttabpositionxx10 = textviewxx10.isSelected();
                }
                catch (Exception e)
                {
                    new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabPosition", "onClick", e.getMessage(), 2, true, widgeteditorhomecomposeactivity.activitystatus);
                }
            });

            // Same parse-compare-apply cycle as the X watcher, against get_y, set_y and
            // initialize_edittexty.
            edittexty.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    try
                    {
                        if(widgeteditorhomecomposetext.widgettext != null)
                        {
                            int y = widgeteditorhomecomposetext.widgettext.get_y();

                            try
                            {
                                y = Integer.parseInt(edittexty.getText().toString());
                            }
                            catch (Exception e)
                            {

                            }

                            // Equal values mean either an unparsable field or the echo from
                            // initialize_edittexty's setText; both are ignored.
                            if(y != widgeteditorhomecomposetext.widgettext.get_y())
                            {
                                widgeteditorhomecomposetext.widgettext.set_y(y);
                                initialize_edittexty();
                                widgeteditorhomecomposeactivity.draw_widget();
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabPosition", "onTextChanged", e.getMessage(), 0, true, widgeteditorhomecomposeactivity.activitystatus);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {}
            });

            // Steps Y using the activity's Y toggle flag, then shows the new value and redraws.
            imagebuttonynext.setOnClickListener(view ->
            {
                try
                {
                    if(widgeteditorhomecomposetext.widgettext != null)
                    {
                        widgeteditorhomecomposetext.widgettext.increase_y(widgeteditorhomecomposeactivity.fragmenttexttabpositionyx10);
                        initialize_edittexty();
                        widgeteditorhomecomposeactivity.draw_widget();
                    }
                }
                catch (Exception e)
                {
                    new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabPosition", "onClick", e.getMessage(), 2, true, widgeteditorhomecomposeactivity.activitystatus);
                }
            });

            imagebuttonyback.setOnClickListener(view ->
            {
                try
                {
                    if(widgeteditorhomecomposetext.widgettext != null)
                    {
                        widgeteditorhomecomposetext.widgettext.decrease_y(widgeteditorhomecomposeactivity.fragmenttexttabpositionyx10);
                        initialize_edittexty();
                        widgeteditorhomecomposeactivity.draw_widget();
                    }
                }
                catch (Exception e)
                {
                    new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabPosition", "onClick", e.getMessage(), 2, true, widgeteditorhomecomposeactivity.activitystatus);
                }
            });

            // Toggles the Y step flag independently of the X flag.
            textviewyx10.setOnClickListener(view ->
            {
                try
                {
                    textviewyx10.setSelected(!textviewyx10.isSelected());
                    widgeteditorhomecomposeactivity.fragmenttexttabpositionyx10 = textviewyx10.isSelected();
                }
                catch (Exception e)
                {
                    new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabPosition", "onClick", e.getMessage(), 2, true, widgeteditorhomecomposeactivity.activitystatus);
                }
            });

            // Rotation calls are swapped when the element is mirrored on exactly one axis, because
            // one reflection reverses the on-screen sense of rotation.
            imagebuttontextrotateleft.setOnClickListener(view ->
            {
                try
                {
                    if(widgeteditorhomecomposetext.widgettext != null)
                    {
                        // True when exactly one reflection is -1: horizontal -1 with vertical 1
                        // rotates right, while both -1 (equal to a half turn) or both 1 keep the
                        // normal rotate_left.
                        if((widgeteditorhomecomposetext.widgettext.get_reflectionhorizontal() == -1 && widgeteditorhomecomposetext.widgettext.get_reflectionvertical() == 1) || (widgeteditorhomecomposetext.widgettext.get_reflectionvertical() == -1 && widgeteditorhomecomposetext.widgettext.get_reflectionhorizontal() == 1))
                        {
                            widgeteditorhomecomposetext.widgettext.rotate_right();
                        }
                        else
                        {
                            widgeteditorhomecomposetext.widgettext.rotate_left();
                        }

                        widgeteditorhomecomposeactivity.draw_widget();
                    }
                }
                catch (Exception e)
                {
                    new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabPosition", "onClick", e.getMessage(), 2, true, widgeteditorhomecomposeactivity.activitystatus);
                }
            });

            // Mirror of the rotate-left handler: rotate_left replaces rotate_right when exactly
            // one axis is reflected.
            imagebuttontextrotateright.setOnClickListener(view ->
            {
                try
                {
                    if(widgeteditorhomecomposetext.widgettext != null)
                    {
                        if((widgeteditorhomecomposetext.widgettext.get_reflectionhorizontal() == -1 && widgeteditorhomecomposetext.widgettext.get_reflectionvertical() == 1) || (widgeteditorhomecomposetext.widgettext.get_reflectionvertical() == -1 && widgeteditorhomecomposetext.widgettext.get_reflectionhorizontal() == 1))
                        {
                            widgeteditorhomecomposetext.widgettext.rotate_left();
                        }
                        else
                        {
                            widgeteditorhomecomposetext.widgettext.rotate_right();
                        }

                        widgeteditorhomecomposeactivity.draw_widget();
                    }
                }
                catch (Exception e)
                {
                    new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabPosition", "onClick", e.getMessage(), 2, true, widgeteditorhomecomposeactivity.activitystatus);
                }
            });

            // Toggles the horizontal reflection between -1 and 1; the value feeds the
            // rotation-direction checks above.
            imagebuttontexthorizontalreflection.setOnClickListener(view ->
            {
                try
                {
                    if(widgeteditorhomecomposetext.widgettext != null)
                    {
                        // Only -1 maps to 1; any other value, 1 included, becomes -1.
                        if(widgeteditorhomecomposetext.widgettext.get_reflectionhorizontal() == -1)
                        {
                            widgeteditorhomecomposetext.widgettext.set_reflectionhorizontal(1);
                        }
                        else
                        {
                            widgeteditorhomecomposetext.widgettext.set_reflectionhorizontal(-1);
                        }
                        widgeteditorhomecomposeactivity.draw_widget();
                    }
                }
                catch (Exception e)
                {
                    new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabPosition", "onClick", e.getMessage(), 2, true, widgeteditorhomecomposeactivity.activitystatus);
                }
            });

            // Same toggle for the vertical reflection: -1 becomes 1, anything else becomes -1,
            // then the element is redrawn.
            imagebuttontextverticalreflection.setOnClickListener(view ->
            {
                try
                {
                    if(widgeteditorhomecomposetext.widgettext != null)
                    {
                        if(widgeteditorhomecomposetext.widgettext.get_reflectionvertical() == -1)
                        {
                            widgeteditorhomecomposetext.widgettext.set_reflectionvertical(1);
                        }
                        else
                        {
                            widgeteditorhomecomposetext.widgettext.set_reflectionvertical(-1);
                        }
                        widgeteditorhomecomposeactivity.draw_widget();
                    }
                }
                catch (Exception e)
                {
                    new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabPosition", "onClick", e.getMessage(), 2, true, widgeteditorhomecomposeactivity.activitystatus);
                }
            });
        }
        catch (Exception e)
        {
            new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabPosition", "initialize_click", e.getMessage(), 0, true, widgeteditorhomecomposeactivity.activitystatus);
        }
    }

    /**
     * Shows the element's current X while keeping the user's caret or selection, since setText
     * would otherwise reset it.
     */
    private void initialize_edittextx()
    {
        try
        {
            if(widgeteditorhomecomposetext.widgettext != null)
            {
                // The old selection is read before setText, because replacing the text moves the
                // caret.
                int mstart = edittextx.getSelectionStart();
                int mend = edittextx.getSelectionEnd();

                edittextx.setText(String.valueOf(widgeteditorhomecomposetext.widgettext.get_x()));

                // Clamping keeps setSelection inside the new text; for example, typing "007" with
                // the caret at 3 leaves "7", so both ends become 1.
                if(mstart > edittextx.getText().length())
                {
                    mstart = edittextx.getText().length();
                }

                if(mend > edittextx.getText().length())
                {
                    mend = edittextx.getText().length();
                }

                edittextx.setSelection(mstart, mend);
            }
        }
        catch (Exception e)
        {
            new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabPosition", "initialize_edittextsize", e.getMessage(), 0, true, widgeteditorhomecomposeactivity.activitystatus);
        }
    }

    /**
     * Y counterpart of initialize_edittextx: writes get_y into the field and restores the
     * selection, clamped to the new length.
     */
    private void initialize_edittexty()
    {
        try
        {
            if(widgeteditorhomecomposetext.widgettext != null)
            {
                int mstart = edittexty.getSelectionStart();
                int mend = edittexty.getSelectionEnd();

                edittexty.setText(String.valueOf(widgeteditorhomecomposetext.widgettext.get_y()));

                if(mstart > edittexty.getText().length())
                {
                    mstart = edittexty.getText().length();
                }

                if(mend > edittexty.getText().length())
                {
                    mend = edittexty.getText().length();
                }

                edittexty.setSelection(mstart, mend);
            }
        }
        catch (Exception e)
        {
            new ClsError().add_error(widgeteditorhomecomposeactivity, "WidgetEditorHomeComposeTextTabPosition", "initialize_edittexty", e.getMessage(), 0, true, widgeteditorhomecomposeactivity.activitystatus);
        }
    }
}
