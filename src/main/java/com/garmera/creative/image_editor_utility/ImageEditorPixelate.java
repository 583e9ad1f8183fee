/*
 * Runs the pixelate step of the image editor as a fragment with a slider, two step buttons, cancel
 * and save. Moving the slider turns its position into a pixel density and asks the Pixelate
 * library to render the activity's full bitmap at that density, with this fragment as the listener
 * that receives each result. The running flag lets only one render happen at a time. When a render
 * finishes with an out-of-date density, onPixelated starts a new one for the latest value. Cancel
 * and save set userclick and go through execute_click, which waits until no render is running
 * before it restores or commits the image held by ImageEditorActivity.
 */
package com.garmera.creative.image_editor_utility;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.garmera.creative.R;
import com.garmera.creative.activity.InAppBillingActivity;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsPremium;
import com.garmera.creative.cls.ClsSettings;
import com.garmera.creative.image_editor.ImageEditorActivity;

import nl.dionsegijn.pixelate.OnPixelateListener;
import nl.dionsegijn.pixelate.Pixelate;

public class ImageEditorPixelate extends Fragment implements OnPixelateListener {

    private ImageEditorActivity activity;
    /**
     * Button pressed: 0 none yet, 1 cancel, 2 save. execute_click acts on it only when no render
     * is running, so a click made during a render is kept here and carried out when that render
     * completes.
     */
    private int userclick;

    private SeekBar seekbar;
    /**
     * Density asked for by the slider, 128 - progress, from 128 (the untouched image) down to 10
     * at the maximum progress of 118.
     */
    private int pixelateprogress;
    /**
     * True while a Pixelate render is in flight; slider moves made meanwhile only update
     * pixelateprogress and are picked up when the render completes.
     */
    private boolean running;


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View rootView = null;

        try {

            rootView = inflater.inflate(R.layout.image_editor_seekbar, container, false);

            // Bitmaps, the image view and the progress spinner all live on the host activity, so
            // this fragment must be attached to an ImageEditorActivity; any other host makes the
            // cast throw, which is logged, and onCreateView returns null.
            activity = (ImageEditorActivity) getActivity();

            seekbar = (SeekBar) rootView.findViewById(R.id.seekbar);
            ImageButton lowerbutton = (ImageButton) rootView.findViewById(R.id.imagebutton_seekbar_lower);
            ImageButton greaterbutton = (ImageButton) rootView.findViewById(R.id.imagebutton_seekbar_greater);
            ImageView cancelbutton = (ImageView) rootView.findViewById(R.id.button_cancel);
            ImageView savebutton = (ImageView) rootView.findViewById(R.id.button_save);

            // density 128 stands for the unpixelated image
            seekbar.setMax(118);
            // Progress 0 matches the starting density of 128, so the editor opens on the untouched
            // image.
            seekbar.setProgress(0);
            pixelateprogress = 128;
            running = false;
            userclick = 0;

            seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                    try {

                        // Example: progress 30 gives density 98; progress 118 gives 10, the lowest
                        // density this slider reaches.
                        pixelateprogress = 128 - progress;

                        // While a render runs, only the value above is recorded; onPixelated
                        // compares it with the finished density and renders again if they differ.
                        if (!running) {

                            running = true;
                            activity.circularprogressview.setVisibility(View.VISIBLE);

                            // Density 128 needs no render: the stored scaled bitmap is shown
                            // directly and the flag is cleared at once, so a pending cancel or
                            // save can run.
                            if (pixelateprogress == 128) {

                                activity.imageview.setImageBitmap(activity.bitmapscaled);

                                running = false;
                                activity.circularprogressview.setVisibility(View.GONE);
                                execute_click();
                            } else {

                                // Renders from the full-resolution bitmap, not the scaled preview,
                                // so the image left in the view is the one save later commits; the
                                // result arrives in onPixelated.
                                new Pixelate(activity.bitmap).setDensity(pixelateprogress).setListener(ImageEditorPixelate.this).make();
                            }
                        }
                    } catch (Exception e) {

                        new ClsError().add_error(activity, "ImageEditorPixelate", "onProgressChanged", e.getMessage());
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) { }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) { }
            });

            lowerbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        // Steps one position; SeekBar clamps values outside 0..118, and a real
                        // change goes through onProgressChanged just as a drag does.
                        int progress = seekbar.getProgress() - 1;
                        seekbar.setProgress(progress);
                    } catch (Exception e) {

                        new ClsError().add_error(activity, "ImageEditorPixelate", "onClick", e.getMessage());
                    }
                }
            });

            greaterbutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        int progress = seekbar.getProgress() + 1;
                        seekbar.setProgress(progress);
                    } catch (Exception e) {

                        new ClsError().add_error(activity, "ImageEditorPixelate", "onClick", e.getMessage());
                    }
                }
            });

            cancelbutton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    try {

                        // A cancel pressed during a render is not lost: execute_click skips while
                        // running, and the completing onPixelated calls it again with this value.
                        userclick = 1;
                        execute_click();
                    } catch (Exception e) {

                        new ClsError().add_error(activity, "ImageEditorPixelate", "onClick", e.getMessage());
                    }
                }
            });

            savebutton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    try {

                        // Saving is allowed only when ClsPremium reports the silver level;
                        // otherwise a dialog offers the purchase screen and nothing is committed.
                        if (new ClsPremium(activity).get_silver()) {

                            userclick = 2;
                            execute_click();
                        } else {

                            AlertDialog.Builder alertDialogBuilder;

                            if (new ClsSettings(activity).get_nightmode()) {

                                alertDialogBuilder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog_Dark);
                            } else {

                                alertDialogBuilder = new AlertDialog.Builder(activity, R.style.AppTheme_Dialog);
                            }

                            alertDialogBuilder.setTitle(getResources().getString(R.string.premium));
                            alertDialogBuilder.setMessage(getResources().getString(R.string.purchase_limit));
                            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.purchase), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    try {

                                        Intent intent = new Intent(activity, InAppBillingActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                        dialog.dismiss();
                                    } catch (Exception e) {

                                        new ClsError().add_error(activity, "ImageEditorPixelate", "onClick", e.getMessage());
                                    }
                                }
                            });

                            alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    try {

                                        dialog.dismiss();
                                    } catch (Exception e) {

                                        new ClsError().add_error(activity, "ImageEditorPixelate", "onClick", e.getMessage());
                                    }
                                }
                            });

                            final AlertDialog alertDialog = alertDialogBuilder.create();
                            alertDialog.show();
                        }
                    } catch (Exception e) {

                        new ClsError().add_error(activity, "ImageEditorPixelate", "onClick", e.getMessage());
                    }
                }
            });

            return rootView;
        } catch (Exception e) {

            new ClsError().add_error(activity, "ImageEditorPixelate", "onCreateView", e.getMessage());
            return null;
        }
    }

    /**
     * Carries out the stored click once no render is in flight. With userclick 0 the switch
     * matches no case, so the calls made after each render do nothing until a button is pressed.
     */
    private void execute_click() {

        try {

            if(!running) {

                switch (userclick) {

                    case 1:

                        // Cancel hides the spinner, shows the untouched scaled bitmap again and
                        // returns to the bottom menu without changing activity.bitmap.
                        activity.circularprogressview.setVisibility(View.GONE);
                        activity.imageview.setImageBitmap(activity.bitmapscaled);
                        activity.show_fragmentbottom();
                        break;

                    case 2:

                        activity.circularprogressview.setVisibility(View.GONE);
                        // The pre-edit bitmap is copied into bitmapundo before any replacement,
                        // even when density is 128 and the image stays as it was.
                        activity.bitmapundo = activity.bitmap.copy(Bitmap.Config.ARGB_8888, true);

                        if (pixelateprogress != 128) {

                            // The committed image is taken from the ImageView, which at this point
                            // holds the last full-resolution Pixelate result; the cast requires
                            // its drawable to be a BitmapDrawable.
                            activity.bitmap = ((BitmapDrawable)activity.imageview.getDrawable()).getBitmap();
                            // The preview is rebuilt by dividing both sides by activity.scaled
                            // with integer division, e.g. 4000x3000 with scaled 4 gives 1000x750.
                            activity.bitmapscaled = Bitmap.createScaledBitmap(activity.bitmap, activity.bitmap.getWidth() / activity.scaled, activity.bitmap.getHeight() / activity.scaled, true);
                        }

                        activity.show_fragmentbottom();
                        activity.invalidateOptionsMenu();
                        break;
                }
            }
        } catch (Exception e) {

            new ClsError().add_error(activity, "ImageEditorPixelate", "execute_click", e.getMessage());
        }
    }

    /**
     * Callback from the library with a finished render and the density it used.
     */
    @Override
    public void onPixelated(Bitmap bitmap, int density) {

        try {

            // Each result is shown even when it is out of date, so the preview keeps following the
            // slider during a long drag.
            activity.imageview.setImageBitmap(bitmap);

            // A match means the shown image reflects the slider; the flag is cleared and any
            // pending cancel or save runs.
            if (density == pixelateprogress) {

                running = false;
                activity.circularprogressview.setVisibility(View.GONE);
                execute_click();
            } else {

                // The slider was moved back to 128 during the render, so the untouched preview
                // replaces the result instead of a new render.
                if (pixelateprogress == 128) {

                    activity.imageview.setImageBitmap(activity.bitmapscaled);

                    running = false;
                    activity.circularprogressview.setVisibility(View.GONE);
                    execute_click();
                } else {

                    // Otherwise a new render starts for the latest density; running stays true so
                    // onProgressChanged keeps deferring.
                    running = true;
                    activity.circularprogressview.setVisibility(View.VISIBLE);
                    new Pixelate(activity.bitmap).setDensity(pixelateprogress).setListener(ImageEditorPixelate.this).make();
                }
            }
        } catch (Exception e) {

            new ClsError().add_error(activity, "ImageEditorPixelate", "onPixelated", e.getMessage());
        }
    }

}
