/*
 * Supplies a fragment whose whole view is the template_fragment layout, inflated with the
 * container only for layout parameters and not attached, since the fragment manager adds the
 * returned view itself.
 */
package com.garmera.creative.template;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.garmera.creative.R;

public class FrameTemplateFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.template_fragment, container, false);
    }
}
