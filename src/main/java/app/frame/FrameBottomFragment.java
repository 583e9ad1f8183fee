/*
 * Bottom bar for the frame editor: it inflates a row of five labels and turns each tap into a call
 * on the host activity's showFragment method for that label (background, frame, shadow, notch or
 * text). The host is captured once in onAttach and read again at every tap. Every failure, whether
 * in setup or in a handler, is caught and passed to ErrorLogger instead of propagating.
 */
package app.frame;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import app.core.ErrorLogger;

import com.garmera.creative.R;
import com.garmera.creative.frame.FrameActivity;

public class FrameBottomFragment extends Fragment {

    /**
     * Set in onAttach from the context; the click handlers read it at tap time rather than
     * capturing it when they are built.
     */
    private FrameActivity frameActivity;

    @Override
    public void onAttach(@NonNull Context context) {

        try {
            // The cast runs before super.onAttach, so a host that is not a FrameActivity raises
            // ClassCastException here, where it is caught and logged instead of reaching the
            // fragment manager.
            this.frameActivity = (FrameActivity) context;
        }
        catch (Exception e) {
            new ErrorLogger().logError(this.frameActivity, "FrameBottom", "onAttach", e.getMessage(), 0, true, this.frameActivity.lifecycleState);
        }

        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            // attachToRoot is false because the fragment manager attaches the returned view to the
            // container itself.
            View view = inflater.inflate(R.layout.frame_bottom, container, false);

            TextView backgroundTextView = view.findViewById(R.id.textFrame_background);
            TextView frameTextView = view.findViewById(R.id.textFrame_frame);
            TextView shadowTextView = view.findViewById(R.id.textFrame_shadow);
            TextView notchTextView = view.findViewById(R.id.textFrame_notch);
            TextView textTextView = view.findViewById(R.id.textFrame_text);

            // All five handlers pass null to the host and differ only in which host method they
            // call.
            backgroundTextView.setOnClickListener(v -> {

                try {
                    this.frameActivity.showFragmentBackground(null);
                }
                catch (Exception e) {
                    // Handler failures are logged with 2 and lifecycle failures with 0, and the
                    // exception is swallowed so the other labels keep working.
                    new ErrorLogger().logError(this.frameActivity, "FrameBottom", "onClick", e.getMessage(), 2, true, this.frameActivity.lifecycleState);
                }

            });

            frameTextView.setOnClickListener(v -> {

                try {
                    this.frameActivity.showFragmentFrame(null);
                }
                catch (Exception e) {
                    new ErrorLogger().logError(this.frameActivity, "FrameBottom", "onClick", e.getMessage(), 2, true, this.frameActivity.lifecycleState);
                }

            });

            shadowTextView.setOnClickListener(v -> {

                try {
                    this.frameActivity.showFragmentShadow(null);
                }
                catch (Exception e) {
                    new ErrorLogger().logError(this.frameActivity, "FrameBottom", "onClick", e.getMessage(), 2, true, this.frameActivity.lifecycleState);
                }

            });

            notchTextView.setOnClickListener(v -> {

                try {
                    this.frameActivity.showFragmentNotch(null);
                }
                catch (Exception e) {
                    new ErrorLogger().logError(this.frameActivity, "FrameBottom", "onClick", e.getMessage(), 2, true, this.frameActivity.lifecycleState);
                }

            });

            textTextView.setOnClickListener(v -> {

                try {
                    this.frameActivity.showFragmentText(null);
                }
                catch (Exception e) {
                    new ErrorLogger().logError(this.frameActivity, "FrameBottom", "onClick", e.getMessage(), 2, true, this.frameActivity.lifecycleState);
                }

            });

            return view;
        }
        catch (Exception e) {
            new ErrorLogger().logError(this.frameActivity, "FrameBottom", "onCreateView", e.getMessage(), 0, true, this.frameActivity.lifecycleState);
            // A null return leaves the fragment without a view rather than letting the exception
            // reach the host.
            return null;
        }
    }
}
