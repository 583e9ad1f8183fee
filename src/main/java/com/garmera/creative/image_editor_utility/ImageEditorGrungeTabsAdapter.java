/*
 * Supplies the pages of the grunge editor's pager and hands each new tab the shared
 * ImageEditorGrunge, so both tabs act on one host. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only
 * the visible page is resumed. Pages restored from saved state are rebuilt through their
 * no-argument constructors, which is why each tab can also search for the host itself.
 */
package com.garmera.creative.image_editor_utility;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.garmera.creative.cls.ClsError;
import com.garmera.creative.image_editor.ImageEditorActivity;

public class ImageEditorGrungeTabsAdapter extends FragmentStatePagerAdapter {

    ImageEditorGrungeTabsAdapter(@NonNull FragmentManager fragmentmanager, int tabs, ImageEditorActivity image_editor_activity, ImageEditorGrunge imageeditorgrunge) {
        super(fragmentmanager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        this.tabs = tabs;
        this.imageeditoractivity = image_editor_activity;
        this.imageeditorgrunge = imageeditorgrunge;
    }

    private final ImageEditorActivity imageeditoractivity;
    private final ImageEditorGrunge imageeditorgrunge;
    private final int tabs;

    @NonNull
    @Override
    public Fragment getItem(int tab) {
        try {

            // Index 0 is the overlay picker and 1 is the adjustment page. Any other index, and any
            // exception, ends in the null return below, while getCount reports whatever tabs count
            // was passed in.
            switch (tab) {
                case 0:

                    return new ImageEditorGrungeTab1(imageeditorgrunge);

                case 1:

                    return new ImageEditorGrungeTab2(imageeditorgrunge);
            }

        } catch (Exception e) {
            new ClsError().add_error(imageeditoractivity,"ImageEditorGrungeTabsAdapter", "getItem", e.getMessage(), 0, true, imageeditoractivity.activitystatus);
        }

        return null;
    }

    @Override
    public int getCount() {

        return tabs;
    }

}
