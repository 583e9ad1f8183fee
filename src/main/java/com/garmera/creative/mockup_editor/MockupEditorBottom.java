/*
 * Bottom menu fragment of the mockup editor that sends the user to the background or text editing
 * fragments through the hosting MockupEditorActivity. The host is captured in onAttach and read
 * when the view is built, so attachment must come first.
 */
package com.garmera.creative.mockup_editor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;

public class MockupEditorBottom extends Fragment  {

    /**
     * Host activity, set in onAttach. It supplies the resized mockup and the navigation methods.
     */
    private MockupEditorActivity mockupeditoractivity;

    @Override
    public void onAttach(@NonNull Context context) {
        try {

            mockupeditoractivity = (MockupEditorActivity) context;

        } catch (Exception e) {
            new ClsError().add_error(mockupeditoractivity, "MockupEditorBottom", "onAttach", e.getMessage(), 0, true, mockupeditoractivity.activitystatus);
        }
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedinstancestate) {
        try {

            View view = inflater.inflate(R.layout.mockup_activity_bottom, container, false);

            TextView textviewbackground = view.findViewById(R.id.textMockup_background);
            TextView textviewtext = view.findViewById(R.id.textMockup_text);
            View dividersection = view.findViewById(R.id.divider_section);

            // The background option appears only when the resized mockup has a transparent
            // background. Otherwise the option and the section divider are both hidden, leaving
            // only the text option.
            if (mockupeditoractivity.mockupresized.get_transparentbackground()) {
                textviewbackground.setVisibility(View.VISIBLE);
            } else {
                textviewbackground.setVisibility(View.GONE);
                dividersection.setVisibility(View.GONE);
            }

            // Each option asks the host to show its editor fragment, passing null.
            textviewbackground.setOnClickListener(v -> {
                try {

                    mockupeditoractivity.show_fragmentbackground(null);

                } catch (Exception e) {
                    new ClsError().add_error(mockupeditoractivity, "MockupEditorBottom", "onClick", e.getMessage(), 2, true, mockupeditoractivity.activitystatus);
                }
            });

            textviewtext.setOnClickListener(v -> {
                try {

                    mockupeditoractivity.show_fragmenttext(null);

                } catch (Exception e) {
                    new ClsError().add_error(mockupeditoractivity, "MockupEditorBottom", "onClick", e.getMessage(), 2, true, mockupeditoractivity.activitystatus);
                }
            });

            return view;
        } catch (Exception e) {
            new ClsError().add_error(mockupeditoractivity, "MockupEditorBottom", "onCreateView", e.getMessage(), 0, true, mockupeditoractivity.activitystatus);
            // Returns no view if setup fails, after logging the error.
            return null;
        }
    }

}
