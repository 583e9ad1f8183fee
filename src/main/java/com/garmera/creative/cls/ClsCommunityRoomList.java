/*
 * Builds a fixed, ordered catalogue of community rooms when constructed, giving each an id, a
 * localized title, an icon and a hex color read from the app's resources. Callers read the public
 * list directly; nothing here changes it after the constructor returns. Every construction reads
 * the resources again and makes new room objects.
 */
package com.garmera.creative.cls;

import android.content.Context;

import com.garmera.creative.R;

import java.util.ArrayList;
import java.util.List;

public class ClsCommunityRoomList {

    /**
     * Holds the rooms in insertion order, so list index 0 is "android" and index 16 is "windows",
     * for 17 entries in all.
     */
    public List<ClsCommunityRoom> list_communityroom = new ArrayList<>();

    /**
     * The context is only used to reach its resources for titles and icons, so it must not be
     * null.
     */
    public ClsCommunityRoomList(Context context) {
        // One variable is reused for every entry, but each block starts by assigning a new object;
        // without that, every later assignment would overwrite the room already added to the list.
        ClsCommunityRoom clscommunityroom;

        // Each block sets the same four fields: the id is a fixed lowercase string, while the
        // title and icon come from resources and so follow the device's locale and configuration.
        clscommunityroom = new ClsCommunityRoom();
        clscommunityroom.id = "android";
        clscommunityroom.title = context.getResources().getString(R.string.room_android);
        clscommunityroom.icon = context.getResources().getDrawable(R.drawable.room_android);
        // Colors are stored as "#RRGGBB" strings, and all four Android rooms share this green.
        clscommunityroom.color = "#69F0AE";
        list_communityroom.add(clscommunityroom);

        // This room has its own title but reuses the generic Android icon, as does the Android
        // developer room below.
        clscommunityroom = new ClsCommunityRoom();
        clscommunityroom.id = "androidpersonalization";
        clscommunityroom.title = context.getResources().getString(R.string.room_android_personalization);
        clscommunityroom.icon = context.getResources().getDrawable(R.drawable.room_android);
        clscommunityroom.color = "#69F0AE";
        list_communityroom.add(clscommunityroom);

        clscommunityroom = new ClsCommunityRoom();
        clscommunityroom.id = "androidapplication";
        clscommunityroom.title = context.getResources().getString(R.string.room_android_application);
        // Only the application room in the Android group has a distinct icon.
        clscommunityroom.icon = context.getResources().getDrawable(R.drawable.room_android_application);
        clscommunityroom.color = "#69F0AE";
        list_communityroom.add(clscommunityroom);

        clscommunityroom = new ClsCommunityRoom();
        clscommunityroom.id = "androiddeveloper";
        clscommunityroom.title = context.getResources().getString(R.string.room_android_developer);
        clscommunityroom.icon = context.getResources().getDrawable(R.drawable.room_android);
        clscommunityroom.color = "#69F0AE";
        list_communityroom.add(clscommunityroom);

        // The three Apple rooms share this pink, and the Apple developer room reuses the generic
        // Apple icon.
        clscommunityroom = new ClsCommunityRoom();
        clscommunityroom.id = "apple";
        clscommunityroom.title = context.getResources().getString(R.string.room_apple);
        clscommunityroom.icon = context.getResources().getDrawable(R.drawable.room_apple);
        clscommunityroom.color = "#FF80AB";
        list_communityroom.add(clscommunityroom);

        clscommunityroom = new ClsCommunityRoom();
        clscommunityroom.id = "appleapplication";
        clscommunityroom.title = context.getResources().getString(R.string.room_apple_application);
        clscommunityroom.icon = context.getResources().getDrawable(R.drawable.room_apple_application);
        clscommunityroom.color = "#FF80AB";
        list_communityroom.add(clscommunityroom);

        clscommunityroom = new ClsCommunityRoom();
        clscommunityroom.id = "appledeveloper";
        clscommunityroom.title = context.getResources().getString(R.string.room_apple_developer);
        clscommunityroom.icon = context.getResources().getDrawable(R.drawable.room_apple);
        clscommunityroom.color = "#FF80AB";
        list_communityroom.add(clscommunityroom);

        // From here on, every general-topic room shares this dark gray color, and each has its own
        // icon.
        clscommunityroom = new ClsCommunityRoom();
        clscommunityroom.id = "developer";
        clscommunityroom.title = context.getResources().getString(R.string.room_developer);
        clscommunityroom.icon = context.getResources().getDrawable(R.drawable.room_developer);
        clscommunityroom.color = "#333333";
        list_communityroom.add(clscommunityroom);

        clscommunityroom = new ClsCommunityRoom();
        clscommunityroom.id = "design";
        clscommunityroom.title = context.getResources().getString(R.string.room_design);
        clscommunityroom.icon = context.getResources().getDrawable(R.drawable.room_design);
        clscommunityroom.color = "#333333";
        list_communityroom.add(clscommunityroom);

        clscommunityroom = new ClsCommunityRoom();
        clscommunityroom.id = "fashion";
        clscommunityroom.title = context.getResources().getString(R.string.room_fashion);
        clscommunityroom.icon = context.getResources().getDrawable(R.drawable.room_fashion);
        clscommunityroom.color = "#333333";
        list_communityroom.add(clscommunityroom);

        clscommunityroom = new ClsCommunityRoom();
        clscommunityroom.id = "news";
        clscommunityroom.title = context.getResources().getString(R.string.room_news);
        clscommunityroom.icon = context.getResources().getDrawable(R.drawable.room_news);
        clscommunityroom.color = "#333333";
        list_communityroom.add(clscommunityroom);

        clscommunityroom = new ClsCommunityRoom();
        clscommunityroom.id = "photo";
        clscommunityroom.title = context.getResources().getString(R.string.room_photo);
        clscommunityroom.icon = context.getResources().getDrawable(R.drawable.room_photo);
        clscommunityroom.color = "#333333";
        list_communityroom.add(clscommunityroom);

        clscommunityroom = new ClsCommunityRoom();
        clscommunityroom.id = "science";
        clscommunityroom.title = context.getResources().getString(R.string.room_science);
        clscommunityroom.icon = context.getResources().getDrawable(R.drawable.room_science);
        clscommunityroom.color = "#333333";
        list_communityroom.add(clscommunityroom);

        clscommunityroom = new ClsCommunityRoom();
        clscommunityroom.id = "sport";
        clscommunityroom.title = context.getResources().getString(R.string.room_sport);
        clscommunityroom.icon = context.getResources().getDrawable(R.drawable.room_sport);
        clscommunityroom.color = "#333333";
        list_communityroom.add(clscommunityroom);

        clscommunityroom = new ClsCommunityRoom();
        clscommunityroom.id = "technology";
        clscommunityroom.title = context.getResources().getString(R.string.room_technology);
        clscommunityroom.icon = context.getResources().getDrawable(R.drawable.room_technology);
        clscommunityroom.color = "#333333";
        list_communityroom.add(clscommunityroom);

        clscommunityroom = new ClsCommunityRoom();
        clscommunityroom.id = "wallpaper";
        clscommunityroom.title = context.getResources().getString(R.string.room_wallpaper);
        clscommunityroom.icon = context.getResources().getDrawable(R.drawable.room_wallpaper);
        clscommunityroom.color = "#333333";
        list_communityroom.add(clscommunityroom);

        // This is the last entry; adding a room means adding a block like this one, with a new
        // object and a unique id.
        clscommunityroom = new ClsCommunityRoom();
        clscommunityroom.id = "windows";
        clscommunityroom.title = context.getResources().getString(R.string.room_windows);
        clscommunityroom.icon = context.getResources().getDrawable(R.drawable.room_windows);
        clscommunityroom.color = "#333333";
        list_communityroom.add(clscommunityroom);

    }

}
