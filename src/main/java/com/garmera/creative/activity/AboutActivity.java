/*
 * Builds the about screen: it reads ClsSettings before the layout is inflated to choose the theme
 * and status-bar handling, then wires a bottom navigation bar, two credit dialogs and two text
 * links. Every one of these hands off to another app through an implicit Intent. All wiring
 * happens once in onCreate, and onOptionsItemSelected only closes the screen when the toolbar's up
 * arrow is pressed. The bottom navigation handler passes its exceptions to ClsError instead of
 * throwing them.
 */
package com.garmera.creative.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSettings;

public class AboutActivity extends AppCompatActivity {

    /**
     * Kept so the anonymous click listeners can build Dialogs with this activity as their Context,
     * because inside those listeners a plain this refers to the listener object.
     */
    final Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //apply theme
        ClsSettings clssettings = new ClsSettings(this);
        // setTheme must run before super.onCreate and setContentView, or the views that are
        // already inflated keep the default theme.
        if (clssettings.get_nightmode())
        {
            setTheme(R.style.AppTheme_Dark);
        }

        //apply statusbar
        if (clssettings.get_statusbar())
        {
            // When the status bar is kept, the dark primary color is forced only below API level
            // 23; from 23 on, the theme's own status bar color stays.
            if (Build.VERSION.SDK_INT < 23)
            {
                getWindow().setStatusBarColor(getResources().getColor(R.color.darkColorPrimaryDark));
            }
        }
        else
        {
            // When the setting hides the status bar, the window goes fullscreen, and the flag is
            // set before any content is attached.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);

        // Applies the Fade style to the enter and exit animations of this activity's window.
        getWindow().getAttributes().windowAnimations = R.style.Fade;

        //app version
        TextView textviewversion = (TextView) findViewById(R.id.textviewversion_information);
        // The version label is a fixed literal rather than a value read from the package, so it
        // changes only when this string is edited.
        textviewversion.setText("Version: 1.3.0.0");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setTitle(getString(R.string.about));
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar only after setSupportActionBar above, and the up
        // arrow enabled here is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        BottomNavigationView bottomnavigation = (BottomNavigationView) findViewById(R.id.bottom_about);

        // Two-state list: the first entry applies to a checked item (accent color), and the
        // second, with the negated attribute, to every unchecked item. Order matters because the
        // first matching state set wins. Night mode differs only in the unchecked text color.
        final ColorStateList csl;
        if (clssettings.get_nightmode()) {
            bottomnavigation.setBackgroundColor(getResources().getColor(R.color.darkColorPrimary));
            csl = new ColorStateList(new int[][]{
                    new int[]{android.R.attr.state_checked},
                    new int[]{-android.R.attr.state_checked}
            },
                    new int[]{getResources().getColor(R.color.colorAccent),
                            getResources().getColor(R.color.dark_text_color_primary)
                    });
        } else {
            bottomnavigation.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            csl = new ColorStateList(new int[][]{
                    new int[]{android.R.attr.state_checked},
                    new int[]{-android.R.attr.state_checked}
            },
                    new int[]{getResources().getColor(R.color.colorAccent),
                            getResources().getColor(R.color.text_color_primary)
                    });
        }

        // The same list drives both labels and icons, so an item's text and icon always share one
        // color.
        bottomnavigation.setItemTextColor(csl);
        bottomnavigation.setItemIconTintList(csl);

        bottomnavigation.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                        try  {

                            // Each case only launches another activity; a failure such as no app
                            // able to handle the Intent falls into the catch below and is logged.
                            switch (item.getItemId()) {
                                case R.id.action_email:

                                    // Leading blank lines leave room for the user to type above
                                    // the device block. getISO3Country gives a three-letter
                                    // country code, or an empty string when the locale has no
                                    // country.
                                    String phoneInfo = "\n\n\n--- Device Info ---";
                                    phoneInfo += "\nAndroid Version: " + Build.VERSION.SDK_INT;
                                    phoneInfo += "\nApp Version: 140";
                                    phoneInfo += "\nManufacturer: " + Build.MANUFACTURER;
                                    phoneInfo += "\nBrand: " + Build.BRAND;
                                    phoneInfo += "\nProduct: " + Build.PRODUCT;
                                    phoneInfo += "\nModel: " + Build.MODEL;
                                    phoneInfo += "\nLocale: " + getResources().getConfiguration().locale.getISO3Country();

                                    // ACTION_SEND wrapped in a chooser lets the user pick any app
                                    // that accepts the type, and EXTRA_EMAIL must be given as a
                                    // String array of recipients.
                                    Intent emailintent = new Intent(Intent.ACTION_SEND);
                                    emailintent.setType("text/email");
                                    emailintent.putExtra(Intent.EXTRA_EMAIL, new String[] {"feedback@app-maker.example"});
                                    emailintent.putExtra(Intent.EXTRA_SUBJECT, "Creative Feedback");
                                    emailintent.putExtra(Intent.EXTRA_TEXT, phoneInfo);
                                    startActivity(Intent.createChooser(emailintent, "Send Feedback:"));
                                    break;
                                case R.id.action_playstore:

                                    // Opens the developer page in whatever app handles this URL.
                                    Uri uristore = Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000");
                                    Intent intentstore = new Intent(Intent.ACTION_VIEW, uristore);
                                    startActivity(intentstore);
                                    break;
                                case R.id.action_googleplus:

                                    Uri urigoogleplus = Uri.parse("https://plus.google.com/communities/000000000000000000000");
                                    Intent intentgoogleplus = new Intent(Intent.ACTION_VIEW, urigoogleplus);
                                    startActivity(intentgoogleplus);
                                    break;
                            }

                        } catch (Exception e) {
                            new ClsError().add_error(AboutActivity.this, "AboutActivity", "onNavigationItemSelected", e.getMessage());
                        }

                        // Returning false keeps the tapped item from being marked as selected, so
                        // the bar behaves as a row of action buttons rather than tabs.
                        return false;
                    }
                });

        RelativeLayout relativelayout_developer = (RelativeLayout) findViewById(R.id.relativelayout_developer);
        RelativeLayout relativelayout_translate = (RelativeLayout) findViewById(R.id.relativelayout_translate);
        ImageView imageview_developer = (ImageView) findViewById(R.id.imageview_developer);
        ImageView imageview_translate = (ImageView) findViewById(R.id.imageview_translate);

        // In night mode both icons are tinted with the dark text color; SRC_ATOP keeps each icon's
        // shape and replaces only its color.
        if (clssettings.get_nightmode())
        {
            imageview_developer.setColorFilter(getResources().getColor(R.color.dark_text_color_primary), PorterDuff.Mode.SRC_ATOP);
            imageview_translate.setColorFilter(getResources().getColor(R.color.dark_text_color_primary), PorterDuff.Mode.SRC_ATOP);
        }

        relativelayout_developer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                // A new Dialog is built on every tap and dropped after dismissal. The transparent
                // window background removes the default frame so the layout's own shape shows.
                final Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.alertdialog_developer);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                // Both dialog layouts use the id dialogButton for the close control, and lookups
                // go through dialog.findViewById because these views belong to the dialog, not the
                // activity.
                TextView textviewdialogtext = (TextView) dialog.findViewById(R.id.dialogButton);
                textviewdialogtext.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // Each credit row opens a profile page; the startActivity call reaches the
                // enclosing activity instance.
                LinearLayout linearlayout_morgan = (LinearLayout) dialog.findViewById(R.id.linearlayout_morgan);
                linearlayout_morgan.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse("https://plus.google.com/+DeveloperOne");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                });

                LinearLayout linearlayout_walter = (LinearLayout) dialog.findViewById(R.id.linearlayout_walter);
                linearlayout_walter.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse("https://plus.google.com/+DeveloperTwo");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                });

                dialog.show();
            }
        });

        relativelayout_translate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {

                // Built the same way as the developer dialog, but from the translate layout with
                // its two rows.
                final Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.alertdialog_translate);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                TextView textviewdialogtext = (TextView) dialog.findViewById(R.id.dialogButton);
                textviewdialogtext.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                LinearLayout linearlayout_polish = (LinearLayout) dialog.findViewById(R.id.linearlayout_polish);
                linearlayout_polish.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse("https://plus.google.com/+TranslatorOne");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                });

                LinearLayout linearlayout_french = (LinearLayout) dialog.findViewById(R.id.linearlayout_french);
                linearlayout_french.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse("https://plus.google.com/000000000000000000001");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                });

                dialog.show();
            }
        });

        //click action
        TextView textviewterms = (TextView) findViewById(R.id.textview_terms);
        // The terms and privacy links open in whatever app handles web URLs.
        textviewterms.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
                Uri uri = Uri.parse("https://www.app-maker.example/creative/creative-terms-of-service/");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);

            }
        });

        //click action
        TextView textviewprivacy = (TextView) findViewById(R.id.textview_privacy);
        textviewprivacy.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View arg0)
            {
                Uri uri = Uri.parse("https://www.app-maker.example/creative/privacy-policy/");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);

            }
        });
    }

    /**
     * Home is the toolbar's up arrow enabled in onCreate, and finish returns to the previous
     * screen. The call still falls through to super so that other items keep their default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        switch(menuitem.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(menuitem);
    }
}
