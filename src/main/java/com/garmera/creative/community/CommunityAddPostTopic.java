/*
 * Full-screen dialog for choosing one forum topic from the sorted R.array.communitytopics list.
 * The dialog's own toolbar becomes the host's action bar, and a menu provider tied to this dialog
 * handles two items. Close calls dismiss_fragmenttopic. Save passes a non-empty topic to
 * set_topic, or shows an error toast if the host is running. The adapter reads and writes the
 * public topic field for the current choice and refreshes through the public recyclerview. The
 * pending choice survives recreation through the saved state.
 */
package com.garmera.creative.community;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsActivityStatus;
import com.garmera.creative.cls.ClsError;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CommunityAddPostTopic extends DialogFragment {

    private CommunityAddPost communityaddpost;

    /**
     * Public because the adapter marks the row equal to it and overwrites it on a tap. Null means
     * nothing is chosen yet.
     */
    public String topic;
    /**
     * Public so the adapter can post its refresh to it.
     */
    public RecyclerView recyclerview;

    /**
     * Used when the framework recreates the dialog; onCreate then takes the host activity and the
     * saved topic.
     */
    public CommunityAddPostTopic() {
    }

    /**
     * Takes the host activity directly; onCreate takes it again from the fragment's activity. topic
     * is the current selection and may be null.
     */
    CommunityAddPostTopic(CommunityAddPost communityaddpost, String topic) {
        this.communityaddpost = communityaddpost;
        this.topic = topic;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // onCreate runs after the fragment is attached, so the activity is available here,
            // even after a recreation that used the no-argument constructor.
            communityaddpost = (CommunityAddPost) requireActivity();
            // The pending choice saved before recreation replaces the constructor's default.
            if (savedInstanceState != null) {
                topic = savedInstanceState.getString("topic");
            }
        } catch (Exception e) {
            new ClsError().add_error(communityaddpost, "CommunityAddPostTopic", "onCreate",
                    e.getMessage(), 0, true, communityaddpost.activitystatus);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // May store null. getString then returns null in onCreate and no row is marked.
        outState.putString("topic", topic);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {

            View view = inflater.inflate(R.layout.forum_add_post_topic, container, false);

            initialize_var(view);

            initialize_layout();

            return view;

        } catch (Exception e) {
            new ClsError().add_error(communityaddpost, "CommunityAddPostTopic", "onCreate",
                    e.getMessage(), 0, true, communityaddpost.activitystatus);
            // Falls back to the base class's view if building the layout fails.
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        try {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            // Removes the window title so the toolbar inside the layout is the only header. This
            // runs before any content is added to the dialog.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            return dialog;
        } catch (Exception e) {
            new ClsError().add_error(communityaddpost, "CommunityAddPostTopic", "onCreateDialog",
                    e.getMessage(), 0, true, communityaddpost.activitystatus);
            return super.onCreateDialog(savedInstanceState);
        }
    }

    private void initialize_var(View view){
        try {

            // Because the provider is tied to this fragment at RESUMED, its items exist only while
            // the dialog is resumed, and it is removed when the dialog is destroyed.
            communityaddpost.addMenuProvider(new MenuProvider() {
                @Override
                public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                    try {
                        // Clears the host's own items so only the topic menu shows while the
                        // dialog is up.
                        menu.clear();
                        menuInflater.inflate(R.menu.toolbar_menu_topic, menu);
                    } catch (Exception e) {
                        new ClsError().add_error(communityaddpost, "CommunityAddPostTopic", "onCreateMenu",
                                e.getMessage(), 0, true, communityaddpost.activitystatus);
                    }
                }

                @Override
                public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                    try {

                        int itemId = menuItem.getItemId();
                        // The home item is the toolbar's navigation button, which shows the close
                        // icon set below.
                        if (itemId == android.R.id.home) {
                            communityaddpost.dismiss_fragmenttopic();
                            return true;
                        } else if (itemId == R.id.menu_save) {
                            // Empty and null choices are refused. The toast is shown only while
                            // the host is running, and the item is consumed in either case. Items
                            // other than home and save return false so other handlers can take
                            // them.
                            if (topic != null && !topic.isEmpty()) {
                                communityaddpost.set_topic(topic);
                            } else if (ClsActivityStatus.is_running(communityaddpost.activitystatus)) {
                                Toast.makeText(communityaddpost, getResources().getString(R.string.post_topicerror), Toast.LENGTH_SHORT).show();
                            }
                            return true;
                        }

                    } catch (Exception e) {
                        new ClsError().add_error(communityaddpost, "CommunityAddPostTopic", "onMenuItemSelected",
                                e.getMessage(), 2, true, communityaddpost.activitystatus);
                    }
                    return false;
                }
            }, this, Lifecycle.State.RESUMED);

            Toolbar toolbar = view.findViewById(R.id.toolbar_topic);
            // With the dialog's toolbar as the host's action bar, its navigation and menu clicks
            // reach the provider above.
            communityaddpost.setSupportActionBar(toolbar);
            toolbar.setTitle(R.string.topics);

            ActionBar actionbar = communityaddpost.getSupportActionBar();
            if (actionbar != null) {
                actionbar.setDisplayHomeAsUpEnabled(true);
                actionbar.setHomeButtonEnabled(true);
                actionbar.setHomeAsUpIndicator(R.drawable.close);
            }

            recyclerview = view.findViewById(R.id.recyclerview_topic);
            // Without an item animator, the full refresh after each tap redraws rows without
            // change animations.
            recyclerview.setHasFixedSize(true);
            recyclerview.setItemAnimator(null);
            recyclerview.setLayoutManager(new LinearLayoutManager(communityaddpost));

        } catch (Exception e) {
            new ClsError().add_error(communityaddpost, "CommunityAddPostTopic", "initialize_var",
                    e.getMessage(), 0, true, communityaddpost.activitystatus);
        }
    }

    private void initialize_layout() {
        try {

            // Arrays.asList gives a fixed-size list that can still be sorted in place. Natural
            // String order puts uppercase before lowercase, so "Zebra" comes before "apple".
            List<String> list_topic = Arrays.asList(communityaddpost.getResources().getStringArray(R.array.communitytopics));
            Collections.sort(list_topic);

            // The adapter gets this dialog so it can read and set topic.
            CommunityAddPostTopicAdapter topicadapter = new CommunityAddPostTopicAdapter(list_topic, communityaddpost, this);
            recyclerview.setAdapter(topicadapter);

        } catch (Exception e) {
            new ClsError().add_error(communityaddpost, "CommunityAddPostTopic", "initialize_layout",
                    e.getMessage(), 0, true, communityaddpost.activitystatus);
        }
    }
}
