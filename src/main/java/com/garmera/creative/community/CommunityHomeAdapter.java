/*
 * Supplies the pages of a ViewPager2 from a FragmentActivity: createFragment maps positions 0 to 3
 * to the four CommunityHomeTab fragments, and getItemCount reports the tab count fixed at
 * construction. Errors while creating a page are logged through ClsError against the owning
 * activity.
 */
package com.garmera.creative.community;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.garmera.creative.cls.ClsError;

public class CommunityHomeAdapter extends FragmentStateAdapter
{
    private final CommunityHomeActivity communityhomeactivity;
    private final int tabs;

    public CommunityHomeAdapter(FragmentActivity fa, int tabs)
    {
        super(fa);

        // The activity passed in must be a CommunityHomeActivity or this cast throws
        // ClassCastException; it is kept for error reporting and its activitystatus.
        communityhomeactivity = (CommunityHomeActivity) fa;
        this.tabs = tabs;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position)
    {
        try
        {
            switch(position)
            {
                case 0: return new CommunityHomeTab1();
                case 1: return new CommunityHomeTab2();
                case 2: return new CommunityHomeTab3();
                case 3: return new CommunityHomeTab4();

                default:
                    return null;
            }
        }
        catch(Exception er)
        {
            new ClsError().add_error(communityhomeactivity,"CommunityHomeAdapter","createFragment",er.getMessage(),0,true,communityhomeactivity.activitystatus);
            return null;
        }
    }

    @Override
    public int getItemCount()
    {
        // Page count comes only from the constructor argument, independent of how many cases
        // createFragment handles.
        return tabs;
    }
}
