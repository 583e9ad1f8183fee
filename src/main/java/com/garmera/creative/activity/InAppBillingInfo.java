/*
 * Shows an information screen from a layout, after applying the dark theme and the status bar or
 * fullscreen window setting read from AppSettings.
 */
package com.garmera.creative.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import common.core.app.base.AppSettings;

import com.garmera.creative.R;

public class InAppBillingInfo extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppSettings appsettings = new AppSettings(this);

        // The theme and window settings come before super.onCreate so the inflated layout picks up
        // the chosen theme; with the status bar option on, a color is set only below API 23.
        if(appsettings.isDarkTheme()) this.setTheme(R.style.AppTheme_Dark);

        if(appsettings.useStatusBarColor()) {

            if(Build.VERSION.SDK_INT < 23) this.getWindow().setStatusBarColor(this.getResources().getColor(R.color.colorSurfaceDark));

        }
        else this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.inapp_billing_info_activity);
    }
}
