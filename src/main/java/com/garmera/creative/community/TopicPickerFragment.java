/*
 * A dialog that lets the user pick a community topic for CommunityAddPost. onCreateView inflates
 * the layout and then calls initViews before populateTopics; populateTopics needs the recyclerView
 * that initViews finds. initViews installs this dialog's toolbar as the host's action bar and adds
 * a menu with close and save items. The pending choice lives in the public topic field:
 * TopicAdapter writes it on tap, and it is kept across recreation through onSaveInstanceState. It
 * reaches the host only when save is pressed with a non-empty topic.
 */
package com.garmera.creative.community;

import app.core.BinaryUtility;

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
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.core.ErrorLogger;

import com.garmera.creative.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TopicPickerFragment extends DialogFragment {  //DialogFragment for choosing the topic

    /**
     * The host activity is set again in onCreate, so it is present even when the framework used
     * the no-argument constructor.
     */
    private CommunityAddPost post;
    /**
     * Public so that TopicAdapter can post its refresh onto this view.
     */
    public RecyclerView recyclerView;
    /**
     * The pending selection. TopicAdapter writes it, and save hands it to the host.
     */
    public String topic;

    /**
     * Used when the framework recreates the dialog; onCreate then takes the host activity and the
     * saved topic.
     */
    public TopicPickerFragment(){
    }

    /**
     * topic may be null or empty. In that case no row starts selected, and save refuses to set it.
     * onCreate takes the host again from the fragment's activity.
     */
    TopicPickerFragment(CommunityAddPost post, String topic){
        this.post  = post;
        this.topic = topic;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // requireActivity throws if the fragment is not attached, and the cast throws if the
            // host is not CommunityAddPost; both are caught and logged.
            post = (CommunityAddPost) requireActivity();
            // The pending choice saved before recreation replaces the constructor's default.
            if (savedInstanceState != null) {
                topic = savedInstanceState.getString("topic");
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(post, "CommunityAddPostTopic", "onCreate", e.getMessage(), 0, true, post.activityState);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under "topic", the same key that onCreate reads back. A null choice is saved and
        // restored as null.
        outState.putString("topic", topic);
    }

    private void initViews(View view){
        try {
            // The provider is bound to this fragment's lifecycle at RESUMED, so these items exist
            // only while this dialog is resumed.
            post.addMenuProvider(new MenuProvider() {  //Create the menu
                @Override
                public boolean onMenuItemSelected(@NonNull MenuItem item) {
                    try {
                        int itemId = item.getItemId();

                        // The home item is the up button, which initViews shows with the close
                        // drawable. It calls refreshBottomFragment without passing on the pending
                        // topic.
                        if (itemId == android.R.id.home) {
                            post.refreshBottomFragment();
                            return true;
                        }
                        else if (itemId == R.id.menu_save){
                            // A null or empty topic, for example when none was preselected and no
                            // row was tapped, is not sent to the host.
                            if(topic != null && !topic.isEmpty())
                                post.setTopic(topic);
                            else {
                                // The error toast appears only when BinaryUtility.isZeroOrOne
                                // accepts the host's activityState.
                                if(BinaryUtility.isZeroOrOne(post.activityState))
                                    Toast.makeText(post, getResources().getString(R.string.post_topicerror), Toast.LENGTH_SHORT).show();
                            }
                            return true;
                        }

                    } catch (Exception e) {
                        new ErrorLogger().logError(post, "CommunityAddPostTopic", "onMenuItemSelected", e.getMessage(), 2, true, post.activityState);
                    }

                    // Returned for unhandled items and after a caught exception, so other menu
                    // handlers can still act on the item.
                    return false;
                }

                @Override
                public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                    try {
                        // Clearing first removes items added earlier, so the toolbar shows only
                        // the topic menu.
                        menu.clear();
                        menuInflater.inflate(R.menu.toolbar_menu_topic, menu);
                    } catch (Exception e) {
                        new ErrorLogger().logError(post, "CommunityAddPostTopic", "onCreateMenu", e.getMessage(), 0, true, post.activityState);
                    }
                }
            }, this, Lifecycle.State.RESUMED);

            Toolbar toolbar = view.findViewById(R.id.toolbar_topic);  //Define the top toolbar for the activity
            // Makes the dialog's toolbar the host's support action bar; the menu provider's items
            // appear on it.
            post.setSupportActionBar(toolbar);
            // The title is set after setSupportActionBar, so this toolbar shows the topics title.
            toolbar.setTitle(R.string.topics);  //Set the toolbar title

            ActionBar actionBar = post.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setHomeButtonEnabled(true);
                actionBar.setHomeAsUpIndicator(R.drawable.close);
            }

            recyclerView = view.findViewById(R.id.recyclerview_topic);
            recyclerView.setHasFixedSize(true);
            // With no item animator, the full rebind after a tap moves the selection without a
            // change animation.
            recyclerView.setItemAnimator(null);
            recyclerView.setLayoutManager(new LinearLayoutManager(post));

        }
        catch(Exception e){
            new ErrorLogger().logError(post, "CommunityAddPostTopic", "initialize_var", e.getMessage(), 0, true, post.activityState);
        }
    }

    private void populateTopics(){
        try{
            // Arrays.asList gives a fixed-size list backed by the array, and Collections.sort
            // reorders it in place. Strings sort by their natural order, which is case-sensitive,
            // so uppercase initials come before lowercase ones.
            List<String> topics = Arrays.asList(post.getResources().getStringArray(R.array.communitytopics));
            Collections.sort(topics);
            TopicAdapter adapter = new TopicAdapter(topics, post, this);
            recyclerView.setAdapter(adapter);
        }
        catch (Exception e){
            new ErrorLogger().logError(post, "CommunityAddPostTopic", "initialize_layout", e.getMessage(), 0, true, post.activityState);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        try {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            // The dialog's own title bar is removed before any content is set, leaving the toolbar
            // as the only title.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            return dialog;
        } catch (Exception e) {
            new ErrorLogger().logError(post, "CommunityAddPostTopic", "onCreateDialog", e.getMessage(), 0, true, post.activityState);
            // If configuring the dialog fails, a plain dialog from the superclass is returned
            // instead.
            return super.onCreateDialog(savedInstanceState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View view = inflater.inflate(R.layout.forum_add_post_topic, container, false);
            initViews(view);
            populateTopics();
            return view;
        }
        catch(Exception e){
            new ErrorLogger().logError(post, "CommunityAddPostTopic", "onCreate", e.getMessage(), 0, true, post.activityState);
            // If inflation or setup fails, the superclass view is returned instead.
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }

}
