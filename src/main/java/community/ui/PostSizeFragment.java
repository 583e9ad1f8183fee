/*
 * Lets the user choose one of three text sizes for a post being composed in CommunityAddPost,
 * passing the scale to the host's executeSize. Rows at indexes 0, 1 and 2 set scales 1, 1.5 and
 * 0.75. Only the check icon matching the current scale is visible when the view is built.
 * onCreateView must call findViews before updateCheckmarks and setupClicks, because both loop over
 * the lists it fills.
 */
package community.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.garmera.creative.R;
import com.garmera.creative.community.CommunityAddPost;

import java.util.ArrayList;

import app.core.ErrorLogger;

public class PostSizeFragment extends Fragment {

    private CommunityAddPost addPost;
    /**
     * Current size; 0 from the no-arg constructor matches none of the three sizes, so no check
     * shows. Android recreates fragments through that constructor, so a restored fragment starts
     * at 0.
     */
    private float scale;
    /**
     * Raw lists kept index-aligned with checkIcons: 0 normal, 1 title, 2 subtitle; elements are
     * cast back on use.
     */
    private ArrayList sizeLayouts;
    private ArrayList checkIcons;

    public PostSizeFragment() {
        scale = 0;
    }

    public PostSizeFragment(float scale) {
        this.scale = scale;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        try {
            // The host must be a CommunityAddPost; every click and error log goes through it.
            addPost = (CommunityAddPost) context;
        } catch (Exception e) {
            new ErrorLogger().logError(addPost, "CommunityAddPostSize", "onAttach", e.getMessage(), 0, true, addPost.activityState);
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View view = inflater.inflate(R.layout.forum_add_post_size, container, false);
            findViews(view);
            updateCheckmarks();
            setupClicks();
            return view;
        } catch (Exception e) {
            new ErrorLogger().logError(addPost, "CommunityAddPostSize", "onCreateView", e.getMessage(), 0, true, addPost.activityState);
        }
        // Reached only when inflation or setup threw, leaving the fragment without a view.
        return null;
    }

    private void findViews(View view) {
        try {
            sizeLayouts = new ArrayList();
            sizeLayouts.add((RelativeLayout) view.findViewById(R.id.relativelayout_normal));
            sizeLayouts.add((RelativeLayout) view.findViewById(R.id.relativelayout_title));
            sizeLayouts.add((RelativeLayout) view.findViewById(R.id.relativelayout_subtitle));
            checkIcons = new ArrayList();
            checkIcons.add((ImageView) view.findViewById(R.id.imageview_normal));
            checkIcons.add((ImageView) view.findViewById(R.id.imageview_title));
            checkIcons.add((ImageView) view.findViewById(R.id.imageview_subtitle));
        } catch (Exception e) {
            new ErrorLogger().logError(addPost, "CommunityAddPostSize", "initialize_var", e.getMessage(), 0, true, addPost.activityState);
        }
    }

    public void setupClicks() {
        try {
            for(int index = 0; index < sizeLayouts.size(); index ++) {
                // The loop variable changes, so each listener captures its own copy of the row
                // index.
                final int finalIndex = index;
                ((RelativeLayout) sizeLayouts.get(index)).setOnClickListener(view -> {
                    try {
                        // normal, title and subtitle sizes
                        if(finalIndex == 0)
                            scale = 1;
                        else if(finalIndex == 1)
                            scale = 1.5f;
                        else if(finalIndex == 2)
                            scale = 0.75f;
                        // scale is stored before the call, so a later updateCheckmarks marks the
                        // last row chosen.
                        addPost.executeSize(scale);
                    } catch (Exception e) {
                        new ErrorLogger().logError(addPost, "CommunityAddPostColor", "onClick", e.getMessage(), 2, true, addPost.activityState);
                    }
                });
            }
        } catch (Exception e) {
            new ErrorLogger().logError(addPost, "CommunityAddPostSize", "initialize_click", e.getMessage(), 0, true, addPost.activityState);
        }
    }

    public void updateCheckmarks() {
        try {
            for(int index = 0; index < checkIcons.size(); index ++) {
                ImageView imageView = (ImageView) checkIcons.get(index);
                // Exact float comparisons work because 1, 1.5 and 0.75 are exactly representable
                // and match the values set in setupClicks; for scale 1.5f only index 1 is VISIBLE.
                // INVISIBLE keeps each icon's space in the layout.
                if((index == 0 && scale == 1) || (index == 1 && scale == 1.5f) || (index == 2 && scale == 0.75))
                    imageView.setVisibility(View.VISIBLE);
                else
                    imageView.setVisibility(View.INVISIBLE);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(addPost, "CommunityAddPostSize", "initialize_layout", e.getMessage(), 0, true, addPost.activityState);
        }
    }
}
