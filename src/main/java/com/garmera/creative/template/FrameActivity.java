/*
 * Shows a one-column list of phone frame templates and opens TemplateActivity with the geometry,
 * flags and colours of the frame the user picks. onCreate applies the theme from AppSettings
 * before super.onCreate. inizialize_var then wires up the toolbar, the RecyclerView and
 * TemplateHelper, and inizialize_frame builds the list by calling create_phoneframe for each known
 * frame name, putting the last chosen frame first. select_frame is public and FrameAdapter is
 * handed this activity; it saves the chosen title back into AppSettings, packs the item into
 * Intent extras and finishes this screen. The settings and templateHelper fields are shared by
 * these steps, and every method catches Exception and reports it through ErrorLogger.
 */
package com.garmera.creative.template;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import core.general.app.base.AppSettings;
import app.core.ErrorLogger;
import core.general.app.base.FrameItem;
import core.general.app.base.template.TemplateHelper;

import com.garmera.creative.R;
import com.garmera.creative.cls.analytics.AnalyticsLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends AppCompatActivity so the toolbar can be installed as the support action bar and its up
 * arrow delivered to onOptionsItemSelected.
 */
public class FrameActivity extends AppCompatActivity {

    /* Class */

    private AppSettings settings;
    /**
     * Created in inizialize_var and driven by onPause, onResume and onDestroy. If inizialize_var
     * fails before assigning it, those callbacks throw a NullPointerException that their own catch
     * blocks log, and the super call after each catch still runs.
     */
    private TemplateHelper templateHelper;

    /* Views */
    private RecyclerView recyclerView;

    /**
     * Maps a display name to a fully populated FrameItem by comparing it with each frame's
     * localized string resource; the matching branch fills the drawable, title, resolution text,
     * canvas size, offsets, feature flags and editor defaults. It returns null when nothing
     * matches, and also when framename is null, because the first equals call then throws and the
     * catch only logs. The title is read from the very string that matched, so a title saved by
     * select_frame matches its branch again on later calls as long as the strings stay the same.
     * In every branch saveMargin is 0 and hasBorder, hasFrame, hasReflection, hasButton and
     * hasShadow are true.
     */
    private FrameItem create_phoneframe(String framename){

        // Stays null unless a branch below matches; inizialize_frame checks for that null to skip
        // names with no branch.
        FrameItem item = null;

        // A Resources.NotFoundException from any getString and the NullPointerException for a null
        // name both end up in the catch at the bottom.
        try{

            // This test is a standalone if, not part of the else-if chain below. After it matches,
            // every comparison in that chain still runs, and item keeps this value unless a later
            // string also equals framename.
            if(framename.equals(getResources().getString(R.string.asus_zenphone_max_pro_m1))){

                // 2940 × 2940 canvas; width minus twice marginLeft is 2940 − 1860 = 1080. No
                // notch, so hasNotch and editNotch are both false.
                item = new FrameItem();
                // Drawable id that select_frame forwards under the key "resource".
                item.resource = R.drawable.frame_asus_zenphone_max_pro_m1;
                // Read from the same resource that was just compared, so item.title equals
                // framename whenever this branch runs; select_frame later saves this exact title
                // as the preferred frame.
                item.title = getResources().getString(R.string.asus_zenphone_max_pro_m1);
                // Text fetched from the matching *_resolution resource. select_frame does not copy
                // this field into the extras.
                item.resolution = getResources().getString(R.string.asus_zenphone_max_pro_m1_resolution);
                // Width and height are equal here and in every branch except the iPhone X one,
                // which is 3105 × 3110.
                item.width = 2940;
                item.height = 2940;
                // Offsets paired with the canvas size; every branch keeps marginLeft below half
                // the width, so width − 2 × marginLeft stays positive (here 1080).
                item.marginLeft = 930;
                item.marginTop = 390;
                // Forwarded by select_frame under "savemargin"; 0 in every branch of this method.
                item.saveMargin = 0;
                // The has* flags are forwarded one for one as "has_*" booleans; only the notch and
                // camera flags vary between branches.
                item.hasBorder = true;
                item.hasFrame = true;
                item.hasNotch = false;
                item.hasCamera = true;
                item.hasReflection = true;
                item.hasButton = true;
                item.hasShadow = true;
                // Color.parseColor turns "#RRGGBB" into an opaque ARGB int, so "#212121" becomes
                // 0xFF212121. editBorder, editFrame and editButton hold such ints, while the other
                // edit fields are booleans.
                item.editBorder = Color.parseColor("#212121");
                item.editFrame = Color.parseColor("#333333");
                // In this entry each edit boolean equals its matching has flag: notch off, camera,
                // reflection and shadow on.
                item.editNotch = false;
                item.editCamera = true;
                item.editReflection = true;
                item.editButton = Color.parseColor("#333333");
                item.editShadow = true;

            }

            // Start of a separate if/else-if chain: the branches are tried in this order and at
            // most one of them runs for a given name.
            if(framename.equals(getResources().getString(R.string.essential_phone))){

                // 3266 − 2 × 977 = 1312 is left between the side offsets, unlike the 1080 or 1440
                // of most entries; hasNotch and editNotch are both true.
                item = new FrameItem();
                item.resource = R.drawable.frame_essential_phone;
                item.title = getResources().getString(R.string.essential_phone);
                item.resolution = getResources().getString(R.string.essential_phone_resolution);
                item.width = 3266;
                item.height = 3266;
                item.marginLeft = 977;
                item.marginTop = 353;
                item.saveMargin = 0;
                item.hasBorder = true;
                item.hasFrame = true;
                item.hasNotch = true;
                item.hasCamera = true;
                item.hasReflection = true;
                item.hasButton = true;
                item.hasShadow = true;
                item.editBorder = Color.parseColor("#212121");
                item.editFrame = Color.parseColor("#333333");
                item.editNotch = true;
                item.editCamera = true;
                item.editReflection = true;
                item.editButton = Color.parseColor("#333333");
                item.editShadow = true;

            }else if(framename.equals(getResources().getString(R.string.galaxy_s6_flat))){

                // 3756 − 2 × 1158 = 1440, marginTop 598. The geometry, flags and colours are the
                // same as the S6 edge entry below; only the drawable, title and resolution strings
                // differ.
                item = new FrameItem();
                item.resource = R.drawable.frame_galaxy_s6_flat;
                item.title = getResources().getString(R.string.galaxy_s6_flat);
                item.resolution = getResources().getString(R.string.galaxy_s6_flat_resolution);
                item.width = 3756;
                item.height = 3756;
                item.marginLeft = 1158;
                item.marginTop = 598;
                item.saveMargin = 0;
                item.hasBorder = true;
                item.hasFrame = true;
                item.hasNotch = false;
                item.hasCamera = true;
                item.hasReflection = true;
                item.hasButton = true;
                item.hasShadow = true;
                item.editBorder = Color.parseColor("#212121");
                item.editFrame = Color.parseColor("#333333");
                item.editNotch = false;
                item.editCamera = true;
                item.editReflection = true;
                item.editButton = Color.parseColor("#333333");
                item.editShadow = true;

            }else if(framename.equals(getResources().getString(R.string.galaxy_s6_edge))){

                // Same numbers as the flat S6 variant, so changing one of them without the other
                // makes the two list entries differ.
                item = new FrameItem();
                item.resource = R.drawable.frame_galaxy_s6_edge;
                item.title = getResources().getString(R.string.galaxy_s6_edge);
                item.resolution = getResources().getString(R.string.galaxy_s6_edge_resolution);
                item.width = 3756;
                item.height = 3756;
                item.marginLeft = 1158;
                item.marginTop = 598;
                item.saveMargin = 0;
                item.hasBorder = true;
                item.hasFrame = true;
                item.hasNotch = false;
                item.hasCamera = true;
                item.hasReflection = true;
                item.hasButton = true;
                item.hasShadow = true;
                item.editBorder = Color.parseColor("#212121");
                item.editFrame = Color.parseColor("#333333");
                item.editNotch = false;
                item.editCamera = true;
                item.editReflection = true;
                item.editButton = Color.parseColor("#333333");
                item.editShadow = true;

            }else if(framename.equals(getResources().getString(R.string.galaxy_s7_flat))){

                // 3656 − 2 × 1108 = 1440 with marginTop 548; the S7 edge entry uses exactly these
                // values.
                item = new FrameItem();
                item.resource = R.drawable.frame_galaxy_s7_flat;
                item.title = getResources().getString(R.string.galaxy_s7_flat);
                item.resolution = getResources().getString(R.string.galaxy_s7_flat_resolution);
                item.width = 3656;
                item.height = 3656;
                item.marginLeft = 1108;
                item.marginTop = 548;
                item.saveMargin = 0;
                item.hasBorder = true;
                item.hasFrame = true;
                item.hasNotch = false;
                item.hasCamera = true;
                item.hasReflection = true;
                item.hasButton = true;
                item.hasShadow = true;
                item.editBorder = Color.parseColor("#212121");
                item.editFrame = Color.parseColor("#333333");
                item.editNotch = false;
                item.editCamera = true;
                item.editReflection = true;
                item.editButton = Color.parseColor("#333333");
                item.editShadow = true;

            }else if(framename.equals(getResources().getString(R.string.galaxy_s7_edge))){

                // Identical to the flat S7 entry apart from the three resources it points to.
                item = new FrameItem();
                item.resource = R.drawable.frame_galaxy_s7_edge;
                item.title = getResources().getString(R.string.galaxy_s7_edge);
                item.resolution = getResources().getString(R.string.galaxy_s7_edge_resolution);
                item.width = 3656;
                item.height = 3656;
                item.marginLeft = 1108;
                item.marginTop = 548;
                item.saveMargin = 0;
                item.hasBorder = true;
                item.hasFrame = true;
                item.hasNotch = false;
                item.hasCamera = true;
                item.hasReflection = true;
                item.hasButton = true;
                item.hasShadow = true;
                item.editBorder = Color.parseColor("#212121");
                item.editFrame = Color.parseColor("#333333");
                item.editNotch = false;
                item.editCamera = true;
                item.editReflection = true;
                item.editButton = Color.parseColor("#333333");
                item.editShadow = true;

            }else if(framename.equals(getResources().getString(R.string.galaxy_S8_S9))){

                // 3796 − 2 × 1178 = 1440. From here the Samsung entries switch to a #161616 border
                // with a #3a3a3a frame and button, apart from the variations noted on S10plus and
                // the Note10 pair.
                item = new FrameItem();
                item.resource = R.drawable.frame_galaxy_s8_s9;
                item.title = getResources().getString(R.string.galaxy_S8_S9);
                item.resolution = getResources().getString(R.string.galaxy_S8_S9_resolution);
                item.width = 3796;
                item.height = 3796;
                item.marginLeft = 1178;
                item.marginTop = 418;
                item.saveMargin = 0;
                item.hasBorder = true;
                item.hasFrame = true;
                item.hasNotch = false;
                item.hasCamera = true;
                item.hasReflection = true;
                item.hasButton = true;
                item.hasShadow = true;
                item.editBorder = Color.parseColor("#161616");
                item.editFrame = Color.parseColor("#3a3a3a");
                item.editNotch = false;
                item.editCamera = true;
                item.editReflection = true;
                item.editButton = Color.parseColor("#3a3a3a");
                item.editShadow = true;

            }else if(framename.equals(getResources().getString(R.string.galaxy_S10e))){

                // Title comes from R.string.galaxy_S10e but resolution from
                // galaxy_s10e_resolution. Resource names are case-sensitive, so both spellings
                // have to keep existing. 2956 − 2 × 938 = 1080, notch flags on.
                item = new FrameItem();
                item.resource = R.drawable.frame_galaxy_s10e;
                item.title = getResources().getString(R.string.galaxy_S10e);
                item.resolution = getResources().getString(R.string.galaxy_s10e_resolution);
                item.width = 2956;
                item.height = 2956;
                item.marginLeft = 938;
                item.marginTop = 338;
                item.saveMargin = 0;
                item.hasBorder = true;
                item.hasFrame = true;
                item.hasNotch = true;
                item.hasCamera = true;
                item.hasReflection = true;
                item.hasButton = true;
                item.hasShadow = true;
                item.editBorder = Color.parseColor("#161616");
                item.editFrame = Color.parseColor("#3a3a3a");
                item.editNotch = true;
                item.editCamera = true;
                item.editReflection = true;
                item.editButton = Color.parseColor("#3a3a3a");
                item.editShadow = true;

            }else if(framename.equals(getResources().getString(R.string.galaxy_S10))){

                // 3800 × 3800 with offsets 1180 and 380 gives 3800 − 2360 = 1440. The same four
                // numbers recur for S10plus, Note10plus and Pixel 4 XL.
                item = new FrameItem();
                item.resource = R.drawable.frame_galaxy_s10;
                item.title = getResources().getString(R.string.galaxy_S10);
                item.resolution = getResources().getString(R.string.galaxy_s10_resolution);
                item.width = 3800;
                item.height = 3800;
                item.marginLeft = 1180;
                item.marginTop = 380;
                item.saveMargin = 0;
                item.hasBorder = true;
                item.hasFrame = true;
                item.hasNotch = true;
                item.hasCamera = true;
                item.hasReflection = true;
                item.hasButton = true;
                item.hasShadow = true;
                item.editBorder = Color.parseColor("#161616");
                item.editFrame = Color.parseColor("#3a3a3a");
                item.editNotch = true;
                item.editCamera = true;
                item.editReflection = true;
                item.editButton = Color.parseColor("#3a3a3a");
                item.editShadow = true;

            }else if(framename.equals(getResources().getString(R.string.galaxy_S10plus))){

                // Same geometry as the S10. Only editFrame changes, to #000000 instead of #3a3a3a,
                // while editButton stays #3a3a3a.
                item = new FrameItem();
                item.resource = R.drawable.frame_galaxy_s10plus;
                item.title = getResources().getString(R.string.galaxy_S10plus);
                item.resolution = getResources().getString(R.string.galaxy_s10plus_resolution);
                item.width = 3800;
                item.height = 3800;
                item.marginLeft = 1180;
                item.marginTop = 380;
                item.saveMargin = 0;
                item.hasBorder = true;
                item.hasFrame = true;
                item.hasNotch = true;
                item.hasCamera = true;
                item.hasReflection = true;
                item.hasButton = true;
                item.hasShadow = true;
                item.editBorder = Color.parseColor("#161616");
                item.editFrame = Color.parseColor("#000000");
                item.editNotch = true;
                item.editCamera = true;
                item.editReflection = true;
                item.editButton = Color.parseColor("#3a3a3a");
                item.editShadow = true;

            }else if(framename.equals(getResources().getString(R.string.galaxy_note8))){

                // 3916 − 2 × 1238 = 1440. 3916 is the largest width set in this method; no notch.
                item = new FrameItem();
                item.resource = R.drawable.frame_galaxy_note8;
                item.title = getResources().getString(R.string.galaxy_note8);
                item.resolution = getResources().getString(R.string.galaxy_note8_resolution);
                item.width = 3916;
                item.height = 3916;
                item.marginLeft = 1238;
                item.marginTop = 478;
                item.saveMargin = 0;
                item.hasBorder = true;
                item.hasFrame = true;
                item.hasNotch = false;
                item.hasCamera = true;
                item.hasReflection = true;
                item.hasButton = true;
                item.hasShadow = true;
                item.editBorder = Color.parseColor("#161616");
                item.editFrame = Color.parseColor("#3a3a3a");
                item.editNotch = false;
                item.editCamera = true;
                item.editReflection = true;
                item.editButton = Color.parseColor("#3a3a3a");
                item.editShadow = true;

            }else if(framename.equals(getResources().getString(R.string.galaxy_note10))){

                // 3000 − 2 × 960 = 1080. Note10 and Note10plus use #3a3a3a for the border and
                // #000000 for both frame and button.
                item = new FrameItem();
                item.resource = R.drawable.frame_galaxy_note10;
                item.title = getResources().getString(R.string.galaxy_note10);
                item.resolution = getResources().getString(R.string.galaxy_note10_resolution);
                item.width = 3000;
                item.height = 3000;
                item.marginLeft = 960;
                item.marginTop = 360;
                item.saveMargin = 0;
                item.hasBorder = true;
                item.hasFrame = true;
                item.hasNotch = true;
                item.hasCamera = true;
                item.hasReflection = true;
                item.hasButton = true;
                item.hasShadow = true;
                item.editBorder = Color.parseColor("#3a3a3a");
                item.editFrame = Color.parseColor("#000000");
                item.editNotch = true;
                item.editCamera = true;
                item.editReflection = true;
                item.editButton = Color.parseColor("#000000");
                item.editShadow = true;

            }else if(framename.equals(getResources().getString(R.string.galaxy_note10plus))){

                // Canvas and offsets equal the S10's (1440 between offsets); the colours match the
                // Note10 entry.
                item = new FrameItem();
                item.resource = R.drawable.frame_galaxy_note10plus;
                item.title = getResources().getString(R.string.galaxy_note10plus);
                item.resolution = getResources().getString(R.string.galaxy_note10plus_resolution);
                item.width = 3800;
                item.height = 3800;
                item.marginLeft = 1180;
                item.marginTop = 380;
                item.saveMargin = 0;
                item.hasBorder = true;
                item.hasFrame = true;
                item.hasNotch = true;
                item.hasCamera = true;
                item.hasReflection = true;
                item.hasButton = true;
                item.hasShadow = true;
                item.editBorder = Color.parseColor("#3a3a3a");
                item.editFrame = Color.parseColor("#000000");
                item.editNotch = true;
                item.editCamera = true;
                item.editReflection = true;
                item.editButton = Color.parseColor("#000000");
                item.editShadow = true;

            }else if(framename.equals(getResources().getString(R.string.google_pixel_2))){

                // 2956 − 2 × 938 = 1080 with marginTop 518. The OnePlus 5 entry uses the same
                // three numbers and the same #212121 / #333333 colours.
                item = new FrameItem();
                item.resource = R.drawable.frame_google_pixel_2;
                item.title = getResources().getString(R.string.google_pixel_2);
                item.resolution = getResources().getString(R.string.google_pixel_2_resolution);
                item.width = 2956;
                item.height = 2956;
                item.marginLeft = 938;
                item.marginTop = 518;
                item.saveMargin = 0;
                item.hasBorder = true;
                item.hasFrame = true;
                item.hasNotch = false;
                item.hasCamera = true;
                item.hasReflection = true;
                item.hasButton = true;
                item.hasShadow = true;
                item.editBorder = Color.parseColor("#212121");
                item.editFrame = Color.parseColor("#333333");
                item.editNotch = false;
                item.editCamera = true;
                item.editReflection = true;
                item.editButton = Color.parseColor("#333333");
                item.editShadow = true;

            }else if(framename.equals(getResources().getString(R.string.google_pixel_2_xl))){

                // 3896 − 2 × 1228 = 1440. The border is #ffffff, shared only with the Pixel 3, and
                // the button colour #ff931e appears in no other branch.
                item = new FrameItem();
                item.resource = R.drawable.frame_google_pixel_2_xl;
                item.title = getResources().getString(R.string.google_pixel_2_xl);
                item.resolution = getResources().getString(R.string.google_pixel_2_xl_resolution);
                item.width = 3896;
                item.height = 3896;
                item.marginLeft = 1228;
                item.marginTop = 508;
                item.saveMargin = 0;
                item.hasBorder = true;
                item.hasFrame = true;
                item.hasNotch = false;
                item.hasCamera = true;
                item.hasReflection = true;
                item.hasButton = true;
                item.hasShadow = true;
                item.editBorder = Color.parseColor("#ffffff");
                item.editFrame = Color.parseColor("#212121");
                item.editNotch = false;
                item.editCamera = true;
                item.editReflection = true;
                item.editButton = Color.parseColor("#ff931e");
                item.editShadow = true;

            }else if(framename.equals(getResources().getString(R.string.google_pixel_3))){

                // 3300 − 2 × 1110 = 1080 with marginTop 570; #ffffff border like the Pixel 2 XL,
                // with frame and button #333333.
                item = new FrameItem();
                item.resource = R.drawable.frame_google_pixel_3;
                item.title = getResources().getString(R.string.google_pixel_3);
                item.resolution = getResources().getString(R.string.google_pixel_3_resolution);
                item.width = 3300;
                item.height = 3300;
                item.marginLeft = 1110;
                item.marginTop = 570;
                item.saveMargin = 0;
                item.hasBorder = true;
                item.hasFrame = true;
                item.hasNotch = false;
                item.hasCamera = true;
                item.hasReflection = true;
                item.hasButton = true;
                item.hasShadow = true;
                item.editBorder = Color.parseColor("#ffffff");
                item.editFrame = Color.parseColor("#333333");
                item.editNotch = false;
                item.editCamera = true;
                item.editReflection = true;
                item.editButton = Color.parseColor("#333333");
                item.editShadow = true;

            }else if(framename.equals(getResources().getString(R.string.google_pixel_3_xl))){

                // Same width and marginLeft as the Pixel 2 XL (1440 between offsets), but
                // marginTop 468 instead of 508, and the notch flags are on.
                item = new FrameItem();
                item.resource = R.drawable.frame_google_pixel_3_xl;
                item.title = getResources().getString(R.string.google_pixel_3_xl);
                item.resolution = getResources().getString(R.string.google_pixel_3_xl_resolution);
                item.width = 3896;
                item.height = 3896;
                item.marginLeft = 1228;
                item.marginTop = 468;
                item.saveMargin = 0;
                item.hasBorder = true;
                item.hasFrame = true;
                item.hasNotch = true;
                item.hasCamera = true;
                item.hasReflection = true;
                item.hasButton = true;
                item.hasShadow = true;
                item.editBorder = Color.parseColor("#212121");
                item.editFrame = Color.parseColor("#333333");
                item.editNotch = true;
                item.editCamera = true;
                item.editReflection = true;
                item.editButton = Color.parseColor("#333333");
                item.editShadow = true;

            }else if(framename.equals(getResources().getString(R.string.google_pixel_4))){

                // 3200 − 2 × 1060 = 1080 with marginTop 500 and no notch; the Huawei P30 uses the
                // same width and marginLeft but marginTop 430.
                item = new FrameItem();
                item.resource = R.drawable.frame_google_pixel_4;
                item.title = getResources().getString(R.string.google_pixel_4);
                item.resolution = getResources().getString(R.string.google_pixel_4_resolution);
                item.width = 3200;
                item.height = 3200;
                item.marginLeft = 1060;
                item.marginTop = 500;
                item.saveMargin = 0;
                item.hasBorder = true;
                item.hasFrame = true;
                item.hasNotch = false;
                item.hasCamera = true;
                item.hasReflection = true;
                item.hasButton = true;
                item.hasShadow = true;
                item.editBorder = Color.parseColor("#212121");
                item.editFrame = Color.parseColor("#333333");
                item.editNotch = false;
                item.editCamera = true;
                item.editReflection = true;
                item.editButton = Color.parseColor("#333333");
                item.editShadow = true;

            }else if(framename.equals(getResources().getString(R.string.google_pixel_4_xl))){

                // Uses the S10 geometry (3800, 1180, 380) with no notch and the #212121 / #333333
                // colours.
                item = new FrameItem();
                item.resource = R.drawable.frame_google_pixel_4_xl;
                item.title = getResources().getString(R.string.google_pixel_4_xl);
                item.resolution = getResources().getString(R.string.google_pixel_4_xl_resolution);
                item.width = 3800;
                item.height = 3800;
                item.marginLeft = 1180;
                item.marginTop = 380;
                item.saveMargin = 0;
                item.hasBorder = true;
                item.hasFrame = true;
                item.hasNotch = false;
                item.hasCamera = true;
                item.hasReflection = true;
                item.hasButton = true;
                item.hasShadow = true;
                item.editBorder = Color.parseColor("#212121");
                item.editFrame = Color.parseColor("#333333");
                item.editNotch = false;
                item.editCamera = true;
                item.editReflection = true;
                item.editButton = Color.parseColor("#333333");
                item.editShadow = true;

            }else if(framename.equals(getResources().getString(R.string.hybrid_1080_1920))){

                // 3080 − 2 × 1000 = 1080, the first number in this entry's resource name. The
                // other three hybrid entries show the same relation (1080, 1440, 1440).
                item = new FrameItem();
                item.resource = R.drawable.frame_hybrid_1080_1920;
                item.title = getResources().getString(R.string.hybrid_1080_1920);
                item.resolution = getResources().getString(R.string.hybrid_1080_1920_resolution);
                item.width = 3080;
                item.height = 3080;
                item.marginLeft = 1000;
                item.marginTop = 580;
                item.saveMargin = 0;
                item.hasBorder = true;
                item.hasFrame = true;
                item.hasNotch = false;
                item.hasCamera = true;
                item.hasReflection = true;
                item.hasButton = true;
                item.hasShadow = true;
                item.editBorder = Color.parseColor("#161616");
                item.editFrame = Color.parseColor("#3a3a3a");
                item.editNotch = false;
                item.editCamera = true;
                item.editReflection = true;
                item.editButton = Color.parseColor("#3a3a3a");
                item.editShadow = true;

            }else if(framename.equals(getResources().getString(R.string.hybrid_1080_2280))){

                // 3100 − 2 × 1010 = 1080 with notch flags on. The Pocophone entry shares width and
                // marginLeft but uses marginTop 427 instead of 410.
                item = new FrameItem();
                item.resource = R.drawable.frame_hybrid_1080_2280;
                item.title = getResources().getString(R.string.hybrid_1080_2280);
                item.resolution = getResources().getString(R.string.hybrid_1080_2280_resolution);
                item.width = 3100;
                item.height = 3100;
                item.marginLeft = 1010;
                item.marginTop = 410;
                item.saveMargin = 0;
                item.hasBorder = true;
                item.hasFrame = true;
                item.hasNotch = true;
                item.hasCamera = true;
                item.hasReflection = true;
                item.hasButton = true;
                item.hasShadow = true;
                item.editBorder = Color.parseColor("#161616");
                item.editFrame = Color.parseColor("#3a3a3a");
                item.editNotch = true;
                item.editCamera = true;
                item.editReflection = true;
                item.editButton = Color.parseColor("#3a3a3a");
                item.editShadow = true;

            }else if(framename.equals(getResources().getString(R.string.hybrid_1440_2560))){

                // 3760 − 2 × 1160 = 1440. Its marginTop of 600 is the largest top offset set in
                // this method.
                item = new FrameItem();
                item.resource = R.drawable.frame_hybrid_1440_2560;
                item.title = getResources().getString(R.string.hybrid_1440_2560);
                item.resolution = getResources().getString(R.string.hybrid_1440_2560_resolution);
                item.width = 3760;
                item.height = 3760;
                item.marginLeft = 1160;
                item.marginTop = 600;
                item.saveMargin = 0;
                item.hasBorder = true;
                item.hasFrame = true;
                item.hasNotch = false;
                item.hasCamera = true;
                item.hasReflection = true;
                item.hasButton = true;
                item.hasShadow = true;
                item.editBorder = Color.parseColor("#161616");
                item.editFrame = Color.parseColor("#3a3a3a");
                item.editNotch = false;
                item.editCamera = true;
                item.editReflection = true;
                item.editButton = Color.parseColor("#3a3a3a");
                item.editShadow = true;

            }else if(framename.equals(getResources().getString(R.string.hybrid_1440_2960))){

                // 3800 − 2 × 1180 = 1440 like the S10 geometry, but marginTop 420 instead of 380,
                // with notch flags on.
                item = new FrameItem();
                item.resource = R.drawable.frame_hybrid_1440_2960;
                item.title = getResources().getString(R.string.hybrid_1440_2960);
                item.resolution = getResources().getString(R.string.hybrid_1440_2960_resolution);
                item.width = 3800;
                item.height = 3800;
                item.marginLeft = 1180;
                item.marginTop = 420;
                item.saveMargin = 0;
                item.hasBorder = true;
                item.hasFrame = true;
                item.hasNotch = true;
                item.hasCamera = true;
                item.hasReflection = true;
                item.hasButton = true;
                item.hasShadow = true;
                item.editBorder = Color.parseColor("#161616");
                item.editFrame = Color.parseColor("#3a3a3a");
                item.editNotch = true;
                item.editCamera = true;
                item.editReflection = true;
                item.editButton = Color.parseColor("#3a3a3a");
                item.editShadow = true;

            }else if(framename.equals(getResources().getString(R.string.huawei_mate_9))){

                // 2796 − 2 × 858 = 1080. 2796 is the smallest width set in this method.
                item = new FrameItem();
                item.resource = R.drawable.frame_huawei_mate_9;
                item.title = getResources().getString(R.string.huawei_mate_9);
                item.resolution = getResources().getString(R.string.huawei_mate_9_resolution);
                item.width = 2796;
                item.height = 2796;
                item.marginLeft = 858;
                item.marginTop = 438;
                item.saveMargin = 0;
                item.hasBorder = true;
                item.hasFrame = true;
                item.hasNotch = false;
                item.hasCamera = true;
                item.hasReflection = true;
                item.hasButton = true;
                item.hasShadow = true;
                item.editBorder = Color.parseColor("#212121");
                item.editFrame = Color.parseColor("#333333");
                item.editNotch = false;
                item.editCamera = true;
                item.editReflection = true;
                item.editButton = Color.parseColor("#333333");
                item.editShadow = true;

            }else if(framename.equals(getResources().getString(R.string.huawei_mate_10))){

                // 2896 − 2 × 908 = 1080 with marginTop 368. Lenovo P2 has the same width and
                // marginLeft but marginTop 488.
                item = new FrameItem();
                item.resource = R.drawable.frame_huawei_mate_10;
                item.title = getResources().getString(R.string.huawei_mate_10);
                item.resolution = getResources().getString(R.string.huawei_mate_10_resolution);
                item.width = 2896;
                item.height = 2896;
                item.marginLeft = 908;
                item.marginTop = 368;
                item.saveMargin = 0;
                item.hasBorder = true;
                item.hasFrame = true;
                item.hasNotch = false;
                item.hasCamera = true;
                item.hasReflection = true;
                item.hasButton = true;
                item.hasShadow = true;
                item.editBorder = Color.parseColor("#212121");
                item.editFrame = Color.parseColor("#333333");
                item.editNotch = false;
                item.editCamera = true;
                item.editReflection = true;
                item.editButton = Color.parseColor("#333333");
                item.editShadow = true;

            }else if(framename.equals(getResources().getString(R.string.huawei_mate_20))){

                // 3856 − 2 × 1208 = 1440 with marginTop 368 and notch flags on; the LG G7 entry
                // repeats these values and colours.
                item = new FrameItem();
                item.resource = R.drawable.frame_huawei_mate_20;
                item.title = getResources().getString(R.string.huawei_mate_20);
                item.resolution = getResources().getString(R.string.huawei_mate_20_resolution);
                item.width = 3856;
                item.height = 3856;
                item.marginLeft = 1208;
                item.marginTop = 368;
                item.saveMargin = 0;
                item.hasBorder = true;
                item.hasFrame = true;
                item.hasNotch = true;
                item.hasCamera = true;
                item.hasReflection = true;
                item.hasButton = true;
                item.hasShadow = true;
                item.editBorder = Color.parseColor("#212121");
                item.editFrame = Color.parseColor("#333333");
                item.editNotch = true;
                item.editCamera = true;
                item.editReflection = true;
                item.editButton = Color.parseColor("#333333");
                item.editShadow = true;

            }else if(framename.equals(getResources().getString(R.string.huawei_p20_p20pro))){

                // 2968 − 2 × 944 = 1080 with marginTop 364 and notch flags on.
                item = new FrameItem();
                item.resource = R.drawable.frame_huawei_p20_p20pro;
                item.title = getResources().getString(R.string.huawei_p20_p20pro);
                item.resolution = getResources().getString(R.string.huawei_p20_p20pro_resolution);
                item.width = 2968;
                item.height = 2968;
                item.marginLeft = 944;
                item.marginTop = 364;
                item.saveMargin = 0;
                item.hasBorder = true;
                item.hasFrame = true;
                item.hasNotch = true;
                item.hasCamera = true;
                item.hasReflection = true;
                item.hasButton = true;
                item.hasShadow = true;
                item.editBorder = Color.parseColor("#212121");
                item.editFrame = Color.parseColor("#333333");
                item.editNotch = true;
                item.editCamera = true;
                item.editReflection = true;
                item.editButton = Color.parseColor("#333333");
                item.editShadow = true;

            }else if(framename.equals(getResources().getString(R.string.huawei_p30_p30pro))){

                // 3200 − 2 × 1060 = 1080 with marginTop 430 and notch flags on; the Redmi Note 7
                // entry uses the same numbers and flags.
                item = new FrameItem();
                item.resource = R.drawable.frame_huawei_p30_p30pro;
                item.title = getResources().getString(R.string.huawei_p30_p30pro);
                item.resolution = getResources().getString(R.string.huawei_p30_p30pro_resolution);
                item.width = 3200;
                item.height = 3200;
                item.marginLeft = 1060;
                item.marginTop = 430;
                item.saveMargin = 0;
                item.hasBorder = true;
                item.hasFrame = true;
                item.hasNotch = true;
                item.hasCamera = true;
                item.hasReflection = true;
                item.hasButton = true;
                item.hasShadow = true;
                item.editBorder = Color.parseColor("#212121");
                item.editFrame = Color.parseColor("#333333");
                item.editNotch = true;
                item.editCamera = true;
                item.editReflection = true;
                item.editButton = Color.parseColor("#333333");
                item.editShadow = true;

            }else if(framename.equals(getResources().getString(R.string.iphone7_plus))){

                // 3336 − 2 × 1047 = 1242 is left between the offsets rather than 1080 or 1440;
                // marginTop 564, no notch.
                item = new FrameItem();
                item.resource = R.drawable.frame_iphone7_plus;
                item.title = getResources().getString(R.string.iphone7_plus);
                item.resolution = getResources().getString(R.string.iphone7_plus_resolution);
                item.width = 3336;
                item.height = 3336;
                item.marginLeft = 1047;
                item.marginTop = 564;
                item.saveMargin = 0;
                item.hasBorder = true;
                item.hasFrame = true;
                item.hasNotch = false;
                item.hasCamera = true;
                item.hasReflection = true;
                item.hasButton = true;
                item.hasShadow = true;
                item.editBorder = Color.parseColor("#212121");
                item.editFrame = Color.parseColor("#333333");
                item.editNotch = false;
                item.editCamera = true;
                item.editReflection = true;
                item.editButton = Color.parseColor("#333333");
                item.editShadow = true;

            }else if(framename.equals(getResources().getString(R.string.iphone_x))){

                // The only branch whose height (3110) differs from its width (3105), so code
                // reading these extras cannot treat width as the height. 3105 − 2 × 990 = 1125,
                // notch flags on.
                item = new FrameItem();
                item.resource = R.drawable.frame_iphone_x;
                item.title = getResources().getString(R.string.iphone_x);
                item.resolution = getResources().getString(R.string.iphone_x_resolution);
                item.width = 3105;
                item.height = 3110;
                item.marginLeft = 990;
                item.marginTop = 337;
                item.saveMargin = 0;
                item.hasBorder = true;
                item.hasFrame = true;
                item.hasNotch = true;
                item.hasCamera = true;
                item.hasReflection = true;
                item.hasButton = true;
                item.hasShadow = true;
                item.editBorder = Color.parseColor("#212121");
                item.editFrame = Color.parseColor("#333333");
                item.editNotch = true;
                item.editCamera = true;
                item.editReflection = true;
                item.editButton = Color.parseColor("#333333");
                item.editShadow = true;

            }else if(framename.equals(getResources().getString(R.string.lenovo_p2))){

                // 2896 − 2 × 908 = 1080 with marginTop 488 and no notch.
                item = new FrameItem();
                item.resource = R.drawable.frame_lenovo_p2;
                item.title = getResources().getString(R.string.lenovo_p2);
                item.resolution = getResources().getString(R.string.lenovo_p2_resolution);
                item.width = 2896;
                item.height = 2896;
                item.marginLeft = 908;
                item.marginTop = 488;
                item.saveMargin = 0;
                item.hasBorder = true;
                item.hasFrame = true;
                item.hasNotch = false;
                item.hasCamera = true;
                item.hasReflection = true;
                item.hasButton = true;
                item.hasShadow = true;
                item.editBorder = Color.parseColor("#212121");
                item.editFrame = Color.parseColor("#333333");
                item.editNotch = false;
                item.editCamera = true;
                item.editReflection = true;
                item.editButton = Color.parseColor("#333333");
                item.editShadow = true;

            }else if(framename.equals(getResources().getString(R.string.lg_g6))){

                // The drawable is frame_lgg6 while the string key is lg_g6, so renaming this frame
                // means touching both spellings. 3736 − 2 × 1148 = 1440, marginTop 428.
                item = new FrameItem();
                item.resource = R.drawable.frame_lgg6;
                item.title = getResources().getString(R.string.lg_g6);
                item.resolution = getResources().getString(R.string.lg_g6_resolution);
                item.width = 3736;
                item.height = 3736;
                item.marginLeft = 1148;
                item.marginTop = 428;
                item.saveMargin = 0;
                item.hasBorder = true;
                item.hasFrame = true;
                item.hasNotch = false;
                item.hasCamera = true;
                item.hasReflection = true;
                item.hasButton = true;
                item.hasShadow = true;
                item.editBorder = Color.parseColor("#212121");
                item.editFrame = Color.parseColor("#333333");
                item.editNotch = false;
                item.editCamera = true;
                item.editReflection = true;
                item.editButton = Color.parseColor("#333333");
                item.editShadow = true;

            }else if(framename.equals(getResources().getString(R.string.lg_g7))){

                // Same numbers as the Mate 20 entry: 3856 − 2 × 1208 = 1440, marginTop 368, notch
                // flags on. The drawable is again spelled frame_lgg7.
                item = new FrameItem();
                item.resource = R.drawable.frame_lgg7;
                item.title = getResources().getString(R.string.lg_g7);
                item.resolution = getResources().getString(R.string.lg_g7_resolution);
                item.width = 3856;
                item.height = 3856;
                item.marginLeft = 1208;
                item.marginTop = 368;
                item.saveMargin = 0;
                item.hasBorder = true;
                item.hasFrame = true;
                item.hasNotch = true;
                item.hasCamera = true;
                item.hasReflection = true;
                item.hasButton = true;
                item.hasShadow = true;
                item.editBorder = Color.parseColor("#212121");
                item.editFrame = Color.parseColor("#333333");
                item.editNotch = true;
                item.editCamera = true;
                item.editReflection = true;
                item.editButton = Color.parseColor("#333333");
                item.editShadow = true;

            }else if(framename.equals(getResources().getString(R.string.nokia_8))){

                // 3696 − 2 × 1128 = 1440 with marginTop 568 and no notch.
                item = new FrameItem();
                item.resource = R.drawable.frame_nokia_8;
                item.title =getResources().getString(R.string.nokia_8);
                item.resolution = getResources().getString(R.string.nokia_8_resolution);
                item.width = 3696;
                item.height = 3696;
                item.marginLeft = 1128;
                item.marginTop = 568;
                item.saveMargin = 0;
                item.hasBorder = true;
                item.hasFrame = true;
                item.hasNotch = false;
                item.hasCamera = true;
                item.hasReflection = true;
                item.hasButton = true;
                item.hasShadow = true;
                item.editBorder = Color.parseColor("#212121");
                item.editFrame = Color.parseColor("#333333");
                item.editNotch = false;
                item.editCamera = true;
                item.editReflection = true;
                item.editButton = Color.parseColor("#333333");
                item.editShadow = true;

            }else if(framename.equals(getResources().getString(R.string.nokia_8_sirocco))){

                // 3556 − 2 × 1058 = 1440 with marginTop 498 and no notch.
                item = new FrameItem();
                item.resource = R.drawable.frame_nokia_8_sirocco;
                item.title = getResources().getString(R.string.nokia_8_sirocco);
                item.resolution = getResources().getString(R.string.nokia_8_sirocco_resolution);
                item.width = 3556;
                item.height = 3556;
                item.marginLeft = 1058;
                item.marginTop = 498;
                item.saveMargin = 0;
                item.hasBorder = true;
                item.hasFrame = true;
                item.hasNotch = false;
                item.hasCamera = true;
                item.hasReflection = true;
                item.hasButton = true;
                item.hasShadow = true;
                item.editBorder = Color.parseColor("#212121");
                item.editFrame = Color.parseColor("#333333");
                item.editNotch = false;
                item.editCamera = true;
                item.editReflection = true;
                item.editButton = Color.parseColor("#333333");
                item.editShadow = true;

            }else if(framename.equals(getResources().getString(R.string.oneplus_1))){

                // 2938 − 2 × 929 = 1080. The colours differ from the common pair: border #e8e8e8,
                // frame and button #262626.
                item = new FrameItem();
                item.resource = R.drawable.frame_oneplus_1;
                item.title = getResources().getString(R.string.oneplus_1);
                item.resolution = getResources().getString(R.string.oneplus_1_resolution);
                item.width = 2938;
                item.height = 2938;
                item.marginLeft = 929;
                item.marginTop = 509;
                item.saveMargin = 0;
                item.hasBorder = true;
                item.hasFrame = true;
                item.hasNotch = false;
                item.hasCamera = true;
                item.hasReflection = true;
                item.hasButton = true;
                item.hasShadow = true;
                item.editBorder = Color.parseColor("#e8e8e8");
                item.editFrame = Color.parseColor("#262626");
                item.editNotch = false;
                item.editCamera = true;
                item.editReflection = true;
                item.editButton = Color.parseColor("#262626");
                item.editShadow = true;

            }else if(framename.equals(getResources().getString(R.string.oneplus_2))){

                // 2898 − 2 × 909 = 1080 with marginTop 489.
                item = new FrameItem();
                item.resource = R.drawable.frame_oneplus_2;
                item.title = getResources().getString(R.string.oneplus_2);
                item.resolution = getResources().getString(R.string.oneplus_2_resolution);
                item.width = 2898;
                item.height = 2898;
                item.marginLeft = 909;
                item.marginTop = 489;
                item.saveMargin = 0;
                item.hasBorder = true;
                item.hasFrame = true;
                item.hasNotch = false;
                item.hasCamera = true;
                item.hasReflection = true;
                item.hasButton = true;
                item.hasShadow = true;
                item.editBorder = Color.parseColor("#212121");
                item.editFrame = Color.parseColor("#333333");
                item.editNotch = false;
                item.editCamera = true;
                item.editReflection = true;
                item.editButton = Color.parseColor("#333333");
                item.editShadow = true;

            }else if(framename.equals(getResources().getString(R.string.oneplus_3))){

                // 2916 − 2 × 918 = 1080 with marginTop 498; the Xiaomi Mi A1 and Redmi Note 3/4
                // entries carry the same geometry.
                item = new FrameItem();
                item.resource = R.drawable.frame_oneplus_3;
                item.title = getResources().getString(R.string.oneplus_3);
                item.resolution = getResources().getString(R.string.oneplus_3_resolution);
                item.width = 2916;
                item.height = 2916;
                item.marginLeft = 918;
                item.marginTop = 498;
                item.saveMargin = 0;
                item.hasBorder = true;
                item.hasFrame = true;
                item.hasNotch = false;
                item.hasCamera = true;
                item.hasReflection = true;
                item.hasButton = true;
                item.hasShadow = true;
                item.editBorder = Color.parseColor("#212121");
                item.editFrame = Color.parseColor("#333333");
                item.editNotch = false;
                item.editCamera = true;
                item.editReflection = true;
                item.editButton = Color.parseColor("#333333");
                item.editShadow = true;

            }else if(framename.equals(getResources().getString(R.string.oneplus_5))){

                // Same geometry and colours as the Pixel 2 entry: 2956, 938 and 518.
                item = new FrameItem();
                item.resource = R.drawable.frame_oneplus_5;
                item.title = getResources().getString(R.string.oneplus_5);
                item.resolution = getResources().getString(R.string.oneplus_5_resolution);
                item.width = 2956;
                item.height = 2956;
                item.marginLeft = 938;
                item.marginTop = 518;
                item.saveMargin = 0;
                item.hasBorder = true;
                item.hasFrame = true;
                item.hasNotch = false;
                item.hasCamera = true;
                item.hasReflection = true;
                item.hasButton = true;
                item.hasShadow = true;
                item.editBorder = Color.parseColor("#212121");
                item.editFrame = Color.parseColor("#333333");
                item.editNotch = false;
                item.editCamera = true;
                item.editReflection = true;
                item.editButton = Color.parseColor("#333333");
                item.editShadow = true;

            }else if(framename.equals(getResources().getString(R.string.oneplus_5t))){

                // Same width and marginLeft as the OnePlus 5 but marginTop 398 instead of 518. The
                // colours are a #353535 border with a #404040 frame and button.
                item = new FrameItem();
                item.resource = R.drawable.frame_oneplus_5t;
                item.title = getResources().getString(R.string.oneplus_5t);
                item.resolution = getResources().getString(R.string.oneplus_5t_resolution);
                item.width = 2956;
                item.height = 2956;
                item.marginLeft = 938;
                item.marginTop = 398;
                item.saveMargin = 0;
                item.hasBorder = true;
                item.hasFrame = true;
                item.hasNotch = false;
                item.hasCamera = true;
                item.hasReflection = true;
                item.hasButton = true;
                item.hasShadow = true;
                item.editBorder = Color.parseColor("#353535");
                item.editFrame = Color.parseColor("#404040");
                item.editNotch = false;
                item.editCamera = true;
                item.editReflection = true;
                item.editButton = Color.parseColor("#404040");
                item.editShadow = true;

            }else if(framename.equals(getResources().getString(R.string.oneplus_6))){

                // 3020 − 2 × 970 = 1080 with marginTop 370 and notch flags on.
                item = new FrameItem();
                item.resource = R.drawable.frame_oneplus_6;
                item.title = getResources().getString(R.string.oneplus_6);
                item.resolution = getResources().getString(R.string.oneplus_6_resolution);
                item.width = 3020;
                item.height = 3020;
                item.marginLeft = 970;
                item.marginTop = 370;
                item.saveMargin = 0;
                item.hasBorder = true;
                item.hasFrame = true;
                item.hasNotch = true;
                item.hasCamera = true;
                item.hasReflection = true;
                item.hasButton = true;
                item.hasShadow = true;
                item.editBorder = Color.parseColor("#212121");
                item.editFrame = Color.parseColor("#333333");
                item.editNotch = true;
                item.editCamera = true;
                item.editReflection = true;
                item.editButton = Color.parseColor("#333333");
                item.editShadow = true;

            }else if(framename.equals(getResources().getString(R.string.oneplus_6t))){

                // Like the OnePlus 6 but with marginTop 340; the OPPO RX17 entry shares all of
                // these values.
                item = new FrameItem();
                item.resource = R.drawable.frame_oneplus_6t;
                item.title = getResources().getString(R.string.oneplus_6t);
                item.resolution = getResources().getString(R.string.oneplus_6t_resolution);
                item.width = 3020;
                item.height = 3020;
                item.marginLeft = 970;
                item.marginTop = 340;
                item.saveMargin = 0;
                item.hasBorder = true;
                item.hasFrame = true;
                item.hasNotch = true;
                item.hasCamera = true;
                item.hasReflection = true;
                item.hasButton = true;
                item.hasShadow = true;
                item.editBorder = Color.parseColor("#212121");
                item.editFrame = Color.parseColor("#333333");
                item.editNotch = true;
                item.editCamera = true;
                item.editReflection = true;
                item.editButton = Color.parseColor("#333333");
                item.editShadow = true;

            }else if(framename.equals(getResources().getString(R.string.oneplus_7pro))){

                // The only branch with hasCamera and editCamera set to false. The geometry is 3800
                // − 2 × 1180 = 1440 with marginTop 340.
                item = new FrameItem();
                item.resource = R.drawable.frame_oneplus_7pro;
                item.title = getResources().getString(R.string.oneplus_7pro);
                item.resolution = getResources().getString(R.string.oneplus_7pro_resolution);
                item.width = 3800;
                item.height = 3800;
                item.marginLeft = 1180;
                item.marginTop = 340;
                item.saveMargin = 0;
                item.hasBorder = true;
                item.hasFrame = true;
                item.hasNotch = false;
                item.hasCamera = false;
                item.hasReflection = true;
                item.hasButton = true;
                item.hasShadow = true;
                item.editBorder = Color.parseColor("#212121");
                item.editFrame = Color.parseColor("#333333");
                item.editNotch = false;
                item.editCamera = false;
                item.editReflection = true;
                item.editButton = Color.parseColor("#333333");
                item.editShadow = true;

            }else if(framename.equals(getResources().getString(R.string.oppo_rx17))){

                // Numbers, flags and colours identical to the OnePlus 6T entry; only the resources
                // differ.
                item = new FrameItem();
                item.resource = R.drawable.frame_oppo_rx17;
                item.title = getResources().getString(R.string.oppo_rx17);
                item.resolution = getResources().getString(R.string.oppo_rx17_resolution);
                item.width = 3020;
                item.height = 3020;
                item.marginLeft = 970;
                item.marginTop = 340;
                item.saveMargin = 0;
                item.hasBorder = true;
                item.hasFrame = true;
                item.hasNotch = true;
                item.hasCamera = true;
                item.hasReflection = true;
                item.hasButton = true;
                item.hasShadow = true;
                item.editBorder = Color.parseColor("#212121");
                item.editFrame = Color.parseColor("#333333");
                item.editNotch = true;
                item.editCamera = true;
                item.editReflection = true;
                item.editButton = Color.parseColor("#333333");
                item.editShadow = true;

            }else if(framename.equals(getResources().getString(R.string.realme_x2_pro))){

                // 3200 − 2 × 1060 = 1080 with marginTop 400 and notch flags on.
                item = new FrameItem();
                item.resource = R.drawable.frame_realme_x2_pro;
                item.title = getResources().getString(R.string.realme_x2_pro);
                item.resolution = getResources().getString(R.string.realme_x2_pro_resolution);
                item.width = 3200;
                item.height = 3200;
                item.marginLeft = 1060;
                item.marginTop = 400;
                item.saveMargin = 0;
                item.hasBorder = true;
                item.hasFrame = true;
                item.hasNotch = true;
                item.hasCamera = true;
                item.hasReflection = true;
                item.hasButton = true;
                item.hasShadow = true;
                item.editBorder = Color.parseColor("#212121");
                item.editFrame = Color.parseColor("#333333");
                item.editNotch = true;
                item.editCamera = true;
                item.editReflection = true;
                item.editButton = Color.parseColor("#333333");
                item.editShadow = true;

            }else if(framename.equals(getResources().getString(R.string.xiaomi_mi_a1))){

                // Same 2916 / 918 / 498 geometry as the OnePlus 3, with no notch.
                item = new FrameItem();
                item.resource = R.drawable.frame_xiaomi_mi_a1;
                item.title = getResources().getString(R.string.xiaomi_mi_a1);
                item.resolution = getResources().getString(R.string.xiaomi_mi_a1_resolution);
                item.width = 2916;
                item.height = 2916;
                item.marginLeft = 918;
                item.marginTop = 498;
                item.saveMargin = 0;
                item.hasBorder = true;
                item.hasFrame = true;
                item.hasNotch = false;
                item.hasCamera = true;
                item.hasReflection = true;
                item.hasButton = true;
                item.hasShadow = true;
                item.editBorder = Color.parseColor("#212121");
                item.editFrame = Color.parseColor("#333333");
                item.editNotch = false;
                item.editCamera = true;
                item.editReflection = true;
                item.editButton = Color.parseColor("#333333");
                item.editShadow = true;

            }else if(framename.equals(getResources().getString(R.string.xiaomi_pocophone))){

                // 3100 − 2 × 1010 = 1080 with marginTop 427 and notch flags on.
                item = new FrameItem();
                item.resource = R.drawable.frame_xiaomi_pocophone;
                item.title = getResources().getString(R.string.xiaomi_pocophone);
                item.resolution = getResources().getString(R.string.xiaomi_pocophone_resolution);
                item.width = 3100;
                item.height = 3100;
                item.marginLeft = 1010;
                item.marginTop = 427;
                item.saveMargin = 0;
                item.hasBorder = true;
                item.hasFrame = true;
                item.hasNotch = true;
                item.hasCamera = true;
                item.hasReflection = true;
                item.hasButton = true;
                item.hasShadow = true;
                item.editBorder = Color.parseColor("#212121");
                item.editFrame = Color.parseColor("#333333");
                item.editNotch = true;
                item.editCamera = true;
                item.editReflection = true;
                item.editButton = Color.parseColor("#333333");
                item.editShadow = true;

            }else if(framename.equals(getResources().getString(R.string.xiaomi_redmi_note_3_4))){

                // Geometry is again 2916 / 918 / 498, and the flags and colours match the Mi A1
                // entry.
                item = new FrameItem();
                item.resource = R.drawable.frame_xiaomi_redmi_note_3_4;
                item.title = getResources().getString(R.string.xiaomi_redmi_note_3_4);
                item.resolution = getResources().getString(R.string.xiaomi_redmi_note_3_4_resolution);
                item.width = 2916;
                item.height = 2916;
                item.marginLeft = 918;
                item.marginTop = 498;
                item.saveMargin = 0;
                item.hasBorder = true;
                item.hasFrame = true;
                item.hasNotch = false;
                item.hasCamera = true;
                item.hasReflection = true;
                item.hasButton = true;
                item.hasShadow = true;
                item.editBorder = Color.parseColor("#212121");
                item.editFrame = Color.parseColor("#333333");
                item.editNotch = false;
                item.editCamera = true;
                item.editReflection = true;
                item.editButton = Color.parseColor("#333333");
                item.editShadow = true;

            }else if(framename.equals(getResources().getString(R.string.xiaomi_redmi_note_5))){

                // 2952 − 2 × 936 = 1080 with marginTop 396 and no notch.
                item = new FrameItem();
                item.resource = R.drawable.frame_xiaomi_redmi_note_5;
                item.title = getResources().getString(R.string.xiaomi_redmi_note_5);
                item.resolution = getResources().getString(R.string.xiaomi_redmi_note_5_resolution);
                item.width = 2952;
                item.height = 2952;
                item.marginLeft = 936;
                item.marginTop = 396;
                item.saveMargin = 0;
                item.hasBorder = true;
                item.hasFrame = true;
                item.hasNotch = false;
                item.hasCamera = true;
                item.hasReflection = true;
                item.hasButton = true;
                item.hasShadow = true;
                item.editBorder = Color.parseColor("#212121");
                item.editFrame = Color.parseColor("#333333");
                item.editNotch = false;
                item.editCamera = true;
                item.editReflection = true;
                item.editButton = Color.parseColor("#333333");
                item.editShadow = true;

            }else if(framename.equals(getResources().getString(R.string.xiaomi_redmi_note_7))){

                // The same numbers and flags as the Huawei P30 entry: 3200, 1060 and 430 with the
                // notch on.
                item = new FrameItem();
                item.resource = R.drawable.frame_xiaomi_redmi_note_7;
                item.title = getResources().getString(R.string.xiaomi_redmi_note_7);
                item.resolution = getResources().getString(R.string.xiaomi_redmi_note_7_resolution);
                item.width = 3200;
                item.height = 3200;
                item.marginLeft = 1060;
                item.marginTop = 430;
                item.saveMargin = 0;
                item.hasBorder = true;
                item.hasFrame = true;
                item.hasNotch = true;
                item.hasCamera = true;
                item.hasReflection = true;
                item.hasButton = true;
                item.hasShadow = true;
                item.editBorder = Color.parseColor("#212121");
                item.editFrame = Color.parseColor("#333333");
                item.editNotch = true;
                item.editCamera = true;
                item.editReflection = true;
                item.editButton = Color.parseColor("#333333");
                item.editShadow = true;

            }else if(framename.equals(getResources().getString(R.string.xiaomi_redmi_k20_pro))){

                // The drawable frame_xiaomi_redmi_20k_pro orders its digits differently from the
                // string key xiaomi_redmi_k20_pro, so search for both when renaming. The geometry
                // matches the Redmi Note 7, but the notch flags are off.
                item = new FrameItem();
                item.resource = R.drawable.frame_xiaomi_redmi_20k_pro;
                item.title = getResources().getString(R.string.xiaomi_redmi_k20_pro);
                item.resolution = getResources().getString(R.string.xiaomi_redmi_k20_pro_resolution);
                item.width = 3200;
                item.height = 3200;
                item.marginLeft = 1060;
                item.marginTop = 430;
                item.saveMargin = 0;
                item.hasBorder = true;
                item.hasFrame = true;
                item.hasNotch = false;
                item.hasCamera = true;
                item.hasReflection = true;
                item.hasButton = true;
                item.hasShadow = true;
                item.editBorder = Color.parseColor("#212121");
                item.editFrame = Color.parseColor("#333333");
                item.editNotch = false;
                item.editCamera = true;
                item.editReflection = true;
                item.editButton = Color.parseColor("#333333");
                item.editShadow = true;

            }

        }catch (Exception e){
            // Any exception, including the NullPointerException for a null framename, is logged
            // under the tag "get_frame" rather than this method's name, and control then falls
            // through to the return.
            new ErrorLogger().logError(this,"FrameActivity","get_frame", e.getMessage());
        }

        // Null when no branch matched or when a lookup failed before a branch ran; callers check
        // for null before adding to the list.
        return item;

    }

    /**
     * Builds the adapter list from the saved frame name. The saved frame goes at index 0, followed
     * by every other frame in the fixed order of the checks below; each check skips its frame when
     * it equals the saved name, so no frame is listed twice. For example, if the saved name equals
     * R.string.google_pixel_3, that frame is built first and its own check further down is false.
     * If settings is null because set_theme failed, or getFrame returns null, the first use
     * throws, the catch logs it and no adapter is set, so the list stays empty.
     */
    private void inizialize_frame() {

        try {

            // Filled in display order; RecyclerView shows items in exactly the order they are
            // added here.
            List<FrameItem> framelist = new ArrayList<>();
            FrameItem item;
            // Read once and compared by every check below. It is the title select_frame stored the
            // last time a frame was chosen.
            String framename = settings.getFrame();

            // The last selected frame is listed first, then all the others
            if((!framename.isEmpty() || !framename.equals(""))){

                // The saved frame is built first. If the stored name matches no branch in
                // create_phoneframe, it returns null and the list simply starts with the first
                // frame below.
                item = create_phoneframe(framename);
                // Guards against unknown names, since a null entry in the list would reach the
                // adapter.
                if(item != null){

                    framelist.add(item);

                }

            }

            // Every block from here down follows the same rule: skip the frame when it is the
            // saved one (already at index 0), otherwise build it and append it only when
            // create_phoneframe returns an item. A new frame needs both a branch in
            // create_phoneframe and a block here; a block without a branch adds nothing.
            if(!framename.equals(getResources().getString(R.string.asus_zenphone_max_pro_m1))){

                item = create_phoneframe(getResources().getString(R.string.asus_zenphone_max_pro_m1));
                if(item != null){

                    framelist.add(item);

                }

            }

            // The Asus check above and this one resolve independently, because create_phoneframe
            // tests Asus in its own if before starting the else-if chain that begins with this
            // name.
            if(!framename.equals(getResources().getString(R.string.essential_phone))){

                item = create_phoneframe(getResources().getString(R.string.essential_phone));
                if(item != null){

                    framelist.add(item);

                }

            }

            // Comparisons use String.equals. A saved name that differs only in case or spacing
            // matches nothing, so nothing is pinned at index 0 and this frame stays in its usual
            // place.
            if(!framename.equals(getResources().getString(R.string.galaxy_s6_flat))){

                item = create_phoneframe(getResources().getString(R.string.galaxy_s6_flat));
                if(item != null){

                    framelist.add(item);

                }

            }

            if(!framename.equals(getResources().getString(R.string.galaxy_s6_edge))){

                item = create_phoneframe(getResources().getString(R.string.galaxy_s6_edge));
                if(item != null){

                    framelist.add(item);

                }

            }

            if(!framename.equals(getResources().getString(R.string.galaxy_s7_flat))){

                item = create_phoneframe(getResources().getString(R.string.galaxy_s7_flat));
                if(item != null){

                    framelist.add(item);

                }

            }

            if(!framename.equals(getResources().getString(R.string.galaxy_s7_edge))){

                item = create_phoneframe(getResources().getString(R.string.galaxy_s7_edge));
                if(item != null){

                    framelist.add(item);

                }

            }

            if(!framename.equals(getResources().getString(R.string.galaxy_S8_S9))){

                item = create_phoneframe(getResources().getString(R.string.galaxy_S8_S9));
                if(item != null){

                    framelist.add(item);

                }

            }

            if(!framename.equals(getResources().getString(R.string.galaxy_S10e))){

                item = create_phoneframe(getResources().getString(R.string.galaxy_S10e));
                if(item != null){

                    framelist.add(item);

                }

            }

            if(!framename.equals(getResources().getString(R.string.galaxy_S10))){

                item = create_phoneframe(getResources().getString(R.string.galaxy_S10));
                if(item != null){

                    framelist.add(item);

                }

            }

            if(!framename.equals(getResources().getString(R.string.galaxy_S10plus))){

                item = create_phoneframe(getResources().getString(R.string.galaxy_S10plus));
                if(item != null){

                    framelist.add(item);

                }

            }

            if(!framename.equals(getResources().getString(R.string.galaxy_note8))){

                item = create_phoneframe(getResources().getString(R.string.galaxy_note8));
                if(item != null){

                    framelist.add(item);

                }

            }

            // Note10plus is appended before Note10, the reverse of their order in
            // create_phoneframe; list order follows these blocks, not the branch order of that
            // method.
            if(!framename.equals(getResources().getString(R.string.galaxy_note10plus))){

                item = create_phoneframe(getResources().getString(R.string.galaxy_note10plus));
                if(item != null){

                    framelist.add(item);

                }

            }

            if(!framename.equals(getResources().getString(R.string.galaxy_note10))){

                item = create_phoneframe(getResources().getString(R.string.galaxy_note10));
                if(item != null){

                    framelist.add(item);

                }

            }

            // The four Pixel frames are appended as a group here, ahead of the hybrid entries.
            if(!framename.equals(getResources().getString(R.string.google_pixel_2))){

                item = create_phoneframe(getResources().getString(R.string.google_pixel_2));
                if(item != null){

                    framelist.add(item);

                }

            }

            if(!framename.equals(getResources().getString(R.string.google_pixel_2_xl))){

                item = create_phoneframe(getResources().getString(R.string.google_pixel_2_xl));
                if(item != null){

                    framelist.add(item);

                }

            }

            if(!framename.equals(getResources().getString(R.string.google_pixel_3))){

                item = create_phoneframe(getResources().getString(R.string.google_pixel_3));
                if(item != null){

                    framelist.add(item);

                }

            }

            if(!framename.equals(getResources().getString(R.string.google_pixel_3_xl))){

                item = create_phoneframe(getResources().getString(R.string.google_pixel_3_xl));
                if(item != null){

                    framelist.add(item);

                }

            }

            if(!framename.equals(getResources().getString(R.string.google_pixel_4))){

                item = create_phoneframe(getResources().getString(R.string.google_pixel_4));
                if(item != null){

                    framelist.add(item);

                }

            }

            if(!framename.equals(getResources().getString(R.string.google_pixel_4_xl))){

                item = create_phoneframe(getResources().getString(R.string.google_pixel_4_xl));
                if(item != null){

                    framelist.add(item);

                }

            }

            // The four hybrid frames come as a group between the Pixel and Huawei frames.
            if(!framename.equals(getResources().getString(R.string.hybrid_1080_1920))){

                item = create_phoneframe(getResources().getString(R.string.hybrid_1080_1920));
                if(item != null){

                    framelist.add(item);

                }

            }

            if(!framename.equals(getResources().getString(R.string.hybrid_1080_2280))){

                item = create_phoneframe(getResources().getString(R.string.hybrid_1080_2280));
                if(item != null){

                    framelist.add(item);

                }

            }

            if(!framename.equals(getResources().getString(R.string.hybrid_1440_2560))){

                item = create_phoneframe(getResources().getString(R.string.hybrid_1440_2560));
                if(item != null){

                    framelist.add(item);

                }

            }

            if(!framename.equals(getResources().getString(R.string.hybrid_1440_2960))){

                item = create_phoneframe(getResources().getString(R.string.hybrid_1440_2960));
                if(item != null){

                    framelist.add(item);

                }

            }

            if(!framename.equals(getResources().getString(R.string.huawei_mate_9))){

                item = create_phoneframe(getResources().getString(R.string.huawei_mate_9));
                if(item != null){

                    framelist.add(item);

                }

            }

            if(!framename.equals(getResources().getString(R.string.huawei_mate_10))){

                item = create_phoneframe(getResources().getString(R.string.huawei_mate_10));
                if(item != null){

                    framelist.add(item);

                }

            }

            if(!framename.equals(getResources().getString(R.string.huawei_mate_20))){

                item = create_phoneframe(getResources().getString(R.string.huawei_mate_20));
                if(item != null){

                    framelist.add(item);

                }

            }

            if(!framename.equals(getResources().getString(R.string.huawei_p20_p20pro))){

                item = create_phoneframe(getResources().getString(R.string.huawei_p20_p20pro));
                if(item != null){

                    framelist.add(item);

                }

            }

            if(!framename.equals(getResources().getString(R.string.huawei_p30_p30pro))){

                item = create_phoneframe(getResources().getString(R.string.huawei_p30_p30pro));
                if(item != null){

                    framelist.add(item);

                }

            }

            if(!framename.equals(getResources().getString(R.string.iphone7_plus))){

                item = create_phoneframe(getResources().getString(R.string.iphone7_plus));
                if(item != null){

                    framelist.add(item);

                }

            }

            // Because the iPhone X entry is not square, this item can lay out at a different
            // aspect from its neighbours in the staggered layout.
            if(!framename.equals(getResources().getString(R.string.iphone_x))){

                item = create_phoneframe(getResources().getString(R.string.iphone_x));
                if(item != null){

                    framelist.add(item);

                }

            }

            if(!framename.equals(getResources().getString(R.string.lenovo_p2))){

                item = create_phoneframe(getResources().getString(R.string.lenovo_p2));
                if(item != null){

                    framelist.add(item);

                }

            }

            if(!framename.equals(getResources().getString(R.string.lg_g6))){

                item = create_phoneframe(getResources().getString(R.string.lg_g6));
                if(item != null){

                    framelist.add(item);

                }

            }

            if(!framename.equals(getResources().getString(R.string.lg_g7))){

                item = create_phoneframe(getResources().getString(R.string.lg_g7));
                if(item != null){

                    framelist.add(item);

                }

            }

            if(!framename.equals(getResources().getString(R.string.nokia_8))){

                item = create_phoneframe(getResources().getString(R.string.nokia_8));
                if(item != null){

                    framelist.add(item);

                }

            }

            if(!framename.equals(getResources().getString(R.string.nokia_8_sirocco))){

                item = create_phoneframe(getResources().getString(R.string.nokia_8_sirocco));
                if(item != null){

                    framelist.add(item);

                }

            }

            if(!framename.equals(getResources().getString(R.string.oneplus_1))){

                item = create_phoneframe(getResources().getString(R.string.oneplus_1));
                if(item != null){

                    framelist.add(item);

                }

            }

            if(!framename.equals(getResources().getString(R.string.oneplus_2))){

                item = create_phoneframe(getResources().getString(R.string.oneplus_2));
                if(item != null){

                    framelist.add(item);

                }

            }

            if(!framename.equals(getResources().getString(R.string.oneplus_3))){

                item = create_phoneframe(getResources().getString(R.string.oneplus_3));
                if(item != null){

                    framelist.add(item);

                }

            }

            if(!framename.equals(getResources().getString(R.string.oneplus_5))){

                item = create_phoneframe(getResources().getString(R.string.oneplus_5));
                if(item != null){

                    framelist.add(item);

                }

            }

            if(!framename.equals(getResources().getString(R.string.oneplus_5t))){

                item = create_phoneframe(getResources().getString(R.string.oneplus_5t));
                if(item != null){

                    framelist.add(item);

                }

            }

            if(!framename.equals(getResources().getString(R.string.oneplus_6))){

                item = create_phoneframe(getResources().getString(R.string.oneplus_6));
                if(item != null){

                    framelist.add(item);

                }

            }

            if(!framename.equals(getResources().getString(R.string.oneplus_6t))){

                item = create_phoneframe(getResources().getString(R.string.oneplus_6t));
                if(item != null){

                    framelist.add(item);

                }

            }

            // OnePlus 7 Pro is appended like the others even though its camera flags are off;
            // those flags travel with the item to select_frame.
            if(!framename.equals(getResources().getString(R.string.oneplus_7pro))){

                item = create_phoneframe(getResources().getString(R.string.oneplus_7pro));
                if(item != null){

                    framelist.add(item);

                }

            }

            if(!framename.equals(getResources().getString(R.string.oppo_rx17))){

                item = create_phoneframe(getResources().getString(R.string.oppo_rx17));
                if(item != null){

                    framelist.add(item);

                }

            }

            if(!framename.equals(getResources().getString(R.string.realme_x2_pro))){

                item = create_phoneframe(getResources().getString(R.string.realme_x2_pro));
                if(item != null){

                    framelist.add(item);

                }

            }

            if(!framename.equals(getResources().getString(R.string.xiaomi_mi_a1))){

                item = create_phoneframe(getResources().getString(R.string.xiaomi_mi_a1));
                if(item != null){

                    framelist.add(item);

                }

            }

            if(!framename.equals(getResources().getString(R.string.xiaomi_pocophone))){

                item = create_phoneframe(getResources().getString(R.string.xiaomi_pocophone));
                if(item != null){

                    framelist.add(item);

                }

            }

            if(!framename.equals(getResources().getString(R.string.xiaomi_redmi_note_3_4))){

                item = create_phoneframe(getResources().getString(R.string.xiaomi_redmi_note_3_4));
                if(item != null){

                    framelist.add(item);

                }

            }

            if(!framename.equals(getResources().getString(R.string.xiaomi_redmi_note_5))){

                item = create_phoneframe(getResources().getString(R.string.xiaomi_redmi_note_5));
                if(item != null){

                    framelist.add(item);

                }

            }

            if(!framename.equals(getResources().getString(R.string.xiaomi_redmi_note_7))){

                item = create_phoneframe(getResources().getString(R.string.xiaomi_redmi_note_7));
                if(item != null){

                    framelist.add(item);

                }

            }

            // The last check; anything added after this block appears at the end of the list,
            // below this frame.
            if(!framename.equals(getResources().getString(R.string.xiaomi_redmi_k20_pro))){

                item = create_phoneframe(getResources().getString(R.string.xiaomi_redmi_k20_pro));
                if(item != null){

                    framelist.add(item);

                }

            }

            // The adapter gets both the finished list and this activity, which gives it access to
            // the public select_frame.
            FrameAdapter frameAdapter = new FrameAdapter(framelist,this);
            // Relies on recyclerView having been set by inizialize_var. If it is null, the
            // NullPointerException is caught below and the screen shows no frames.
            recyclerView.setAdapter(frameAdapter);

        }catch (Exception e){
            // Any failure in this method, such as a null setting, is logged under
            // "inizialize_frame", and the adapter is then never attached.
            new ErrorLogger().logError(this,"FrameActivity","inizialize_frame", e.getMessage());
        }

    }

    /**
     * Prepares the views and helpers that later steps read: TemplateHelper for the lifecycle
     * callbacks, the toolbar as the support action bar, and the RecyclerView that inizialize_frame
     * fills. It has to run after setContentView so the ids resolve in the inflated
     * template_frame_activity layout, and before inizialize_frame, which sets the adapter on
     * recyclerView.
     */
    private void inizialize_var(){

        try{

            // Assigned before any view work, so the lifecycle callbacks still find a non-null
            // helper if a later step here throws; its initialize call comes last, once the views
            // are set up.
            templateHelper = new TemplateHelper(this);

            Toolbar toolbar = findViewById(R.id.toolbar_frame);
            // Installing the toolbar as the action bar is what makes the home button below produce
            // android.R.id.home events.
            setSupportActionBar(toolbar);
            // getSupportActionBar can return null, hence the check before configuring it.
            if (getSupportActionBar() != null) {

                // The title is hidden and the up arrow shown, and onOptionsItemSelected closes the
                // screen when that arrow is tapped.
                getSupportActionBar().setDisplayShowTitleEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);

            }

            recyclerView = findViewById(R.id.recyclerview_templateframe);
            // Tells RecyclerView that adapter changes do not alter its own size, so it can skip
            // re-measuring itself on item updates.
            recyclerView.setHasFixedSize(true);
            // A staggered grid with a span count of 1 stacks the items in a single vertical
            // column, letting each frame preview keep its own height.
            StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);

            // Called only after the views are in place; onDestroy later releases what this starts.
            templateHelper.initialize();

            AnalyticsLogger analyticsLogger = new AnalyticsLogger(this);
            // Records this screen under the name "FrameActivity" each time inizialize_var runs,
            // which is once per onCreate.
            analyticsLogger.logScreen("FrameActivity");

        }catch (Exception e){
            new ErrorLogger().logError(this,"FrameActivity","inizialize_var", e.getMessage());
        }

    }

    /**
     * Runs before super.onCreate in onCreate because setTheme only affects views inflated after
     * it. It also creates the AppSettings instance that inizialize_frame and select_frame read.
     */
    private void set_theme(){

        try{

            // settings is assigned here and nowhere else. If this line throws, the field stays
            // null and later reads of it throw and are logged by their own catch blocks.
            settings = new AppSettings(this);

            // Without the dark setting the activity keeps the theme it was launched with.
            if(settings.isDarkTheme()) {

                setTheme(R.style.AppTheme_Dark);

            }

            if(settings.isStatusBarVisible()){

                // The status bar colour is set to colorSurfaceDark only below API 23 (M); from M
                // upward this method leaves the colour as it is.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {

                    getWindow().setStatusBarColor(getResources().getColor(R.color.colorSurfaceDark));

                }

            }else{

                // With the status bar setting off, the window goes fullscreen and the status bar
                // is hidden for this screen.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

            }

        }catch (Exception e){
            new ErrorLogger().logError(this,"FrameActivity","set_theme", e.getMessage());
        }

    }

    /**
     * Hands the tapped frame to TemplateActivity. Each FrameItem field except resolution is copied
     * into a Bundle under a fixed lowercase key, the title is saved as the preferred frame, and
     * this activity finishes so Back does not return to the picker. If item is null, the first
     * field read throws, the catch logs it, and nothing is saved or started.
     */
    public void select_frame(FrameItem item){

        try{

            Bundle extras = new Bundle();
            // Any code reading these extras must use the same key strings. The colour fields go in
            // with putInt because parseColor produced ints, and the notch, camera, reflection and
            // shadow edits with putBoolean.
            extras.putInt("resource", item.resource);
            extras.putString("title", item.title);
            extras.putInt("width", item.width);
            extras.putInt("height", item.height);
            extras.putInt("marginleft", item.marginLeft);
            extras.putInt("margintop", item.marginTop);
            extras.putInt("savemargin", item.saveMargin);
            extras.putBoolean("has_border", item.hasBorder);
            extras.putBoolean("has_frame", item.hasFrame);
            extras.putBoolean("has_notch", item.hasNotch);
            extras.putBoolean("has_camera", item.hasCamera);
            extras.putBoolean("has_reflection", item.hasReflection);
            extras.putBoolean("has_button", item.hasButton);
            extras.putBoolean("has_shadow", item.hasShadow);
            // editBorder, editFrame and editButton are packed as ints; the matching "edit_notch",
            // "edit_camera", "edit_reflection" and "edit_shadow" entries are booleans.
            extras.putInt("edit_border", item.editBorder);
            extras.putInt("edit_frame", item.editFrame);
            extras.putBoolean("edit_notch", item.editNotch);
            extras.putBoolean("edit_camera", item.editCamera);
            extras.putBoolean("edit_reflection", item.editReflection);
            extras.putInt("edit_button", item.editButton);
            extras.putBoolean("edit_shadow", item.editShadow);

            // Saved before the next activity starts, so the choice is kept even if starting
            // TemplateActivity throws. The next inizialize_frame lists this frame first.
            settings.setFrame(item.title);

            Intent intent = new Intent(FrameActivity.this, TemplateActivity.class);
            intent.putExtras(extras);
            // With FLAG_ACTIVITY_CLEAR_TOP, if a TemplateActivity is already in this task,
            // everything above it is cleared instead of a second copy being stacked on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // Closes the picker once the intent is sent, so this activity does not stay on the
            // back stack.
            finish();

        }catch (Exception e){
            new ErrorLogger().logError(this,"FrameActivity","select_frame", e.getMessage());
        }

    }

    /**
     * The order matters: set_theme before super.onCreate so the theme takes effect, setContentView
     * before inizialize_var so its findViewById calls resolve, and inizialize_var before
     * inizialize_frame so recyclerView exists when the adapter is set. An exception that escapes
     * these steps is logged, and the activity stays open with whatever was built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){

        try {

            set_theme();

            super.onCreate(savedInstanceState);
            setContentView(R.layout.template_frame_activity);

            inizialize_var();
            inizialize_frame();

        }catch(Exception e) {
            new ErrorLogger().logError(this,"FrameActivity","onCreate", e.getMessage());
        }

    }

    /**
     * Releases the helper before the framework teardown. super.onDestroy sits outside the try so
     * it runs even when templateHelper is null, since Android requires lifecycle overrides to call
     * through to super.
     */
    @Override
    public void onDestroy(){

        try{

            templateHelper.destroy();

        }catch (Exception e){
            new ErrorLogger().logError(this,"FrameActivity","onDestroy", e.getMessage());
        }

        super.onDestroy();

    }

    /**
     * The up arrow enabled in inizialize_var arrives as android.R.id.home and closes this screen
     * without choosing a frame. The call still falls through to super, and its return value is
     * passed back unchanged.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){

        try {

            int id = item.getItemId();

            if (id == android.R.id.home) {

                finish();

            }

        }catch (Exception e){
            new ErrorLogger().logError(this,"FrameActivity","onOptionsItemSelected", e.getMessage());
        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * The helper is paused before super.onPause. A null helper is caught and logged, so
     * super.onPause is always reached.
     */
    @Override
    public void onPause(){

        try{

            templateHelper.pause();

        }catch (Exception e){
            new ErrorLogger().logError(this,"FrameActivity","onPause", e.getMessage());
        }

        super.onPause();

    }

    /**
     * On first start this runs after onCreate, so templateHelper already exists unless
     * inizialize_var failed early. The helper resumes before super.onResume, which runs even when
     * resuming fails.
     */
    @Override
    public void onResume(){

        try{

            templateHelper.resume();

        }catch (Exception e){
            new ErrorLogger().logError(this,"FrameActivity","onResume", e.getMessage());
        }

        super.onResume();

    }

}
