/*
 * Builds a palette of seventeen colour cards (nine primary, eight secondary) and, on each tap,
 * sends the tapped card's default background colour to the host CommunityAddPost through
 * executeColor. onAttach runs before onCreateView and keeps the host reference that every click
 * and every error log reads. Failures are logged through ErrorLogger, with the host's
 * activityState, instead of being thrown.
 */
package community.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.garmera.creative.community.CommunityAddPost;
import com.garmera.creative.databinding.ForumAddPostColorBinding;

import app.core.ErrorLogger;

/**
 * Picks the text colour of the selection in CommunityAddPost: each card of forum_add_post_color
 * passes its own background colour to addPost.executeColor.
 */
public class AddPostColorFragment extends Fragment {

    /**
     * Assigned in onAttach; the click listeners and the error logs below all reach the host
     * through it.
     */
    private CommunityAddPost addPost;

    @Override
    public void onAttach(@NonNull Context context) {
        try {
            // The host context must be a CommunityAddPost.
            addPost = (CommunityAddPost) context;
        } catch (Exception e) {
            new ErrorLogger().logError(addPost, "CommunityAddPostColor", "onAttach", e.getMessage(), 0, true, addPost.activityState);
        }
        // Runs after the cast whether or not it succeeded, so the fragment attaches in both cases.
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // attachToParent is false because the fragment manager adds the returned root to the
            // container itself.
            ForumAddPostColorBinding binding = ForumAddPostColorBinding.inflate(inflater, container, false);
            // The order of this array has no effect on the result, because each listener reads its
            // own card's colour; a new card in the layout only needs an entry here.
            CardView[] cards = {binding.cardviewPrimary1, binding.cardviewPrimary2, binding.cardviewPrimary3,
                    binding.cardviewPrimary4, binding.cardviewPrimary5, binding.cardviewPrimary6,
                    binding.cardviewPrimary7, binding.cardviewPrimary8, binding.cardviewPrimary9,
                    binding.cardviewSecondary1, binding.cardviewSecondary2, binding.cardviewSecondary3,
                    binding.cardviewSecondary4, binding.cardviewSecondary5, binding.cardviewSecondary6,
                    binding.cardviewSecondary7, binding.cardviewSecondary8};
            for (CardView card : cards) {
                // Each lambda captures the card of its own loop pass, so a tap on
                // cardviewSecondary3 sends that card's colour and no other.
                card.setOnClickListener(view -> {
                    try {
                        // getDefaultColor reads the default-state colour of the card's background
                        // ColorStateList, so the colour set in the layout is the one that reaches
                        // the post.
                        addPost.executeColor(card.getCardBackgroundColor().getDefaultColor());
                    } catch (Exception e) {
                        new ErrorLogger().logError(addPost, "CommunityAddPostColor", "onClick", e.getMessage(), 2, true, addPost.activityState);
                    }
                });
            }
            return binding.getRoot();
        } catch (Exception e) {
            new ErrorLogger().logError(addPost, "CommunityAddPostColor", "onCreateView", e.getMessage(), 0, true, addPost.activityState);
        }
        // Reached only when inflating or wiring the cards threw, and then the fragment has no
        // view.
        return null;
    }
}
