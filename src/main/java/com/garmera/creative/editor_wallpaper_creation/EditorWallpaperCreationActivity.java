/*
 * Shows the wallpaper-creation screen. It sets the layout, then adds an
 * EditorWallpaperCreationBottom fragment to the window's content area under the tag
 * "myFragmentTag", but only if the fragment manager holds no fragment with that tag yet.
 */
package com.garmera.creative.editor_wallpaper_creation;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.garmera.creative.R;

public class EditorWallpaperCreationActivity extends AppCompatActivity {

    Fragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wallpaper_creation_activity);

        FragmentManager fragmentmanager = getSupportFragmentManager();

        fragment = fragmentmanager.findFragmentByTag("myFragmentTag");

        // On recreation, such as a rotation, the fragment manager restores the tagged fragment
        // itself, so adding only when the lookup returns null keeps a second copy from stacking on
        // top.
        if(fragment == null)
        {
            FragmentTransaction fragmenttranaaction = fragmentmanager.beginTransaction();
            fragment = new EditorWallpaperCreationBottom();
            fragmenttranaaction.add(android.R.id.content, fragment, "myFragmentTag");
            fragmenttranaaction.commit();
        }

    }

}
