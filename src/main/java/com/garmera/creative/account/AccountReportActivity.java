/*
 * Shows the account report screen and turns its BottomAppBar into the activity's action bar with
 * an up button.
 */
package com.garmera.creative.account;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.garmera.creative.R;

public class AccountReportActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_report_activity);

        //Toolbar
        BottomAppBar bottomAppBar = (BottomAppBar)findViewById(R.id.bottom_app_bar);
        // Must run before getSupportActionBar so the following calls configure the bottom bar and
        // not some other action bar.
        setSupportActionBar(bottomAppBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);  //fa visualizzare le azioni nella BottomAppBar
        getSupportActionBar().setDisplayShowHomeEnabled(true);

    }
}
