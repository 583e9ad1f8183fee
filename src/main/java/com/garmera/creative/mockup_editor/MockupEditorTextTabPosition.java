/*
 * Fragment for the position tab of the mockup editor's text. It edits the current text's x and y
 * values through two number fields and step buttons, and it rotates or mirrors the text. onAttach
 * stores the host MockupEditorActivity. onCreateView binds the views, fills the fields from the
 * model, then registers the listeners. Each editing listener checks that mockupeditor and its text
 * exist and calls initialize_textundo before it changes anything. It then rewrites the fields from
 * the model and calls initialize_mockup(true) to redraw. The two toggle flags are the only state
 * kept outside the views, so clone and re-creation of the view can restore them.
 */
package com.garmera.creative.mockup_editor;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;

/**
 * All handlers reach the model through mockupeditoractivity.mockupeditor.get_text(), so no
 * position is cached in this fragment. The fields always show the model's value after each edit.
 */
public class MockupEditorTextTabPosition extends Fragment {

    /**
     * Host activity, assigned in onAttach. It is null until then, so every handler relies on the
     * fragment being attached before its view is created.
     */
    private MockupEditorActivity mockupeditoractivity;

    /**
     * Copies of the selected state of textviewxx10 and textviewyx10. The views are rebuilt with
     * each onCreateView, so these fields hold the state across view re-creation and into clone().
     */
    private boolean textviewxx10selected, textviewyx10selected;

    private EditText edittextx, edittexty;
    private ImageButton imagebuttonxnext, imagebuttonxback, imagebuttonynext, imagebuttonyback;
    private ImageButton imagebuttontextrotateleft, imagebuttontextrotateright, imagebuttontexthorizontalreflection, imagebuttontextverticalreflection;
    private TextView textviewxx10, textviewyx10;

    /**
     * Public no-argument constructor, which Android needs to re-create a fragment; both toggles
     * start unselected.
     */
    public MockupEditorTextTabPosition() {

        try {

            textviewxx10selected = false;
            textviewyx10selected = false;

        } catch (Exception err) {
            new ClsError().add_error(this.mockupeditoractivity, "MockupEditorTextTabPosition", "MockupEditorTextTabPosition", err.getMessage(), 0, true, mockupeditoractivity.activitystatus);
        }

    }

    /**
     * Used by clone() to start a new fragment with the same toggle states; views and the activity
     * reference are set later by the lifecycle.
     */
    public MockupEditorTextTabPosition(boolean textviewxx10selected, boolean textviewyx10selected) {

        try {

            this.textviewxx10selected = textviewxx10selected;
            this.textviewyx10selected = textviewyx10selected;

        } catch (Exception err) {
            new ClsError().add_error(this.mockupeditoractivity, "MockupEditorTextTabPosition", "MockupEditorTextTabPosition", err.getMessage(), 0, true, mockupeditoractivity.activitystatus);
        }

    }

    /**
     * Copies only the two toggle flags; the new instance must still be attached and have its view
     * created before its handlers can run.
     */
    @Override
    public MockupEditorTextTabPosition clone() {
        return new MockupEditorTextTabPosition(this.textviewxx10selected, this.textviewyx10selected);
    }

    @Override
    public void onAttach (Context context) {

        try {

            // Throws ClassCastException if the host is not a MockupEditorActivity; that is caught,
            // and the field stays null.
            mockupeditoractivity = (MockupEditorActivity) context;

        } catch (Exception err) {
            new ClsError().add_error(this.mockupeditoractivity, "MockupEditorTextTabPosition", "onAttach", err.getMessage(), 0, true, mockupeditoractivity.activitystatus);
        }

        super.onAttach(context);

    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle savedinstancestate) {

        try {

            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            View view = layoutinflater.inflate(R.layout.image_editor_text_position, viewgroup, false);

            // VARIABLES + LAYOUT + ONCLICK
            initialize_var(view);
            // Runs after initialize_var because it uses the bound views. It also runs before
            // initialize_click, so the setText calls that fill the fields happen while no
            // TextWatcher is registered yet.
            initialize_layout();
            initialize_click();

            return view;

        } catch (Exception err) {
            new ClsError().add_error(this.mockupeditoractivity, "MockupEditorTextTabPosition", "onCreateView", err.getMessage(), 0, true, mockupeditoractivity.activitystatus);
            // On failure the fragment is shown without a view.
            return null;
        }

    }

    // VARIABLES

    private void initialize_var(View view) {

        try {

            // Binds all twelve controls from the inflated layout; a missing id leaves the field
            // null, and the later setup steps then fail into their catch blocks.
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

        } catch (Exception err) {
            new ClsError().add_error(this.mockupeditoractivity, "MockupEditorTextTabPosition", "initialize_var", err.getMessage(), 0, true, mockupeditoractivity.activitystatus);
        }

    }

    private void initialize_layout() {

        try {

            initialize_edittextx();
            initialize_edittexty();

            // Reapplies the saved toggle states to the freshly inflated views so a re-created view
            // matches the previous one.
            textviewxx10.setSelected(this.textviewxx10selected);
            textviewyx10.setSelected(this.textviewyx10selected);

        } catch (Exception err) {
            new ClsError().add_error(this.mockupeditoractivity, "MockupEditorTextTabPosition", "initialize_layout", err.getMessage(), 0, true, mockupeditoractivity.activitystatus);
        }

    }

    private void initialize_click() {

        try {

            // Typing in the x field moves the text. Both values start at the current x, so a parse
            // failure (empty field, a lone minus sign, letters or an int overflow) leaves x equal
            // to beforeresize, and nothing happens. For example, x is 10 and the user types "105":
            // 105 is parsed, an undo step is saved, and set_x(105) is applied. The field is then
            // rewritten from get_x, and the mockup is redrawn if x really changed.
            edittextx.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        if (mockupeditoractivity.mockupeditor != null && mockupeditoractivity.mockupeditor.get_text() != null) {
                            int beforeresize = mockupeditoractivity.mockupeditor.get_text().get_x();
                            int x = mockupeditoractivity.mockupeditor.get_text().get_x();

                            try {
                                x = Integer.parseInt(edittextx.getText().toString());
                            } catch (Exception err) {
                            }

                            // Compared before the undo step so that an unparseable or unchanged
                            // entry records no undo.
                            if (beforeresize != x) {
                                mockupeditoractivity.initialize_textundo();
                                mockupeditoractivity.mockupeditor.get_text().set_x(x);
                                // The setText inside this call fires this watcher again. That
                                // nested call parses a value equal to the model's x and stops at
                                // the check above, so there is no loop.
                                initialize_edittextx();
                                // Re-reads x after set_x, so the redraw is skipped when set_x left
                                // the value where it was.
                                if (beforeresize != mockupeditoractivity.mockupeditor.get_text().get_x()) {
                                    mockupeditoractivity.initialize_mockup(true);
                                }
                            }

                        }
                    } catch (Exception err) {
                        new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabPosition", "onTextChanged", err.getMessage(), 0, true, mockupeditoractivity.activitystatus);
                    }
                }
                public void afterTextChanged(Editable s) {
                }
            });

            // Steps x forward, passing the toggle's selected state to increase_x. An undo step is
            // recorded before the change, even if x ends up unchanged. The field and the mockup
            // are refreshed only if get_x differs from the value read before.
            imagebuttonxnext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (mockupeditoractivity.mockupeditor != null && mockupeditoractivity.mockupeditor.get_text() != null) {
                            int beforeresize = mockupeditoractivity.mockupeditor.get_text().get_x();
                            mockupeditoractivity.initialize_textundo();
                            mockupeditoractivity.mockupeditor.get_text().increase_x(textviewxx10.isSelected());
                            if (beforeresize != mockupeditoractivity.mockupeditor.get_text().get_x()) {
                                initialize_edittextx();
                                mockupeditoractivity.initialize_mockup(true);
                            }
                        }
                    } catch (Exception err) {
                        new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabPosition", "onClick", err.getMessage(), 2, true, mockupeditoractivity.activitystatus);
                    }
                }
            });

            // Same as the next button, but calls decrease_x; refresh and redraw again depend on x
            // actually changing.
            imagebuttonxback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (mockupeditoractivity.mockupeditor != null && mockupeditoractivity.mockupeditor.get_text() != null) {
                            int beforeresize = mockupeditoractivity.mockupeditor.get_text().get_x();
                            mockupeditoractivity.initialize_textundo();
                            mockupeditoractivity.mockupeditor.get_text().decrease_x(textviewxx10.isSelected());
                            if (beforeresize != mockupeditoractivity.mockupeditor.get_text().get_x()) {
                                initialize_edittextx();
                                mockupeditoractivity.initialize_mockup(true);
                            }
                        }
                    } catch (Exception err) {
                        new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabPosition", "onClick", err.getMessage(), 2, true, mockupeditoractivity.activitystatus);
                    }
                }
            });

            // Flips the toggle and copies the result into textviewxx10selected, so clone() and a
            // rebuilt view keep it; the model is not touched.
            textviewxx10.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        textviewxx10.setSelected(!textviewxx10.isSelected());
                        textviewxx10selected = textviewxx10.isSelected();
                    } catch (Exception err) {
                        new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabPosition", "onClick", err.getMessage(), 2, true, mockupeditoractivity.activitystatus);
                    }
                }
            });

            // Same flow as the x watcher for y: a bad or unchanged entry does nothing, a new value
            // records undo, calls set_y and rewrites the field. It redraws only if get_y differs
            // afterwards, and the rewrite's nested callback is a no-op.
            edittexty.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    try {
                        if (mockupeditoractivity.mockupeditor != null && mockupeditoractivity.mockupeditor.get_text() != null) {
                            int beforeresize = mockupeditoractivity.mockupeditor.get_text().get_y();
                            int y = mockupeditoractivity.mockupeditor.get_text().get_y();

                            try {
                                y = Integer.parseInt(edittexty.getText().toString());
                            } catch (Exception err) {
                            }

                            if (beforeresize != y) {
                                mockupeditoractivity.initialize_textundo();
                                mockupeditoractivity.mockupeditor.get_text().set_y(y);
                                initialize_edittexty();
                                if (beforeresize != mockupeditoractivity.mockupeditor.get_text().get_y()) {
                                    mockupeditoractivity.initialize_mockup(true);
                                }
                            }

                        }
                    } catch (Exception err) {
                        new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabPosition", "onTextChanged", err.getMessage(), 0, true, mockupeditoractivity.activitystatus);
                    }
                }
                public void afterTextChanged(Editable s) {
                }
            });

            // Unlike the x buttons, the y step buttons refresh the field and redraw without
            // comparing the old and new y.
            imagebuttonynext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (mockupeditoractivity.mockupeditor != null && mockupeditoractivity.mockupeditor.get_text() != null) {
                            mockupeditoractivity.initialize_textundo();
                            mockupeditoractivity.mockupeditor.get_text().increase_y(textviewyx10.isSelected());
                            initialize_edittexty();
                            mockupeditoractivity.initialize_mockup(true);
                        }
                    } catch (Exception err) {
                        new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabPosition", "onClick", err.getMessage(), 2, true, mockupeditoractivity.activitystatus);
                    }
                }
            });

            // Calls decrease_y with the y toggle's state; otherwise identical to the y next
            // button.
            imagebuttonyback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (mockupeditoractivity.mockupeditor != null && mockupeditoractivity.mockupeditor.get_text() != null) {
                            mockupeditoractivity.initialize_textundo();
                            mockupeditoractivity.mockupeditor.get_text().decrease_y(textviewyx10.isSelected());
                            initialize_edittexty();
                            mockupeditoractivity.initialize_mockup(true);
                        }
                    } catch (Exception err) {
                        new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabPosition", "onClick", err.getMessage(), 2, true, mockupeditoractivity.activitystatus);
                    }
                }
            });

            // Flips the y toggle and stores the result in textviewyx10selected for clone() and
            // view re-creation.
            textviewyx10.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        textviewyx10.setSelected(!textviewyx10.isSelected());
                        textviewyx10selected = textviewyx10.isSelected();
                    } catch (Exception err) {
                        new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabPosition", "onClick", err.getMessage(), 2, true, mockupeditoractivity.activitystatus);
                    }
                }
            });

            // Rotates the text and turns its shadow blur offsets by a quarter. Requires a rotation
            // object as well as the text; without one the click does nothing and records no undo.
            imagebuttontextrotateleft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (mockupeditoractivity.mockupeditor != null && mockupeditoractivity.mockupeditor.get_text() != null && mockupeditoractivity.mockupeditor.get_text().get_rotation() != null) {
                            mockupeditoractivity.initialize_textundo();
                            // Exactly one reflection is -1 when the text is mirrored on one axis
                            // only. In that case the visible turn runs the other way, so
                            // rotate_right is called instead. When both are -1 or neither is,
                            // rotate_left is used as labelled.
                            if ((mockupeditoractivity.mockupeditor.get_text().get_rotation().get_reflectionhorizontal() == -1 && mockupeditoractivity.mockupeditor.get_text().get_rotation().get_reflectionvertical() == 1) || (mockupeditoractivity.mockupeditor.get_text().get_rotation().get_reflectionvertical() == -1 && mockupeditoractivity.mockupeditor.get_text().get_rotation().get_reflectionhorizontal() == 1)) {
                                mockupeditoractivity.mockupeditor.get_text().get_rotation().rotate_right(mockupeditoractivity);
                            } else {
                                mockupeditoractivity.mockupeditor.get_text().get_rotation().rotate_left(mockupeditoractivity);
                            }
                            // Position is reset to 0,0 after every rotation, discarding any x/y
                            // offset the user set.
                            mockupeditoractivity.mockupeditor.get_text().set_x(0);
                            mockupeditoractivity.mockupeditor.get_text().set_y(0);
                            int shadowblurx = mockupeditoractivity.mockupeditor.get_text().get_shadowblurx();
                            int shadowblury = mockupeditoractivity.mockupeditor.get_text().get_shadowblury();
                            // The blur pair (bx, by) becomes (by, -bx); for example (3, 5) becomes
                            // (5, -3). Both are read first, so neither value is overwritten before
                            // it is used.
                            mockupeditoractivity.mockupeditor.get_text().set_shadowblurx(shadowblury);
                            mockupeditoractivity.mockupeditor.get_text().set_shadowblury(-shadowblurx);
                            // Both fields are rewritten to show the reset 0 values. Their watchers
                            // fire but find no difference, so no extra undo is recorded.
                            initialize_edittextx();
                            initialize_edittexty();
                            mockupeditoractivity.initialize_mockup(true);
                        }
                    } catch (Exception err) {
                        new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabPosition", "onClick", err.getMessage(), 2, true, mockupeditoractivity.activitystatus);
                    }
                }
            });

            // Mirror of the rotate-left handler: the same one-axis-mirrored test swaps which
            // rotate method is called, position resets to 0,0, and the blur pair is turned the
            // opposite way.
            imagebuttontextrotateright.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (mockupeditoractivity.mockupeditor != null && mockupeditoractivity.mockupeditor.get_text() != null && mockupeditoractivity.mockupeditor.get_text().get_rotation() != null) {
                            mockupeditoractivity.initialize_textundo();
                            if ((mockupeditoractivity.mockupeditor.get_text().get_rotation().get_reflectionhorizontal() == -1 && mockupeditoractivity.mockupeditor.get_text().get_rotation().get_reflectionvertical() == 1) || (mockupeditoractivity.mockupeditor.get_text().get_rotation().get_reflectionvertical() == -1 && mockupeditoractivity.mockupeditor.get_text().get_rotation().get_reflectionhorizontal() == 1)) {
                                mockupeditoractivity.mockupeditor.get_text().get_rotation().rotate_left(mockupeditoractivity);
                            } else {
                                mockupeditoractivity.mockupeditor.get_text().get_rotation().rotate_right(mockupeditoractivity);
                            }
                            mockupeditoractivity.mockupeditor.get_text().set_x(0);
                            mockupeditoractivity.mockupeditor.get_text().set_y(0);
                            int shadowblurx = mockupeditoractivity.mockupeditor.get_text().get_shadowblurx();
                            int shadowblury = mockupeditoractivity.mockupeditor.get_text().get_shadowblury();
                            // (bx, by) becomes (-by, bx); for example (3, 5) becomes (-5, 3).
                            // Following a rotate left with this one restores the original pair:
                            // (5, -3) goes back to (3, 5).
                            mockupeditoractivity.mockupeditor.get_text().set_shadowblurx(-shadowblury);
                            mockupeditoractivity.mockupeditor.get_text().set_shadowblury(shadowblurx);
                            initialize_edittextx();
                            initialize_edittexty();
                            mockupeditoractivity.initialize_mockup(true);
                        }
                    } catch (Exception err) {
                        new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabPosition", "onClick", err.getMessage(), 2, true, mockupeditoractivity.activitystatus);
                    }
                }
            });

            // Toggles horizontal reflection between -1 and 1. Any value other than -1, including
            // 0, becomes -1, so after the first click the value is always 1 or -1.
            imagebuttontexthorizontalreflection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (mockupeditoractivity.mockupeditor != null && mockupeditoractivity.mockupeditor.get_text() != null && mockupeditoractivity.mockupeditor.get_text().get_rotation() != null) {
                            mockupeditoractivity.initialize_textundo();
                            if (mockupeditoractivity.mockupeditor.get_text().get_rotation().get_reflectionhorizontal() == -1) {
                                mockupeditoractivity.mockupeditor.get_text().get_rotation().set_reflectionhorizontal(1);
                            } else {
                                mockupeditoractivity.mockupeditor.get_text().get_rotation().set_reflectionhorizontal(-1);
                            }
                            mockupeditoractivity.mockupeditor.get_text().set_x(0);
                            mockupeditoractivity.mockupeditor.get_text().set_y(0);
                            // Only the x blur offset is negated for a horizontal mirror, for
                            // example 4 becomes -4; the y offset is left alone. Position is reset
                            // just before, as with rotation.
                            mockupeditoractivity.mockupeditor.get_text().set_shadowblurx(-mockupeditoractivity.mockupeditor.get_text().get_shadowblurx());
                            initialize_edittextx();
                            initialize_edittexty();
                            mockupeditoractivity.initialize_mockup(true);
                        }
                    } catch (Exception err) {
                        new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabPosition", "onClick", err.getMessage(), 2, true, mockupeditoractivity.activitystatus);
                    }
                }
            });

            // Toggles vertical reflection the same way: -1 becomes 1, and anything else becomes
            // -1.
            imagebuttontextverticalreflection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (mockupeditoractivity.mockupeditor != null && mockupeditoractivity.mockupeditor.get_text() != null && mockupeditoractivity.mockupeditor.get_text().get_rotation() != null) {
                            mockupeditoractivity.initialize_textundo();
                            if (mockupeditoractivity.mockupeditor.get_text().get_rotation().get_reflectionvertical() == -1) {
                                mockupeditoractivity.mockupeditor.get_text().get_rotation().set_reflectionvertical(1);
                            } else {
                                mockupeditoractivity.mockupeditor.get_text().get_rotation().set_reflectionvertical(-1);
                            }
                            mockupeditoractivity.mockupeditor.get_text().set_x(0);
                            mockupeditoractivity.mockupeditor.get_text().set_y(0);
                            // Only the y blur offset is negated here, matching the vertical axis
                            // being mirrored.
                            mockupeditoractivity.mockupeditor.get_text().set_shadowblury(-mockupeditoractivity.mockupeditor.get_text().get_shadowblury());
                            initialize_edittextx();
                            initialize_edittexty();
                            mockupeditoractivity.initialize_mockup(true);
                        }
                    } catch (Exception err) {
                        new ClsError().add_error(mockupeditoractivity, "MockupEditorTextTabPosition", "onClick", err.getMessage(), 2, true, mockupeditoractivity.activitystatus);
                    }
                }
            });

        } catch (Exception err) {
            new ClsError().add_error(this.mockupeditoractivity, "MockupEditorTextTabPosition", "initialize_click", err.getMessage(), 0, true, mockupeditoractivity.activitystatus);
        }

    }

    /**
     * Rewrites the x field from the model while keeping the cursor or selection where it was. Does
     * nothing if there is no editor or no text.
     */
    private void initialize_edittextx() {

        try {

            if (mockupeditoractivity.mockupeditor != null && mockupeditoractivity.mockupeditor.get_text() != null) {
                // The selection is read before setText, because setText moves it.
                int selectionstart = edittextx.getSelectionStart();
                int selectionend = edittextx.getSelectionEnd();
                edittextx.setText(String.valueOf(mockupeditoractivity.mockupeditor.get_text().get_x()));
                // Clamped to the new length because setSelection throws when an index is past the
                // end. For example, with the cursor at 3 in "105", if the model now holds 99 the
                // text becomes "99" and the cursor is set to 2.
                selectionstart = selectionstart > edittextx.getText().length() ? edittextx.getText().length() : selectionstart;
                selectionend = selectionend > edittextx.getText().length() ? edittextx.getText().length() : selectionend;
                edittextx.setSelection(selectionstart, selectionend);
            }

        } catch (Exception err) {
            new ClsError().add_error(this.mockupeditoractivity, "MockupEditorTextTabPosition", "initialize_edittextsize", err.getMessage(), 0, true, mockupeditoractivity.activitystatus);
        }

    }

    /**
     * Same as initialize_edittextx for the y field. The setText it performs also re-enters the y
     * watcher, which stops because the field now equals the model.
     */
    private void initialize_edittexty() {

        try {

            if (mockupeditoractivity.mockupeditor != null && mockupeditoractivity.mockupeditor.get_text() != null) {
                int selectionstart = edittexty.getSelectionStart();
                int selectionend = edittexty.getSelectionEnd();
                edittexty.setText(String.valueOf(mockupeditoractivity.mockupeditor.get_text().get_y()));
                // Both ends are limited to the new text length before setSelection, as in the x
                // version.
                selectionstart = selectionstart > edittexty.getText().length() ? edittexty.getText().length() : selectionstart;
                selectionend = selectionend > edittexty.getText().length() ? edittexty.getText().length() : selectionend;
                edittexty.setSelection(selectionstart, selectionend);
            }

        } catch (Exception err) {
            new ClsError().add_error(this.mockupeditoractivity, "MockupEditorTextTabPosition", "initialize_edittexty", err.getMessage(), 0, true, mockupeditoractivity.activitystatus);
        }

    }

}
