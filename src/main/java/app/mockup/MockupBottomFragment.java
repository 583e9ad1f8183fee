/*
 * Shows the editor's bottom bar with two buttons, which hand control to the host activity's
 * background or text fragment. The background button is shown only when the activity's mockupItem
 * reports a background.
 */
package app.mockup;

import app.core.ErrorLogger;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.garmera.creative.R;
import com.garmera.creative.mockup_editor.MockupEditorActivity;

public class MockupBottomFragment extends Fragment {

    private MockupEditorActivity mockupActivity;

    @Override
    public void onAttach(Context context) {
        try {
            // The host must be a MockupEditorActivity. onCreateView reads its mockupItem, and both
            // click handlers call into it.
            this.mockupActivity = (MockupEditorActivity) context;
        } catch (Exception e) {
            new ErrorLogger().logError(this.mockupActivity, "MockupEditorBottom", "onAttach", e.getMessage(),0,true,this.mockupActivity.activityState);
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;

        try {

            v = inflater.inflate(R.layout.mockup_activity_bottom, container, false);

            Button buttonBackground = v.findViewById(R.id.buttonMockupBackground);
            Button buttonText = v.findViewById(R.id.buttonMockupTetx);

            // The background button is visible only when the item's hasBackground() is true;
            // otherwise it is gone.
            if(this.mockupActivity.mockupItem.hasBackground())
                buttonBackground.setVisibility(View.VISIBLE);
            else
                buttonBackground.setVisibility(View.GONE);

            buttonBackground.setOnClickListener((View view) -> {
                try {
                    // null is passed here, as it is for the text button below.
                    mockupActivity.showFragmentBackground(null);
                } catch (Exception e) {
                    new ErrorLogger().logError(mockupActivity, "MockupEditorBottom", "onClick", e.getMessage(),2,true, mockupActivity.activityState);
                }
            });

            buttonText.setOnClickListener((View view) -> {
                try {
                    mockupActivity.showFragmentText(null);
                } catch (Exception e) {
                    new ErrorLogger().logError(mockupActivity, "MockupEditorBottom", "onClick", e.getMessage(),2,true, mockupActivity.activityState);
                }
            });

        } catch (Exception e) {
            // If any step throws, the error is logged and null is returned as the view.
            new ErrorLogger().logError(this.mockupActivity, "MockupEditorBottom", "onCreateView", e.getMessage(),0,true, this.mockupActivity.activityState);
            v= null;
        }

        return v;
    }
}
