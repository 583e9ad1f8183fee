/*
 * Supplies pages to a ViewPager from the owning EmailSignInActivity. The page count is the length
 * of the activity's layouts array. Pages are handled as plain Views: they are matched by identity
 * and removed from the container when destroyed. Errors are reported through ClsError with the
 * activity's activitystatus.
 */
package com.garmera.creative.signin;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.garmera.creative.cls.ClsError;

public class EmailSignInPagerAdapter extends PagerAdapter {

    private EmailSignInActivity emailsigninactivity;

    EmailSignInPagerAdapter(EmailSignInActivity emailsigninactivity) {
        this.emailsigninactivity = emailsigninactivity;
    }

    @Override
    public int getCount() {
        int i = 0;
        try {
            // A null array falls through to the default count of 0, while layouts holding three
            // ids gives 3 pages.
            if (emailsigninactivity.layouts != null) {
                return emailsigninactivity.layouts.length;
            }
        } catch (Exception e) {
            new ClsError().add_error(emailsigninactivity, "EmailSignInPagerAdapter", "getCount", e.getMessage(), 0, true, emailsigninactivity.activitystatus);
        }
        return i;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // destroyItem casts the page object to a View, so a page's key is its own View and
        // identity is enough to match them.
        return  view == o;
    }

    @Override
    public void destroyItem(ViewGroup parent, int position, Object o) {
        try {
            View child = (View) o;
            parent.removeView(child);
        } catch (Exception e) {
            new ClsError().add_error(emailsigninactivity, "EmailSignInPagerAdapter", "destroyItem", e.getMessage(), 0, true, emailsigninactivity.activitystatus);
        }
    }

}
