/*
 * Bottom menu of the frame editor. It inflates a row of five text entries and links each one to
 * the FrameActivity method that opens the matching editing panel: background, frame, shadow, notch
 * or text. The host activity is captured in onAttach, and every click handler and every error
 * report reads it, so onCreateView depends on onAttach having run first. Each step is wrapped so
 * that an exception is sent to ClsError, along with the class name, method name, a level value and
 * the activity's status, instead of propagating. Creation paths pass level 0 and click handlers
 * pass level 2.
 */
package com.garmera.creative.frame;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;

public class FrameBottom extends Fragment {

    /**
     * Host activity, taken from the attach context. It stays null until onAttach runs, and all
     * five click handlers call into it.
     */
    private FrameActivity frameactivity;

    /**
     * The fragment framework needs this public no-argument constructor to re-create the fragment,
     * so it is kept empty.
     */
    public FrameBottom() {

    }

    @Override
    public void onAttach(Context context) {

        try {

            // The cast throws ClassCastException if the fragment is attached to any other kind of
            // context; that case goes to the catch below.
            frameactivity = (FrameActivity)context;

        } catch (Exception e) {

            new ClsError().add_error(frameactivity,"FrameBottom", "onAttach", e.getMessage(), 0, true, frameactivity.activitystatus);

        }

        // The superclass call runs after the cast, whether or not the cast succeeded.
        super.onAttach(context);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {

            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            final View view = inflater.inflate(R.layout.frame_bottom, container, false);

            final TextView textviewbackground = (TextView)view.findViewById(R.id.textFrame_background);
            final TextView textviewframe = (TextView)view.findViewById(R.id.textFrame_frame);
            final TextView textviewshadow = (TextView)view.findViewById(R.id.textFrame_shadow);
            final TextView textviewnotch = (TextView)view.findViewById(R.id.textFrame_notch);
            final TextView textviewtext= (TextView)view.findViewById(R.id.textFrame_text);

            textviewbackground.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {

                        // Each handler passes null to its show_fragment method; the other four
                        // handlers follow the same pattern for their own panels.
                        frameactivity.show_fragmentbackground(null);

                    } catch (Exception e) {

                        new ClsError().add_error(frameactivity,"FrameBottom", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);

                    }

                }

            });

            textviewframe.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {

                        frameactivity.show_fragmentframe(null);

                    } catch (Exception e) {

                        new ClsError().add_error(frameactivity,"FrameBottom", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);

                    }

                }

            });

            textviewshadow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {

                        frameactivity.show_fragmentshadow(null);

                    } catch (Exception e) {

                        new ClsError().add_error(frameactivity,"FrameBottom", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);

                    }

                }

            });

            textviewnotch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {

                        frameactivity.show_fragmentnotch(null);

                    } catch (Exception e) {

                        new ClsError().add_error(frameactivity,"FrameBottom", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);

                    }

                }

            });

            textviewtext.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {

                        frameactivity.show_fragmenttext(null);

                    } catch (Exception e) {

                        new ClsError().add_error(frameactivity,"FrameBottom", "onClick", e.getMessage(), 2, true, frameactivity.activitystatus);

                    }

                }

            });

            return view;

        } catch (Exception e) {

            new ClsError().add_error(frameactivity,"FrameBottom", "onCreateView", e.getMessage(), 0, true, frameactivity.activitystatus);
            // On failure no view is returned, so the fragment has no content on screen.
            return null;

        }

    }

}
