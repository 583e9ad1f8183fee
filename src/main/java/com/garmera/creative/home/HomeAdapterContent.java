/*
 * Builds the home screen's list of feature entries from list_custombutton, giving each row its
 * icon, its title, and a subtitle and ripple background chosen by matching the title against
 * string resources. A tap stores the row's title in openintentclick, then either opens the
 * destination at once or shows a rewarded or interstitial ad, depending on the home activity's
 * premium state and ad readiness. open_intent maps the stored title to a target activity, with
 * sign-in and nickname checks for the community entry. It then starts that activity, bumps the
 * open counter and clears the ad flags for non-premium users. Premium, ad, sign-in and counter
 * state all live in HomeActivity fields that this adapter reads and writes.
 */
package com.garmera.creative.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.garmera.creative.R;
import com.garmera.creative.signin.SignInActivity;
import com.garmera.creative.cls.ClsCustomButton;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.community.CommunityActivity;
import com.garmera.creative.community.CommunityIntro;
import com.garmera.creative.editor_ringtones.EditorRingtonesActivity;
import com.garmera.creative.homescreen.HomescreenActivity;
import com.garmera.creative.image_editor.ImageEditorActivity;
import com.garmera.creative.ringtones.RingtonesActivity;
import com.garmera.creative.template.TemplateActivity;
import com.garmera.creative.wallpaper.WallpaperActivity;

import java.util.List;

public class HomeAdapterContent extends RecyclerView.Adapter<HomeAdapterContent.ViewHolder> {

    private final List<ClsCustomButton> list_custombutton;
    private final HomeActivity homeactivity;
    /**
     * Title of the last tapped row. The click listener writes it and open_intent reads it, since
     * open_intent takes no argument.
     */
    private String openintentclick;

    HomeAdapterContent(List<ClsCustomButton> parlistcustombutton, HomeActivity phomeactivity){
        list_custombutton = parlistcustombutton;
        homeactivity = phomeactivity;
        try{
            openintentclick = "";
        }
        catch(Exception e){
            new ClsError().add_error(homeactivity, "HomeAdapterContent", "openintentclick", e.getMessage(), 0, true, homeactivity.activitystatus);
        }
    }

    @NonNull
    @Override
    public HomeAdapterContent.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        try{
            // The recycler_home layout must provide all five ids that ViewHolder looks up.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_home, parent, false);
            return new ViewHolder(view);
        }
        catch(Exception e){
            new ClsError().add_error(homeactivity, "HomeAdapterContent", "onCreateViewHolder", e.getMessage(), 0, true, homeactivity.activitystatus);
            return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        try{
            ClsCustomButton custombutton = list_custombutton.get(position);
            // icon is used as a drawable resource id.
            holder.imageview.setImageResource(custombutton.icon);
            holder.textviewtitle.setText(custombutton.title);

            // Matching is by displayed text, so titles in list_custombutton must come from these
            // same string resources in the current locale. Community is tested by its own if, and
            // the other titles by one else-if chain. A title that matches none leaves the holder's
            // subtitle and background as they were.
            if (custombutton.title.equals(homeactivity.getResources().getString(R.string.community))){
                holder.textviewsubtitle.setText(homeactivity.getResources().getString(R.string.community_subtitle));
                holder.selectbackground.setImageDrawable(ContextCompat.getDrawable(homeactivity, R.drawable.ripple));
            }
            if (custombutton.title.equals(homeactivity.getResources().getString(R.string.wallpapers))){
                holder.textviewsubtitle.setText(homeactivity.getResources().getString(R.string.wallpaper_subtitle));
                holder.selectbackground.setImageDrawable(ContextCompat.getDrawable(homeactivity, R.drawable.ripple));
            }
            else if (custombutton.title.equals(homeactivity.getResources().getString(R.string.ringtones))){
                holder.textviewsubtitle.setText(homeactivity.getResources().getString(R.string.ringtones_subtitle));
                holder.selectbackground.setImageDrawable(ContextCompat.getDrawable(homeactivity, R.drawable.ripple));
            }
            else if (custombutton.title.equals(homeactivity.getResources().getString(R.string.homescreen))) {
                holder.textviewsubtitle.setText(homeactivity.getResources().getString(R.string.homescreen_subtitle));
                holder.selectbackground.setImageDrawable(ContextCompat.getDrawable(homeactivity, R.drawable.ripple));
            }
            else if (custombutton.title.equals(homeactivity.getResources().getString(R.string.templates))) {
                holder.textviewsubtitle.setText(homeactivity.getResources().getString(R.string.templates_subtitle));
                holder.selectbackground.setImageDrawable(ContextCompat.getDrawable(homeactivity, R.drawable.ripple));
            }
            else if (custombutton.title.equals(homeactivity.getResources().getString(R.string.images))) {
                holder.textviewsubtitle.setText(homeactivity.getResources().getString(R.string.images_subtitle));
                holder.selectbackground.setImageDrawable(ContextCompat.getDrawable(homeactivity, R.drawable.ripple));
            }
            else if (custombutton.title.equals(homeactivity.getResources().getString(R.string.music))) {
                holder.textviewsubtitle.setText(homeactivity.getResources().getString(R.string.music_subtitle));
                holder.selectbackground.setImageDrawable(ContextCompat.getDrawable(homeactivity, R.drawable.ripple));
            }

            // The title is stored before the branch is chosen, so open_intent sees the tapped row
            // whichever path runs.
            holder.rvhome.setOnClickListener(view -> {
                try{
                    openintentclick = custombutton.title;
                    // Order of checks: a silver premium user opens directly. Otherwise a rewarded
                    // ad is shown only if the ad and its callback exist, the ad reports loaded and
                    // the activity's loaded flag is set. Failing that, an interstitial is shown
                    // under the same checks. With no ad ready, the destination opens directly.
                    if (homeactivity.premium.get_silver()) {
                        open_intent();
                    }
                    else if (homeactivity.adrewardedgoogle != null && homeactivity.adrewardedcallbackgoogle != null && homeactivity.adrewardedgoogle.isLoaded() && homeactivity.adrewardedgoogleloaded) {
                        // This branch and the interstitial branch open nothing themselves.
                        // openintentclick keeps the title for a later open_intent call.
                        homeactivity.adrewardedgoogle.show(homeactivity, homeactivity.adrewardedcallbackgoogle);
                    }
                    else if (homeactivity.adinterstitialgoogle != null && homeactivity.adinterstitialgoogle.isLoaded() && homeactivity.adinterstitialgoogleloaded) {
                        homeactivity.adinterstitialgoogle.show();
                    }
                    else {
                        open_intent();
                    }
                }
                catch(Exception e){
                    new ClsError().add_error(homeactivity, "HomeAdapterContent", "onClick", e.getMessage(), 2, true, homeactivity.activitystatus);
                }
            });
        }
        catch(Exception e){
            new ClsError().add_error(homeactivity, "HomeAdapterContent", "onBindViewHolder", e.getMessage(), 0, true, homeactivity.activitystatus);
        }
    }

    @Override
    public int getItemCount() {
       return list_custombutton.size();
    }

    /**
     * Inner class so its catch can use homeactivity for error reporting.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{

        private ImageView imageview;
        private ConstraintLayout rvhome;
        private TextView textviewtitle, textviewsubtitle;
        private ImageView selectbackground;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            try{
                imageview = itemView.findViewById(R.id.imageview_home);
                rvhome = itemView.findViewById(R.id.rv_home);
                textviewtitle = itemView.findViewById(R.id.textviewtitle_home);
                textviewsubtitle = itemView.findViewById(R.id.textviewsubtitle_home);
                selectbackground = itemView.findViewById(R.id.imageview_ripple);
            }
            catch(Exception e){
                new ClsError().add_error(homeactivity, "HomeAdapterContent", "ViewHolder", e.getMessage(), 0, true, homeactivity.activitystatus);
            }
        }
    }

    /**
     * Navigates by the title held in openintentclick rather than by a parameter, so it can run
     * after the click listener has returned. An unmatched title leaves optint null, so nothing
     * starts and the counter is not touched.
     */
    public void open_intent(){
        Intent optint = null;
        try{
            if (openintentclick.equals(homeactivity.getResources().getString(R.string.community))){
                // Community needs a signed-in user with a nonempty creative nickname. A signed-in
                // user without one goes to CommunityIntro with launchcommunity set to true, and a
                // user who is not signed in goes to SignInActivity. A null nickname is handled the
                // same as an empty one.
                if (homeactivity.signin.get_signedin()){
                    if (homeactivity.signin.get_creativenickname() != null && !homeactivity.signin.get_creativenickname().isEmpty()){
                        optint = new Intent(homeactivity, CommunityActivity.class);
                    }
                    else{
                        Bundle bl = new Bundle();
                        bl.putBoolean("launchcommunity", true);
                        optint = new Intent(homeactivity, CommunityIntro.class);
                        optint.putExtras(bl);
                    }
                }
                else{
                    optint = new Intent(homeactivity, SignInActivity.class);
                }
            }
            else if (openintentclick.equals(homeactivity.getResources().getString(R.string.wallpapers))){
                    optint = new Intent(homeactivity, WallpaperActivity.class);
            }
            else if (openintentclick.equals(homeactivity.getResources().getString(R.string.ringtones))){
                optint = new Intent(homeactivity, RingtonesActivity.class);


            }
            else if (openintentclick.equals(homeactivity.getResources().getString(R.string.homescreen))) {
                optint = new Intent(homeactivity, HomescreenActivity.class);
            }
            else if (openintentclick.equals(homeactivity.getResources().getString(R.string.templates))) {
                optint = new Intent(homeactivity, TemplateActivity.class);
            }
            else if (openintentclick.equals(homeactivity.getResources().getString(R.string.images))) {
                optint = new Intent(homeactivity, ImageEditorActivity.class);
            }
            else if (openintentclick.equals(homeactivity.getResources().getString(R.string.music))) {
                optint = new Intent(homeactivity, EditorRingtonesActivity.class);
            }

            if (optint != null){
                homeactivity.startActivity(optint);

                // Incremented only after startActivity returns without throwing.
                homeactivity.homecounter.set_opencount(homeactivity.homecounter.get_opencount() + 1);
            }

            // For non-silver users all four ad flags are cleared on every call, even when nothing
            // started. Because both show branches require their loaded flag, later taps open
            // directly until the flags are set true again.
            if(!homeactivity.premium.get_silver()){
                homeactivity.adrewardedgoogleinizialized = false;
                homeactivity.adrewardedgoogleloaded = false;
                homeactivity.adinterstitialgoogleinizialized = false;
                homeactivity.adinterstitialgoogleloaded = false;
            }

        }
        catch(Exception e){
            new ClsError().add_error(homeactivity, "HomeAdapterContent", "open_intent", e.getMessage(), 2, true, homeactivity.activitystatus);
        }
    }
}
