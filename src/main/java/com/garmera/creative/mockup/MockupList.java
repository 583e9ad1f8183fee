/*
 * Shows a list screen with a toolbar whose up arrow returns to the previous screen, switching to
 * the dark theme first when the stored setting asks for it.
 */
package com.garmera.creative.mockup;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.garmera.creative.R;

import app.core.SettingsPreferences;

public class MockupList extends AppCompatActivity {



    public MockupList() {

    }


    @Override
    public boolean onSupportNavigateUp() {

        // Up navigation acts like the back button, and returning true marks the event handled.
        onBackPressed();

        return true;

    }


    @Override
    public void onCreate(Bundle saved_instance_state) {

        SettingsPreferences theme_preferences = new SettingsPreferences(this);
        // The theme must be set before super.onCreate and setContentView, or views inflate with
        // the default theme.
        if (theme_preferences.isDarkMode()) {
            setTheme(R.style.AppTheme_Dark);
        }

        super.onCreate(saved_instance_state);
        setContentView(R.layout.mockup_list);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_mockup_list));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

    }


}
