/*
 * Supplies the pages for the edit screen's pager. Position 0 builds ImageEditorEditTab1 and
 * position 1 builds ImageEditorEditTab2, and both receive the same ImageEditorEditActivity, so
 * their clicks change one shared state.
 */
package com.garmera.creative.image_editor_utility;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.garmera.creative.cls.ClsError;
import com.garmera.creative.image_editor.ImageEditorActivity;

public class ImageEditorEditTabsAdapter extends FragmentStatePagerAdapter {

    private final ImageEditorActivity imageeditoractivity;
    private final ImageEditorEditActivity imageeditoreditactivity;
    private final int tabs;

    ImageEditorEditTabsAdapter(FragmentManager fragmentmanager, int tabs, ImageEditorActivity imageeditoractivity, ImageEditorEditActivity imageeditoreditactivity) {
        // With this behavior, off-screen pages are held at STARTED, and only the visible tab
        // reaches onResume.
        super(fragmentmanager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.tabs = tabs;
        this.imageeditoractivity = imageeditoractivity;
        this.imageeditoreditactivity = imageeditoreditactivity;
    }

    @Override
    public Fragment getItem(int position) {

        // Any position other than 0 or 1 returns null. So does a tab constructor that throws, once
        // its error has been logged.
        switch (position) {

			case 0:
                try {
                    return new ImageEditorEditTab1(imageeditoreditactivity);
                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorEditTabsAdapter", "getItem",
                            e.getMessage(), 0, true, imageeditoractivity.activitystatus);
                }
                return null;

            case 1:
                try {
                    return new ImageEditorEditTab2(imageeditoreditactivity);
                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorEditTabsAdapter", "getItem",
                            e.getMessage(), 0, true, imageeditoractivity.activitystatus);
                }

            // Case 1 has no return after its catch, so a failure there continues into this default
            // and also yields null.
            default:
                return null;

        }

    }

    @Override
    public int getCount() {
        // The caller's count is used as given and is not checked against the two built pages.
        return tabs;
    }

}
