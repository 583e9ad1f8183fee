/*
 * Fragment that inflates the bottom-bar layout and installs its BottomAppBar as the host
 * activity's support action bar, with the home/up button shown. Any exception is logged through
 * ClsError, and the fragment then returns a null view.
 */
package com.garmera.creative.editor_wallpaper_creation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;

public class EditorWallpaperCreationBottom extends Fragment {

    private EditorWallpaperCreationActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            View view = inflater.inflate(R.layout.wallpaper_creation_activity_bottom, container, false);

            // This cast assumes the host is EditorWallpaperCreationActivity. Any other host throws
            // a ClassCastException, which the catch below logs.
            activity = (EditorWallpaperCreationActivity) getActivity();

            BottomAppBar bottomappbar = (BottomAppBar) view.findViewById(R.id.bottomappbar_bottom);
            activity.setSupportActionBar(bottomappbar);

            // getSupportActionBar returns the bar installed just above, so these two calls must
            // come after setSupportActionBar.
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setDisplayShowHomeEnabled(true);

            return view;

        } catch (Exception e) {
            // activity is still unassigned here if inflation threw before the cast ran.
            new ClsError().add_error(activity, "EditorWallpaperCreationBottom", "onCreateView", e.getMessage());
            return null;
        }

    }

}
