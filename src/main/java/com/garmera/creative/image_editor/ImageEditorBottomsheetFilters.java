/*
 * A bottom sheet that lists the available filters and closes the filter session on the hosting
 * ImageEditorActivity. onCreateDialog and onCreateView both remove background dimming, so the
 * image behind stays fully visible while filters are previewed. onCreateView sets the window style
 * from ClsSettings and shows the light or dark pair of cancel/save buttons. It fills a one-row
 * horizontal list with ImageEditorFilterAdapter. Cancel and save each set the activity's
 * filterclick field and then call save_filter.
 */
package com.garmera.creative.image_editor;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsFilterPack;
import com.garmera.creative.cls.ClsSettings;

public class ImageEditorBottomsheetFilters extends BottomSheetDialogFragment {

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        try {

            // The default bottom-sheet dialog is built first, and only its dim-behind flag is
            // removed; after a logged failure the method returns null.
            final Dialog dialog = super.onCreateDialog(savedInstanceState);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            return dialog;

        } catch (Exception e){
            new ClsError().add_error(this.getActivity(), "ImageEditorBottomsheetFilters", "onCreateDialog", e.getMessage());
        }
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {

            final View view = inflater.inflate(R.layout.image_editor_bottomsheet_filters, container, false);

            // One settings object serves both the status-bar and night-mode checks below.
            ClsSettings settings = new ClsSettings(this.getActivity());
            // When the status bar is kept, it is recolored only below API M; when it is turned
            // off, the dialog window goes fullscreen, hiding it.
            if (settings.get_statusbar()){
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    getDialog().getWindow().setStatusBarColor(getResources().getColor(R.color.darkColorPrimaryDark));
                }
            } else {
                getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            // Cleared again on the dialog's live window, repeating the step taken in
            // onCreateDialog.
            getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

            // The host must be an ImageEditorActivity; any other host throws ClassCastException,
            // which the outer catch logs, and no view is returned.
            final ImageEditorActivity activity = (ImageEditorActivity) this.getActivity();

            // The layout carries light and dark button pairs; night mode shows exactly one pair,
            // and both pairs receive identical handlers below.
            final Button cancelbutton = (Button) view.findViewById(R.id.button_cancel);
            final Button savebutton = (Button) view.findViewById(R.id.button_save);
            final Button darkcancelbutton = (Button) view.findViewById(R.id.buttondark_cancel);
            final Button darksavebutton = (Button) view.findViewById(R.id.buttondark_save);

            if (settings.get_nightmode()) {
                LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_bottomsheetfilters);
                layout.setBackgroundColor(ContextCompat.getColor(this.getActivity(), R.color.darkColorPrimary));
                cancelbutton.setVisibility(View.GONE);
                savebutton.setVisibility(View.GONE);
                darkcancelbutton.setVisibility(View.VISIBLE);
                darksavebutton.setVisibility(View.VISIBLE);
            } else {
                cancelbutton.setVisibility(View.VISIBLE);
                savebutton.setVisibility(View.VISIBLE);
                darkcancelbutton.setVisibility(View.GONE);
                darksavebutton.setVisibility(View.GONE);
            }

            RecyclerView recyclerview = (RecyclerView) view.findViewById(R.id.recycler_filter);
            recyclerview.setHasFixedSize(true);
            // A span count of 1 with HORIZONTAL orientation gives a single scrolling row of filter
            // items.
            recyclerview.setLayoutManager(new GridLayoutManager(activity, 1, RecyclerView.HORIZONTAL, false));
            ClsFilterPack pack = new ClsFilterPack();
            recyclerview.setAdapter(new ImageEditorFilterAdapter(activity, pack.get_filterpack(activity)));

            // filterclick is set before save_filter is called so that save_filter can tell which
            // button was pressed: 1 for cancel, 2 for save.
            cancelbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        activity.filterclick = 1;
                        activity.save_filter();

                        // The sheet dismisses itself only when activity.bottomsheetfilters is null
                        // once save_filter returns; otherwise this handler leaves it open.
                        if (activity.bottomsheetfilters == null) {
                            ImageEditorBottomsheetFilters.this.dismiss();
                        }

                    } catch (Exception e){
                        new ClsError().add_error(ImageEditorBottomsheetFilters.this.getActivity(), "ImageEditorgrungeActivity", "onClick", e.getMessage());
                    }
                }
            });

            // Same sequence as cancel, but with filterclick set to 2.
            savebutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        activity.filterclick = 2;
                        activity.save_filter();

                        if (activity.bottomsheetfilters == null){
                            ImageEditorBottomsheetFilters.this.dismiss();
                        }

                    } catch (Exception e){
                        new ClsError().add_error(ImageEditorBottomsheetFilters.this.getActivity(), "ImageEditorgrungeActivity", "onClick", e.getMessage());
                    }
                }
            });

            // Dark-theme copy of the cancel handler, using the same flag value and dismiss check.
            darkcancelbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        activity.filterclick = 1;
                        activity.save_filter();

                        if (activity.bottomsheetfilters == null) {
                            ImageEditorBottomsheetFilters.this.dismiss();
                        }

                    } catch (Exception e){
                        new ClsError().add_error(ImageEditorBottomsheetFilters.this.getActivity(), "ImageEditorgrungeActivity", "onClick", e.getMessage());
                    }
                }
            });

            // Dark-theme copy of the save handler, using the same flag value and dismiss check.
            darksavebutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        activity.filterclick = 2;
                        activity.save_filter();

                        if (activity.bottomsheetfilters == null){
                            ImageEditorBottomsheetFilters.this.dismiss();
                        }

                    } catch (Exception e){
                        new ClsError().add_error(ImageEditorBottomsheetFilters.this.getActivity(), "ImageEditorgrungeActivity", "onClick", e.getMessage());
                    }
                }
            });

            return view;
        } catch (Exception e){
            new ClsError().add_error(this.getActivity(), "ImageEditorBottomsheetFilters", "onCreateView", e.getMessage());
        }
        // Reached only after a logged failure, leaving the sheet without content.
        return null;
    }
}
