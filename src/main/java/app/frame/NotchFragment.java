/*
 * Drives a notch editing panel hosted by FrameActivity. Each control writes straight into the
 * activity's frameSettings, refreshes this panel's views and then calls
 * activity.initializeFrame(2). onCreateView inflates the layout, binds the views and takes the
 * undo snapshot, fills the views from the settings, and only then wires the listeners. The
 * notchChanged flag decides whether undo and done are shown. Undo and back copy originalSettings
 * back into the activity, remove resets the notch fields, and done keeps the edits. clone() builds
 * a new fragment that carries the snapshot, the changed flag and the three x10 toggles, so a
 * rebuilt panel resumes the same edit session.
 */
package app.frame;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.core.ErrorLogger;
import app.core.FrameSettings;

import com.garmera.creative.R;
import com.garmera.creative.frame.FrameActivity;

/**
 * Editor panel for the notch drawn on a frame in FrameActivity. It edits activity.frameSettings in
 * place and keeps originalSettings as a snapshot, so back and undo can put the settings back. The
 * notch type is kept in notchType: 0 none, 1 rounded, 2 oval, 3 drop, 4 square.
 */
public class NotchFragment extends Fragment {

    /**
     * Set in onAttach by casting the host context. Every handler reads and writes
     * activity.frameSettings through it, and every catch block passes it to ErrorLogger.
     */
    private FrameActivity activity;

    /**
     * Becomes true once any control has actually changed a notch value in this session, and only
     * undo clears it. It alone decides whether the undo and done images show, and clone() carries
     * it over.
     */
    private boolean notchChanged;
    /**
     * Copy of sizeX10Text's selected state, kept so clone() and initLayout can restore the toggle.
     * The size step buttons read the view's state, not this field.
     */
    private boolean sizeX10Selected;
    /**
     * Same role as sizeX10Selected, for moveX10Text and the X step buttons.
     */
    private boolean moveX10Selected;
    /**
     * Same role as sizeX10Selected, for moveY10Text and the Y step buttons.
     */
    private boolean moveY10Selected;
    /**
     * Copy of frameSettings taken in bindViews the first time a view is built. Undo and back
     * install clones of it. It stays null if frameSettings was null at that moment, and then undo
     * and back leave frameSettings as it is.
     */
    private FrameSettings originalSettings;
    private ImageView backImage;
    private ImageView removeImage;
    private ImageView undoImage;
    private ImageView doneImage;
    private TextView titleText;
    private ImageButton notchRoundedButton;
    private ImageButton notchOvalButton;
    private ImageButton notchDropButton;
    private ImageButton notchSquareButton;
    private ConstraintLayout sizeLayout;
    private EditText sizeEditText;
    private ImageButton sizeIncreaseButton;
    private ImageButton sizeDecreaseButton;
    private TextView sizeX10Text;
    private ConstraintLayout moveXLayout;
    private EditText moveXEditText;
    private Button moveXNextButton;
    private Button moveXBackButton;
    private TextView moveX10Text;
    private ConstraintLayout moveYLayout;
    private EditText moveYEditText;
    private Button moveYNextButton;
    private Button moveYBackButton;
    private TextView moveY10Text;

    /**
     * Starts a fresh session with no change made, no snapshot yet and all three x10 toggles off.
     * bindViews takes the snapshot later.
     */
    public NotchFragment() {
        try {
            notchChanged = false;
            originalSettings = null;
            sizeX10Selected = false;
            moveX10Selected = false;
            moveY10Selected = false;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "FrameNotch", "FrameNotch", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Used by clone() to resume a session. A non-null original_settings_ stops bindViews from
     * taking a new snapshot, so undo and back still return to the settings from before the first
     * edit.
     */
    public NotchFragment(boolean notch_changed_, FrameSettings original_settings_, boolean size_x10_selected_, boolean move_x10_selected_, boolean move_y10_selected_) {
        try {
            notchChanged = notch_changed_;
            originalSettings = original_settings_;
            sizeX10Selected = size_x10_selected_;
            moveX10Selected = move_x10_selected_;
            moveY10Selected = move_y10_selected_;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "FrameNotch", "FrameNotch", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    @Override
    public void onAttach(Context context) {
        try {
            // The host must be a FrameActivity, because every other method reaches the settings
            // through this field.
            activity = (FrameActivity) context;
        } catch (Exception e) {
            new ErrorLogger().logError(activity, "FrameNotch", "onAttach", e.getMessage(), 0, true, activity.lifecycleState);
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {

            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            View view = inflater.inflate(R.layout.frame_notch, container, false);

            // Order matters. bindViews must set the view fields and take the snapshot before
            // initLayout reads them. The text watchers are attached last, so initLayout's setText
            // calls on the three number fields do not run them.
            bindViews(view);
            initLayout();
            setClickListeners();

            return view;

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "FrameNotch", "onCreateView", e.getMessage(), 0, true, activity.lifecycleState);
        }

        // Reached only when inflating or setup threw, and the fragment then has no view.
        return null;
    }

    @Override
    public NotchFragment clone() {
        // Carries only the session state. The new instance gets its activity and view references
        // again from its own onAttach and onCreateView.
        return new NotchFragment(notchChanged, originalSettings, sizeX10Selected, moveX10Selected, moveY10Selected);
    }

    private void bindViews(View view) {
        try {

            backImage = view.findViewById(R.id.image_back);
            removeImage = view.findViewById(R.id.image_remove);
            undoImage = view.findViewById(R.id.image_undo);
            doneImage = view.findViewById(R.id.image_done);
            titleText = view.findViewById(R.id.textView);
            notchRoundedButton = view.findViewById(R.id.button_notch_rounded);
            notchOvalButton = view.findViewById(R.id.button_notch_oval);
            notchDropButton = view.findViewById(R.id.button_notch_drop);
            notchSquareButton = view.findViewById(R.id.button_notch_square);
            sizeLayout = view.findViewById(R.id.linearlayout_size);
            sizeEditText = view.findViewById(R.id.edittext_size);
            sizeIncreaseButton = view.findViewById(R.id.imageButton_resize_more);
            sizeDecreaseButton = view.findViewById(R.id.imageButton_resize_less);
            sizeX10Text = view.findViewById(R.id.textsize_x10);
            moveXLayout = view.findViewById(R.id.layout_position_movex);
            moveXEditText = view.findViewById(R.id.editText_move_x);
            moveXNextButton = view.findViewById(R.id.imageButton_next_x);
            moveXBackButton = view.findViewById(R.id.imageButton_back_x);
            moveX10Text = view.findViewById(R.id.textmovex10);
            moveYLayout = view.findViewById(R.id.layout_position_movey);
            moveYEditText = view.findViewById(R.id.editText_move_y);
            moveYNextButton = view.findViewById(R.id.imageButton_next_y);
            moveYBackButton = view.findViewById(R.id.imageButton_back_y);
            moveY10Text = view.findViewById(R.id.textmovey10);

            // The snapshot is taken only once per session. A fragment built by clone() already has
            // one, so rebuilding its view does not record already-edited settings as the undo
            // target.
            if (originalSettings == null && activity.frameSettings != null) {
                originalSettings = activity.frameSettings.cloneFrame(activity);
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "FrameNotch", "initialize_var", e.getMessage(), 2, true, activity.lifecycleState);
        }

    }

    private void initLayout() {
        try {

            titleText.setText(getResources().getString(R.string.notch));
            // With null frameSettings, only updateImageLayout changes anything here. It hides
            // remove and sets undo and done from notchChanged, while the type buttons, rows and
            // fields keep their layout defaults.
            updateImageLayout();
            updateNotchTypeLayout();
            updateSizeEditText();
            updateMoveXEditText();
            updateMoveYEditText();
            // The toggle states come from the fields, so a cloned session shows the same x10
            // choices it had before.
            sizeX10Text.setSelected(sizeX10Selected);
            moveX10Text.setSelected(moveX10Selected);
            moveY10Text.setSelected(moveY10Selected);

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "FrameNotch", "initialize_layout", e.getMessage(), 2, true, activity.lifecycleState);
        }
    }

    private void updateImageLayout() {
        try {

            // Remove is offered only while a notch exists, meaning any type other than 0. It is
            // hidden as well when frameSettings is null.
            if (activity.frameSettings != null && activity.frameSettings.getNotchType() != 0) {
                removeImage.setVisibility(View.VISIBLE);
            } else {
                removeImage.setVisibility(View.GONE);
            }

            // Undo and done always appear and hide together, driven only by notchChanged.
            if (notchChanged) {
                undoImage.setVisibility(View.VISIBLE);
                doneImage.setVisibility(View.VISIBLE);
            } else {
                undoImage.setVisibility(View.GONE);
                doneImage.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "FrameNotch", "initialize_imagelayout", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Selects the button matching notchType and shows the rows that type uses. Drop and square
     * hide the Y row, and type 0 hides all three. A value outside 0–4 matches no case and leaves
     * the buttons and rows as they were.
     */
    private void updateNotchTypeLayout() {
        try {

            // With null frameSettings, every button and row keeps its current state.
            if (activity.frameSettings != null) {

                switch(activity.frameSettings.getNotchType()) {

                    case 1:
                        notchRoundedButton.setSelected(true);
                        notchOvalButton.setSelected(false);
                        notchDropButton.setSelected(false);
                        notchSquareButton.setSelected(false);
                        sizeLayout.setVisibility(View.VISIBLE);
                        moveXLayout.setVisibility(View.VISIBLE);
                        moveYLayout.setVisibility(View.VISIBLE);
                        break;

                    case 2:
                        notchRoundedButton.setSelected(false);
                        notchOvalButton.setSelected(true);
                        notchDropButton.setSelected(false);
                        notchSquareButton.setSelected(false);
                        sizeLayout.setVisibility(View.VISIBLE);
                        moveXLayout.setVisibility(View.VISIBLE);
                        moveYLayout.setVisibility(View.VISIBLE);
                        break;

                    case 3:
                        notchRoundedButton.setSelected(false);
                        notchOvalButton.setSelected(false);
                        notchDropButton.setSelected(true);
                        notchSquareButton.setSelected(false);
                        sizeLayout.setVisibility(View.VISIBLE);
                        moveXLayout.setVisibility(View.VISIBLE);
                        moveYLayout.setVisibility(View.GONE);
                        break;

                    case 4:
                        notchRoundedButton.setSelected(false);
                        notchOvalButton.setSelected(false);
                        notchDropButton.setSelected(false);
                        notchSquareButton.setSelected(true);
                        sizeLayout.setVisibility(View.VISIBLE);
                        moveXLayout.setVisibility(View.VISIBLE);
                        moveYLayout.setVisibility(View.GONE);
                        break;

                    case 0:
                        notchRoundedButton.setSelected(false);
                        notchOvalButton.setSelected(false);
                        notchDropButton.setSelected(false);
                        notchSquareButton.setSelected(false);
                        sizeLayout.setVisibility(View.GONE);
                        moveXLayout.setVisibility(View.GONE);
                        moveYLayout.setVisibility(View.GONE);
                        break;
                }

            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "FrameNotch", "initialize_notchtypelayout", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    private void updateSizeEditText() {
        try {

            if (activity.frameSettings != null) {
                // The cursor is saved before setText, which moves it. Each end is then clamped to
                // the new text length, because setSelection past the end of the text throws.
                // Example: a cursor at 3 in "120" with a stored value of 12 gives text "12" of
                // length 2, so the selection becomes 2..2.
                int selstart = sizeEditText.getSelectionStart();
                int selend = sizeEditText.getSelectionEnd();
                // Once listeners are attached, this setText also fires the size watcher. The
                // watcher parses the same value that is already stored, finds no difference and
                // stops, which ends the re-entry.
                sizeEditText.setText(String.valueOf(activity.frameSettings.getNotchSize()));
                selstart = selstart > sizeEditText.getText().length() ? sizeEditText.getText().length() : selstart;
                selend = selend > sizeEditText.getText().length() ? sizeEditText.getText().length() : selend;
                sizeEditText.setSelection(selstart, selend);
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "FrameNotch", "initialize_edittextnotchsize", e.getMessage(), 2, true, activity.lifecycleState);
        }
    }

    private void updateMoveXEditText() {
        try {

            if (activity.frameSettings != null) {
                // Same save-and-clamp steps as the size field, so rewriting the X field from
                // inside its own watcher does not lose the cursor.
                int selstart = moveXEditText.getSelectionStart();
                int selend = moveXEditText.getSelectionEnd();
                // The X field shows notchOffsetX. Selection is clamped the same way as for size.
                moveXEditText.setText(String.valueOf(activity.frameSettings.getNotchOffsetX()));
                selstart = selstart > moveXEditText.getText().length() ? moveXEditText.getText().length() : selstart;
                selend = selend > moveXEditText.getText().length() ? moveXEditText.getText().length() : selend;
                moveXEditText.setSelection(selstart, selend);
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "FrameNotch", "initialize_edittextnotchx", e.getMessage(), 2, true, activity.lifecycleState);
        }
    }

    private void updateMoveYEditText() {
        try {

            if (activity.frameSettings != null) {
                // Same save-and-clamp steps as the size field, for the Y field.
                int selstart = moveYEditText.getSelectionStart();
                int selend = moveYEditText.getSelectionEnd();
                // The Y field shows notchOffsetY. Selection is clamped the same way as for size.
                moveYEditText.setText(String.valueOf(activity.frameSettings.getNotchOffsetY()));
                selstart = selstart > moveYEditText.getText().length() ? moveYEditText.getText().length() : selstart;
                selend = selend > moveYEditText.getText().length() ? moveYEditText.getText().length() : selend;
                moveYEditText.setSelection(selstart, selend);
            }

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "FrameNotch", "initialize_edittextnotchy", e.getMessage(), 2, true, activity.lifecycleState);
        }
    }

    private void setClickListeners() {
        try {

            // Back throws away this session's edits through executeBack.
            backImage.setOnClickListener(view -> {
                try {
                    executeBack();
                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "FrameNotch", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });

            // Remove sets the type to 0, notchSize to activity.defaultNotchSize, and notchOffsetX
            // and notchOffsetY to 0. It then leaves the panel without restoring the snapshot.
            removeImage.setOnClickListener(view -> {
                try {

                    // With null frameSettings the reset is skipped, but showFragmentBottom and
                    // initializeFrame(2) still run. notchChanged is not touched.
                    if (activity.frameSettings != null) {
                        activity.frameSettings.setNotchType(0);
                        activity.frameSettings.setNotchSize(activity.defaultNotchSize);
                        activity.frameSettings.setNotchOffsetX(0);
                        activity.frameSettings.setNotchOffsetY(0);
                    }

                    activity.showFragmentBottom();
                    activity.initializeFrame(2);

                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "FrameNotch", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });

            // Undo clears notchChanged and installs a clone of the snapshot, so the snapshot
            // object itself never becomes activity.frameSettings. It then refreshes every view and
            // calls initializeFrame(2). Undo and done hide again afterwards, while the panel stays
            // open.
            undoImage.setOnClickListener(view -> {
                try {

                    notchChanged = false;

                    if (originalSettings != null) {
                        activity.frameSettings = originalSettings.cloneFrame(activity);
                    }

                    updateImageLayout();
                    updateNotchTypeLayout();
                    // These setText calls run the three watchers, which find each field equal to
                    // the restored value and change nothing.
                    updateSizeEditText();
                    updateMoveXEditText();
                    updateMoveYEditText();
                    activity.initializeFrame(2);

                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "FrameNotch", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });

            // Done keeps the edits already written into activity.frameSettings. It only calls
            // showFragmentBottom: nothing is restored and initializeFrame is not called here.
            doneImage.setOnClickListener(view -> {
                try {

                    activity.showFragmentBottom();

                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "FrameNotch", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });

            // Each type button acts only when the stored type differs from its own. Example: with
            // type 1, tapping rounded does nothing and leaves notchChanged as it was. Tapping oval
            // from type 1 sets type 2, raises the flag, shows undo and done, and keeps all three
            // rows visible.
            notchRoundedButton.setOnClickListener(view -> {
                try {

                    if (activity.frameSettings != null && activity.frameSettings.getNotchType() != 1) {
                        notchChanged = true;
                        activity.frameSettings.setNotchType(1);
                        updateImageLayout();
                        // Switching type changes only notchType. The size and both offsets are
                        // kept, even when drop or square hides the Y row.
                        updateNotchTypeLayout();
                        activity.initializeFrame(2);
                    }

                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "FrameNotch", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });

            notchOvalButton.setOnClickListener(view -> {
                try {

                    if (activity.frameSettings != null && activity.frameSettings.getNotchType() != 2) {
                        notchChanged = true;
                        activity.frameSettings.setNotchType(2);
                        updateImageLayout();
                        updateNotchTypeLayout();
                        activity.initializeFrame(2);
                    }

                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "FrameNotch", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });

            notchDropButton.setOnClickListener(view -> {
                try {

                    if (activity.frameSettings != null && activity.frameSettings.getNotchType() != 3) {
                        notchChanged = true;
                        // From type 1 or 2, this hides the Y row while notchOffsetY keeps its
                        // value.
                        activity.frameSettings.setNotchType(3);
                        updateImageLayout();
                        updateNotchTypeLayout();
                        activity.initializeFrame(2);
                    }

                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "FrameNotch", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });

            notchSquareButton.setOnClickListener(view -> {
                try {

                    if (activity.frameSettings != null && activity.frameSettings.getNotchType() != 4) {
                        notchChanged = true;
                        // Same as drop: the Y row hides but the stored Y offset stays as it was.
                        activity.frameSettings.setNotchType(4);
                        updateImageLayout();
                        updateNotchTypeLayout();
                        activity.initializeFrame(2);
                    }

                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "FrameNotch", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });

            // This watcher runs on every change to the size text, both typing and the programmatic
            // setText in updateSizeEditText.
            sizeEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    try {

                        if (activity.frameSettings != null) {

                            // Both values start at the stored size, so text that fails to parse
                            // leaves them equal and the branch below is skipped. An empty field or
                            // a lone "-" changes nothing and stays on screen as typed.
                            int oldValue = activity.frameSettings.getNotchSize();
                            int newValue = activity.frameSettings.getNotchSize();

                            try {
                                newValue = Integer.parseInt(sizeEditText.getText().toString());
                            } catch (Exception e) {
                                // not a number: keep the current value
                            }

                            // Example: the stored size is 120 and the user deletes the last digit,
                            // so the text is "12". newValue is 12, setNotchSize(12) runs and the
                            // field is rewritten from the stored value. The nested watcher call
                            // then sees 12 equal to 12 and stops.
                            if (oldValue != newValue) {
                                activity.frameSettings.setNotchSize(newValue);
                                // The check compares against the value read back after the set,
                                // not against newValue. If setNotchSize keeps something equal to
                                // the old value, no change is flagged and initializeFrame is
                                // skipped, though the field is still rewritten to show the stored
                                // value.
                                notchChanged = notchChanged || oldValue != activity.frameSettings.getNotchSize();
                                updateImageLayout();
                                updateSizeEditText();

                                if (oldValue != activity.frameSettings.getNotchSize()) {
                                    activity.initializeFrame(2);
                                }
                            }

                        }
                    } catch (Exception e) {
                        new ErrorLogger().logError(activity, "FrameNotch", "onTextChanged", e.getMessage(), 0, true, activity.lifecycleState);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            sizeIncreaseButton.setOnClickListener(view -> {
                try {

                    if (activity.frameSettings != null) {
                        // The value is compared after the call, so only a step that really changes
                        // notchSize sets notchChanged, refreshes the field and calls
                        // initializeFrame(2). The x10 toggle's current view state is passed in to
                        // choose the step.
                        int oldvalue = activity.frameSettings.getNotchSize();
                        activity.frameSettings.increaseNotchSize(sizeX10Text.isSelected());
                        if (oldvalue != activity.frameSettings.getNotchSize()) {
                            notchChanged = true;
                            updateImageLayout();
                            updateSizeEditText();
                            activity.initializeFrame(2);
                        }
                    }

                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "FrameNotch", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });

            sizeDecreaseButton.setOnClickListener(view -> {
                try {

                    if (activity.frameSettings != null) {
                        int oldvalue = activity.frameSettings.getNotchSize();
                        // Same rule as increase. A step that leaves notchSize unchanged flags
                        // nothing.
                        activity.frameSettings.decreaseNotchSize(sizeX10Text.isSelected());
                        if (oldvalue != activity.frameSettings.getNotchSize()) {
                            notchChanged = true;
                            updateImageLayout();
                            updateSizeEditText();
                            activity.initializeFrame(2);
                        }
                    }

                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "FrameNotch", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });

            sizeX10Text.setOnClickListener(view -> {
                try {

                    // Flips the view state and copies it into the field so clone() keeps it. It
                    // changes no setting and never sets notchChanged.
                    sizeX10Text.setSelected(!sizeX10Text.isSelected());
                    sizeX10Selected = sizeX10Text.isSelected();

                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "FrameNotch", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });

            // Runs on every change to the X text, including the rewrite done by
            // updateMoveXEditText from inside this watcher. That nested call finds equal values
            // and stops.
            moveXEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    try {

                        if (activity.frameSettings != null) {

                            // Same parse-and-compare rule as the size field, applied to
                            // notchOffsetX. Unparsable text keeps the stored value.
                            int oldValue = activity.frameSettings.getNotchOffsetX();
                            int newValue = activity.frameSettings.getNotchOffsetX();

                            try {
                                newValue = Integer.parseInt(moveXEditText.getText().toString());
                            } catch (Exception e) {
                                // not a number: keep the current value
                            }

                            if (oldValue != newValue) {
                                activity.frameSettings.setNotchOffsetX(newValue);
                                // As with size, the flag and the redraw depend on the value read
                                // back after setNotchOffsetX, not on the parsed text.
                                notchChanged = notchChanged || oldValue != activity.frameSettings.getNotchOffsetX();
                                updateImageLayout();
                                updateMoveXEditText();

                                if (oldValue != activity.frameSettings.getNotchOffsetX()) {
                                    activity.initializeFrame(2);
                                }
                            }

                        }
                    } catch (Exception e) {
                        new ErrorLogger().logError(activity, "FrameNotch", "onTextChanged", e.getMessage(), 0, true, activity.lifecycleState);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            // Same compare-after rule as the size step buttons, using increaseNotchOffsetX and the
            // moveX10Text toggle.
            moveXNextButton.setOnClickListener(view -> {
                try {

                    if (activity.frameSettings != null) {
                        int oldvalue = activity.frameSettings.getNotchOffsetX();
                        activity.frameSettings.increaseNotchOffsetX(moveX10Text.isSelected());
                        if (oldvalue != activity.frameSettings.getNotchOffsetX()) {
                            notchChanged = true;
                            updateImageLayout();
                            updateMoveXEditText();
                            activity.initializeFrame(2);
                        }
                    }

                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "FrameNotch", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });

            // Mirrors the X next button with decreaseNotchOffsetX. A step that leaves the offset
            // as it was flags nothing.
            moveXBackButton.setOnClickListener(view -> {
                try {

                    if (activity.frameSettings != null) {
                        int oldvalue = activity.frameSettings.getNotchOffsetX();
                        activity.frameSettings.decreaseNotchOffsetX(moveX10Text.isSelected());
                        if (oldvalue != activity.frameSettings.getNotchOffsetX()) {
                            notchChanged = true;
                            updateImageLayout();
                            updateMoveXEditText();
                            activity.initializeFrame(2);
                        }
                    }

                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "FrameNotch", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });

            moveX10Text.setOnClickListener(view -> {
                try {

                    // Same toggle behaviour as the size x10 text: only the view state and
                    // moveX10Selected change.
                    moveX10Text.setSelected(!moveX10Text.isSelected());
                    moveX10Selected = moveX10Text.isSelected();

                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "FrameNotch", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });

            // Runs on every change to the Y text. The Y row is hidden for types 0, 3 and 4, so
            // user edits here only come while type 1 or 2 is shown.
            moveYEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    try {

                        if (activity.frameSettings != null) {

                            // Same parse-and-compare rule as the size field, applied to
                            // notchOffsetY.
                            // Unparsable text keeps the stored value.
                            int oldValue = activity.frameSettings.getNotchOffsetY();
                            int newValue = activity.frameSettings.getNotchOffsetY();

                            try {
                                newValue = Integer.parseInt(moveYEditText.getText().toString());
                            } catch (Exception e) {
                                // not a number: keep the current value
                            }

                            if (oldValue != newValue) {
                                activity.frameSettings.setNotchOffsetY(newValue);
                                // As with size, the flag and the redraw depend on the value read
                                // back after setNotchOffsetY.
                                notchChanged = notchChanged || oldValue != activity.frameSettings.getNotchOffsetY();
                                updateImageLayout();
                                updateMoveYEditText();

                                if (oldValue != activity.frameSettings.getNotchOffsetY()) {
                                    activity.initializeFrame(2);
                                }
                            }
                        }
                    } catch (Exception e) {
                        new ErrorLogger().logError(activity, "FrameNotch", "onTextChanged", e.getMessage(), 0, true, activity.lifecycleState);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            // Same compare-after rule as the size step buttons, using increaseNotchOffsetY and the
            // moveY10Text toggle.
            moveYNextButton.setOnClickListener(view -> {
                try {

                    if (activity.frameSettings != null) {
                        int oldvalue = activity.frameSettings.getNotchOffsetY();
                        activity.frameSettings.increaseNotchOffsetY(moveY10Text.isSelected());
                        if (oldvalue != activity.frameSettings.getNotchOffsetY()) {
                            notchChanged = true;
                            updateImageLayout();
                            updateMoveYEditText();
                            activity.initializeFrame(2);
                        }
                    }

                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "FrameNotch", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });

            // Mirrors the Y next button with decreaseNotchOffsetY. An unchanged offset flags
            // nothing and skips the redraw.
            moveYBackButton.setOnClickListener(view -> {
                try {

                    if (activity.frameSettings != null) {
                        int oldvalue = activity.frameSettings.getNotchOffsetY();
                        activity.frameSettings.decreaseNotchOffsetY(moveY10Text.isSelected());
                        if (oldvalue != activity.frameSettings.getNotchOffsetY()) {
                            notchChanged = true;
                            updateImageLayout();
                            updateMoveYEditText();
                            activity.initializeFrame(2);
                        }
                    }

                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "FrameNotch", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });

            moveY10Text.setOnClickListener(view -> {
                try {

                    // Same toggle behaviour as the size x10 text: only the view state and
                    // moveY10Selected change.
                    moveY10Text.setSelected(!moveY10Text.isSelected());
                    moveY10Selected = moveY10Text.isSelected();

                } catch (Exception e) {
                    new ErrorLogger().logError(activity, "FrameNotch", "onClick", e.getMessage(), 2, true, activity.lifecycleState);
                }
            });

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "FrameNotch", "initialize_click", e.getMessage(), 0, true, activity.lifecycleState);
        }
    }

    /**
     * Installs a clone of the snapshot, calls showFragmentBottom and then initializeFrame(2).
     * notchChanged is left as it was. With a null snapshot, the current frameSettings and its
     * edits are kept. The back image runs this method too.
     */
    public void executeBack() {
        try {

            // The snapshot is cloned rather than assigned, so the snapshot object itself never
            // becomes activity.frameSettings.
            if (originalSettings != null) {
                activity.frameSettings = originalSettings.cloneFrame(activity);
            }
            activity.showFragmentBottom();
            activity.initializeFrame(2);

        } catch (Exception e) {
            new ErrorLogger().logError(activity, "FrameNotch", "execute_back", e.getMessage(), 2, true, activity.lifecycleState);
        }
    }

}
