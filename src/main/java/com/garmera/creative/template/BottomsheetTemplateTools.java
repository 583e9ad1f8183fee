/*
 * Shows a bottom sheet over TemplateActivity with four actions: save, upload, share, and an email
 * button that prefills device details. Save, upload and share each store an action code in the
 * shared userclick field and call inizialize_savetemplate. That method checks write-storage
 * permission and the activity's frame bitmap, then runs the save_template AsyncTask. The task
 * draws the activity's background and frame bitmaps onto a square canvas, writes a JPEG to the
 * external template folder, and then reads userclick to open the upload screen, show a toast, or
 * offer a share chooser. When permission is missing, onRequestPermissionsResult restarts the task
 * after a grant. After a run the sheet dismisses itself and calls the activity's end_activity.
 */
package com.garmera.creative.template;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsSettings;
import com.garmera.creative.homescreen.HomescreenUploadActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class BottomsheetTemplateTools extends BottomSheetDialogFragment {

    /**
     * Set in onCreateView by casting getActivity(), so the host must be a TemplateActivity or the
     * cast throws and onCreateView returns null. The save task reads bitmapframe,
     * backgroundbitmap, frame, titleframe and activityrunning from it.
     */
    private TemplateActivity activity;

    /**
     * Progress dialog built once in onCreateView and reused by every save run: onPreExecute shows
     * it and onPostExecute dismisses it. The three views below are kept so each run can reset the
     * spinner and texts.
     */
    private AlertDialog alertdialogprogressbar;
    private CircularProgressView circularprogressbar_alertdialogprogressbar;
    private TextView textviewprogress_alertdialogprogressbar;
    private TextView textviewmessage_alertdialogprogressbar;

    /**
     * Action chosen by the user: 0 save, 1 upload, 2 share. doInBackground and onPostExecute both
     * read it, so it must not change while a save runs. The failure paths set it back to 0.
     */
    private int userclick;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = null;
        try {

            dialog = super.onCreateDialog(savedInstanceState);
            // Clearing FLAG_DIM_BEHIND leaves the template behind the sheet at full brightness
            // instead of dimmed.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        } catch (Exception e) {
            new ClsError().add_error(getActivity(),"BottomsheetTemplateTools", "onCreateDialog", e.getMessage());
            // On failure the error is logged and null is returned instead of a dialog.
            return null;
        }

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {

            view = inflater.inflate(R.layout.template_bottomsheet_tools, container, false);

            activity = (TemplateActivity) getActivity();

            // When the status bar setting is on, only devices below API 23 get an explicit dark
            // status bar colour. When it is off, FLAG_FULLSCREEN hides the status bar for this
            // sheet's window.
            if (new ClsSettings(activity).get_statusbar()) {
                if (Build.VERSION.SDK_INT < 23) {
                    getDialog().getWindow().setStatusBarColor(getResources().getColor(R.color.darkColorPrimaryDark));
                }
            } else {
                getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            LinearLayout buttonUpload = view.findViewById(R.id.linearlayout_templateupload);
            LinearLayout buttonSave = view.findViewById(R.id.linearlayout_templatesave);
            LinearLayout buttonShare = view.findViewById(R.id.linearlayout_templateshare);
            LinearLayout buttonResolution = view.findViewById(R.id.linearlayout_templateresolution);

            // The dialog is not cancelable, so the user cannot close it by tapping outside or
            // pressing back while the JPEG is being written.
            alertdialogprogressbar = new AlertDialog.Builder(activity).create();
            LayoutInflater layoutinflater_alertdialogprogressbar = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View alertdialogwebshotview = layoutinflater_alertdialogprogressbar.inflate(R.layout.alertdialog_progressbar, null);

            RelativeLayout layoutprogressbar = alertdialogwebshotview.findViewById(R.id.layout_alertdialogprogressbar);
            circularprogressbar_alertdialogprogressbar = alertdialogwebshotview.findViewById(R.id.circularprogressbar_alertdialogprogressbar);
            textviewprogress_alertdialogprogressbar = alertdialogwebshotview.findViewById(R.id.textviewprogress_alertdialogprogressbar);
            textviewmessage_alertdialogprogressbar = alertdialogwebshotview.findViewById(R.id.textviewmessage_alertdialogprogressbar);
            alertdialogprogressbar.setCancelable(false);
            alertdialogprogressbar.setView(alertdialogwebshotview);

            // Night mode tints each icon with an SRC_ATOP colour filter and recolours its label.
            // Both branches set the progress dialog colours, because that dialog is inflated fresh
            // in every onCreateView.
            if (new ClsSettings(activity).get_nightmode()) {

                ScrollView scrollView = view.findViewById(R.id.scrollview_templatetools);

                ImageView imageViewUpload = view.findViewById(R.id.imageview_templateupload);
                ImageView imageViewShare = view.findViewById(R.id.imageview_templateshare);
                ImageView imageViewSave = view.findViewById(R.id.imageview_templatesave);
                ImageView imageViewResolution = view.findViewById(R.id.imageview_templateresolution);

                TextView textViewSave = view.findViewById(R.id.textview_templatesave);
                TextView textViewShare = view.findViewById(R.id.textview_templateshare);
                TextView textViewUpload = view.findViewById(R.id.textview_templateupload);
                TextView textViewResolution = view.findViewById(R.id.textview_templateresolution);

                scrollView.setBackgroundColor(ContextCompat.getColor(activity, R.color.darkColorPrimary));

                imageViewUpload.setColorFilter(getResources().getColor(R.color.dark_text_color_primary), PorterDuff.Mode.SRC_ATOP);
                textViewUpload.setTextColor(getResources().getColor(R.color.dark_text_color_primary));

                imageViewShare.setColorFilter(getResources().getColor(R.color.dark_text_color_primary), PorterDuff.Mode.SRC_ATOP);
                textViewShare.setTextColor(getResources().getColor(R.color.dark_text_color_primary));

                imageViewSave.setColorFilter(getResources().getColor(R.color.dark_text_color_primary), PorterDuff.Mode.SRC_ATOP);
                textViewSave.setTextColor(getResources().getColor(R.color.dark_text_color_primary));

                imageViewResolution.setColorFilter(getResources().getColor(R.color.dark_text_color_primary), PorterDuff.Mode.SRC_ATOP);
                textViewResolution.setTextColor(getResources().getColor(R.color.dark_text_color_primary));

                layoutprogressbar.setBackgroundColor(getResources().getColor(R.color.dark_colorBackground));
                circularprogressbar_alertdialogprogressbar.setColor(getResources().getColor(R.color.darkColorAccent));
                textviewprogress_alertdialogprogressbar.setTextColor(getResources().getColor(R.color.darkColorAccent));
                textviewmessage_alertdialogprogressbar.setTextColor(getResources().getColor(R.color.dark_text_color_primary));

            } else {

                layoutprogressbar.setBackgroundColor(getResources().getColor(R.color.colorBackground));
                circularprogressbar_alertdialogprogressbar.setColor(getResources().getColor(R.color.colorAccent));
                textviewprogress_alertdialogprogressbar.setTextColor(getResources().getColor(R.color.colorAccent));
                textviewmessage_alertdialogprogressbar.setTextColor(getResources().getColor(R.color.text_color_primary));

            }

            // Save uses code 0, which makes onPostExecute scan the file into the media store and
            // show a toast.
            buttonSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        userclick = 0;
                        inizialize_savetemplate();

                    } catch (Exception e) {
                        new ClsError().add_error(activity, "BottomsheetTemplateSettings", "onClick", e.getMessage());
                    }
                }

            });

            // Upload uses code 1, which makes doInBackground write the fixed upload file name and
            // onPostExecute open HomescreenUploadActivity.
            buttonUpload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        userclick = 1;
                        inizialize_savetemplate();

                    } catch (Exception e) {
                        new ClsError().add_error(activity, "BottomsheetTemplateSettings", "onClick", e.getMessage());
                    }
                }

            });

            // Share uses code 2, which makes onPostExecute scan the file and offer it through a
            // share chooser.
            buttonShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        userclick = 2;
                        inizialize_savetemplate();

                    } catch (Exception e) {
                        new ClsError().add_error(activity, "BottomsheetTemplateSettings", "onClick", e.getMessage());
                    }
                }

            });

            // This button saves nothing. It resets userclick, opens an email chooser whose body
            // holds the SDK level, the app version string and build fields, then dismisses the
            // sheet.
            buttonResolution.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        userclick = 0;

                        String version = "182";

                        String emailbody = "\n\n\n--- Device Info ---"
                                + "\nAndroid Version: " + Build.VERSION.SDK_INT
                                + "\nApp Version: " + version
                                + "\nManufacturer: " + Build.MANUFACTURER
                                + "\nBrand: " + Build.BRAND
                                + "\nProduct: " + Build.PRODUCT
                                + "\nModel: " + Build.MODEL
                                + "\nLocale: " + getResources().getConfiguration().locale.getISO3Country();

                        Intent email = new Intent();
                        email.setAction(Intent.ACTION_SEND);
                        email.setType("message/rfc822");
                        email.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@app.example"});
                        email.putExtra(Intent.EXTRA_TEXT, emailbody);

                        Intent openinChooser = Intent.createChooser(email, getResources().getString(R.string.chooser_email));

                        if (email.resolveActivity(activity.getPackageManager()) != null) {
                            startActivity(openinChooser);

                        } else {
                            startActivity(openinChooser);
                        }

                        dismiss();

                    } catch (Exception e) {
                        new ClsError().add_error(activity, "BottomsheetTemplateSettings", "onClick", e.getMessage());
                    }
                }

            });

            // A newly created sheet starts with action 0 until a button is pressed.
            userclick = 0;

        } catch (Exception e) {
            new ClsError().add_error(activity, "BottomsheetTemplateTools", "onCreateView", e.getMessage());
            return null;
        }

        return view;
    }

    /**
     * Checks permission first, because a save without storage access would fail in doInBackground.
     * It then checks that the activity has a frame bitmap to compose. With no frame it resets
     * userclick and shows an error toast. With no permission it shows a toast and requests
     * WRITE_EXTERNAL_STORAGE, and the save then resumes in onRequestPermissionsResult.
     */
    private void inizialize_savetemplate() {
        try {

            if (check_storagepermission()) {
                if (activity.bitmapframe != null) {
                    new save_template().execute();
                } else {
                    userclick = 0;
                    Toast.makeText(activity, getResources().getString(R.string.screenshoterror_template), Toast.LENGTH_SHORT).show();
                }
            } else {
                 Toast.makeText(activity, getResources().getString(R.string.storage_permission), Toast.LENGTH_SHORT).show();
                 ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE }, getResources().getInteger(R.integer.REQUESTCODE_STORAGE));
            }

        } catch (Exception e) {
            new ClsError().add_error(activity, "BottomsheetTemplateSettings", "inizialize_savetemplate", e.getMessage());
        }
    }

    /**
     * Returns true below API 23, where storage permission is granted at install time. It also
     * returns true if the check itself throws, since the default is only cleared on a confirmed
     * denial.
     */
    private boolean check_storagepermission() {
        boolean check_storagepermission = true;
        try {

            if (Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    check_storagepermission = false;
                }
            }

        } catch (Exception e) {
            new ClsError().add_error(activity, "BottomsheetTemplateSettings", "check_storagepermission", e.getMessage());
        }

        return check_storagepermission;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {

            // Matches the same request code resource used in inizialize_savetemplate. On a grant
            // it starts the save directly, and userclick still holds the action chosen before the
            // request. On a denial it resets userclick.
            if (requestCode == getResources().getInteger(R.integer.REQUESTCODE_STORAGE)) {
                if (check_storagepermission()) {
                    new save_template().execute();
                } else {
                    userclick = 0;
                    Toast.makeText(activity, getResources().getString(R.string.storage_permission), Toast.LENGTH_SHORT).show();
                }
            }

        } catch (Exception e) {
            new ClsError().add_error(activity, "BottomsheetTemplateSettings", "onRequestPermissionsResult", e.getMessage());
        }
    }

    /**
     * Runs the compose-and-write work off the UI thread. The UI steps before and after run on the
     * main thread and share the progress dialog with the fragment.
     */
    private class save_template extends AsyncTask<Void, Integer, Void> {

        /**
         * file is the output target and error is the message of any exception from doInBackground.
         * onPostExecute reads both to choose its branch.
         */
        private File file;
        private String error;

        protected void onPreExecute() {
            super.onPreExecute();
            try {

                // The dialog is shown only while activity.activityrunning is set, so it is not
                // attached to an activity that is not in the foreground.
                if (activity.activityrunning) {

                    // The spinner is reset to indeterminate because this task never publishes
                    // progress values.
                    circularprogressbar_alertdialogprogressbar.stopAnimation();
                    circularprogressbar_alertdialogprogressbar.resetAnimation();
                    circularprogressbar_alertdialogprogressbar.setIndeterminate(true);
                    circularprogressbar_alertdialogprogressbar.startAnimation();

                    textviewprogress_alertdialogprogressbar.setText("");
                    textviewmessage_alertdialogprogressbar.setText(getResources().getString((R.string.progress)));
                    alertdialogprogressbar.show();

                }

            } catch (Exception e) {
                new ClsError().add_error(activity, "BottomsheetTemplateSettings", "save_template", e.getMessage());
            }
        }

        protected Void doInBackground(Void... param) {
            try {

                // The output is a square whose side is the frame height plus savemargin, with the
                // frame bitmap centred. For example, a side of 1200 and a 1000x800 frame give x =
                // 100 and y = 200. A frame larger than the square gets a negative offset and is
                // clipped at the edges.
                int size = activity.frame.height + activity.frame.savemargin;
                Bitmap bitmaptemplatecompose = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                int x = (size - activity.bitmapframe.getWidth()) / 2;
                int y = (size - activity.bitmapframe.getHeight()) / 2;
                Canvas canvastemplatecompose = new Canvas(bitmaptemplatecompose);
                // The background is drawn unscaled at the origin, so it covers only as much of the
                // square as its own pixel size.
                canvastemplatecompose.drawBitmap(activity.backgroundbitmap, 0, 0, null);
                canvastemplatecompose.drawBitmap(activity.bitmapframe, x, y, null);

                // File names are appended straight onto this folder string, so the string resource
                // must end with a path separator.
                String path = Environment.getExternalStorageDirectory().getPath() + getResources().getString(R.string.externalfolderpath_template);
                file = new File(path);
                if (!file.exists()) {
                    file.mkdirs();
                }

                // Upload always writes the same fixed file name and deletes any earlier copy, so
                // only the latest upload image is kept.
                if (userclick == 1) {

                    path += "TEMPLATEUPLOAD.jpg";
                    file = new File(path);
                    if (file.exists()){
                        file.delete();
                    }

                } else {

                    // Save and share use the frame title as the file name and never overwrite an
                    // existing file. For example, if "Card.jpg" and "Card (1).jpg" exist, the loop
                    // counts up to 2 and writes "Card (2).jpg".
                    path += activity.titleframe + ".jpg";
                    file = new File(path);
                    if (file.exists()) {

                        int increment = 0;
                        while (file.exists()) {
                            increment += 1;
                            path = Environment.getExternalStorageDirectory().getPath() + getResources().getString(R.string.externalfolderpath_template) + activity.titleframe + " (" + increment + ")" + ".jpg";
                            file = new File(path);
                        }

                    }

                }

                file.createNewFile();
                OutputStream out = new FileOutputStream(file);
                // The image is encoded as JPEG at quality 90. JPEG has no alpha channel, so any
                // transparent pixels in the ARGB_8888 bitmap are not kept.
                bitmaptemplatecompose.compress(Bitmap.CompressFormat.JPEG, 90, out);
                out.flush();
                out.close();

            } catch (Exception e) {
                // Only the message is kept. onPostExecute uses it to log the failure instead of
                // acting on the file.
                error = e.getMessage();
            }

            return null;
        }

        protected void onPostExecute(Void param) {
            super.onPostExecute(param);
            try {

                // The error branch only closes the dialog and logs. Control still reaches the
                // dismiss and end_activity calls below.
                if (error != null) {
                    if (alertdialogprogressbar.isShowing()) {alertdialogprogressbar.dismiss();}

                    new ClsError().add_error(activity, "BottomsheetTemplateSettings", "save_template", error);
                } else if (file != null) {

                    if (alertdialogprogressbar.isShowing()) {alertdialogprogressbar.dismiss();}

                    // The upload screen receives the absolute file path in the "path" extra.
                    // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of that screen to the
                    // top instead of stacking a new one.
                    if (userclick == 1) {

                        Intent intentupload = new Intent(activity, HomescreenUploadActivity.class);
                        intentupload.putExtra("path", file.getAbsolutePath());
                        intentupload.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intentupload);

                    } else {

                        // The media scan makes the new JPEG visible to gallery apps. The
                        // completion callback does nothing with the result.
                        MediaScannerConnection.scanFile(activity, new String[] {file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {}
                        });

                        if (userclick == 0) {
                            Toast.makeText(activity, getResources().getString(R.string.saved), Toast.LENGTH_SHORT).show();
                        } else if (userclick == 2) {

                            Uri uri;
                            if (Build.VERSION.SDK_INT >= 24) {
                                uri = FileProvider.getUriForFile(activity, "com.garmera.creative.provider", file);
                            } else {
                                uri = Uri.fromFile(file);
                            }

                            Intent share = new Intent();
                            share.setAction(Intent.ACTION_SEND);
                            share.setType("image/*");
                            share.putExtra(Intent.EXTRA_STREAM, uri);

                            Intent openinChooser = Intent.createChooser(share, getResources().getString(R.string.share));

                            if (share.resolveActivity(activity.getPackageManager()) != null) {
                                startActivity(openinChooser);

                            } else {
                                startActivity(share);
                            }

                        }

                    }

                }

                // Runs after every outcome, including the error branch: the sheet closes and the
                // activity's end_activity is called.
                dismiss();
                activity.end_activity();

            } catch (Exception e) {
                new ClsError().add_error(activity, "BottomsheetTemplateSettings", "save_template", e.getMessage());
            }
        }
    }

}
