/*
 * Bottom sheet dialog fragment whose content is the inflated wallpaper card layout; it binds no
 * views and reads no arguments.
 */
package com.garmera.creative.ringtones;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.garmera.creative.R;

public class BottomSheetCardRingtones extends BottomSheetDialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container, because the dialog attaches it.
        return inflater.inflate(R.layout.wallpaper_card_bottomsheet, container, false);
    }

}
