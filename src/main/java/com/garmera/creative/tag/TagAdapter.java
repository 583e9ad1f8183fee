/*
 * Gives the tag screen's pager a new fragment per page: positions 0 to 3 yield TagTab1 to TagTab4,
 * and the page count is the number TagActivity passes in, four there.
 */
package com.garmera.creative.tag;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.garmera.creative.cls.ClsError;

public class TagAdapter extends FragmentStatePagerAdapter
{
    private final int tabs;
    private final TagActivity tagactivity;

    TagAdapter(FragmentManager fragmentmanager, int numbertabs, TagActivity context)
    {
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed and its
        // neighbours stay started; as a state adapter, it destroys pages far from the current one
        // and restores their saved state when getItem recreates them.
        super(fragmentmanager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        tabs = numbertabs;
        tagactivity = context;
    }

    @Override
    public Fragment getItem(int i) {
        try {
            switch (i) {
                // A new instance on each call; this is reached only when a page has no live
                // fragment.
                case 0: {
                    return new TagTab1();
                }
                case 1: {
                    return new TagTab2();
                }
                case 2: {
                    return new TagTab3();
                }
                case 3: {
                    return new TagTab4();
                }
            }
        }
        catch(Exception e)
        {
            ClsError clserror = new ClsError();
            clserror.add_error(tagactivity, "TagAdapter", "getItem", e.getMessage(), 0, true, tagactivity.activitystatus);
        }

        // Reached for any position above 3 or when construction throws.
        return null;
    }

    @Override
    public int getCount()
    {
        return tabs;
    }
}
