/*
 * Supplies the pages of a text editor pager: positions 0 to 2 each get a new tab fragment bound to
 * the text activity, and the page count is whatever number the caller passed in.
 */
package com.garmera.creative.image_editor_utility;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.garmera.creative.cls.ClsError;
import com.garmera.creative.image_editor.ImageEditorActivity;

public class ImageEditorTextTabsAdapter extends FragmentStatePagerAdapter {

    private final int tabs;
    private final ImageEditorActivity imageeditoractivity;
    private final ImageEditorTextActivity imageeditortextactivity;

    ImageEditorTextTabsAdapter(FragmentManager fragmentmanager, int tabs, ImageEditorActivity imageeditoractivity, ImageEditorTextActivity imageeditortextactivity) {
        // With this behaviour only the page on screen is moved to the resumed state, while
        // neighbouring pages stay merely started.
        super(fragmentmanager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.tabs = tabs;
        this.imageeditoractivity = imageeditoractivity;
        this.imageeditortextactivity = imageeditortextactivity;

    }

    @Override
    public Fragment getItem(int position) {
        try {
            switch (position) {

                case 0:
                    return new ImageEditorTextTab1(imageeditortextactivity);

                case 1:
                    return new ImageEditorTextTab2(imageeditortextactivity);

                case 2:
                    return new ImageEditorTextTab3(imageeditortextactivity);

                default:
                    break;
            }
        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity, "ImageEditorTextTabsAdapter", "getItem", e.getMessage(), 0, true, imageeditoractivity.activitystatus);

        }

        // Reached for any position outside 0 to 2 and after a logged failure, so a tab count above
        // three makes the pager receive null pages.
        return null;
    }

    @Override
    public int getCount() {
        return tabs;
    }

}
