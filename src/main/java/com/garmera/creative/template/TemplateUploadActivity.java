/*
 * Displays the template_upload_activity layout when created and defines no other behavior, state
 * or input handling.
 */
package com.garmera.creative.template;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.garmera.creative.R;

public class TemplateUploadActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.template_upload_activity);

    }

}
