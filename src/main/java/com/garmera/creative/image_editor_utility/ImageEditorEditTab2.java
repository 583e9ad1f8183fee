/*
 * Inflates the second edit tab: thirteen MaterialCardView taps that each select a numbered code in
 * colorclick, plus four ImageButtons that change the rotation and the two mirror flags. Every
 * handler changes one field on the shared ImageEditorEditActivity fragment and then calls
 * inizialize_edit(true) on that same instance, so the tab keeps no edit state of its own. The host
 * reference has to be set before any click arrives, either by the constructor or by the
 * fragment-manager scan in onCreateView. Failures during setup and inside each click are passed to
 * ClsError instead of propagating.
 */
package com.garmera.creative.image_editor_utility;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import com.google.android.material.card.MaterialCardView;
import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.image_editor.ImageEditorActivity;

public class ImageEditorEditTab2 extends Fragment {

    /**
     * Taken from getActivity() in onCreateView, so the tab must sit inside an ImageEditorActivity.
     * Every error report below passes it together with its activitystatus.
     */
    private ImageEditorActivity imageeditoractivity;
    /**
     * Given by the constructor, or found in onCreateView when the framework recreated the tab, so
     * the tabs all write into the same edit activity instance.
     */
    private ImageEditorEditActivity imageeditoreditactivity;

    /**
     * ImageEditorEditTabsAdapter.getItem calls this for position 1, so on first creation the host
     * is already known and the fragment scan is skipped.
     */
    ImageEditorEditTab2(ImageEditorEditActivity IMAGEEDITOREDITACTIVITY) {
        imageeditoreditactivity = IMAGEEDITOREDITACTIVITY;
    }

    /** Used by the framework when it recreates the tab; the host is then found in onCreateView. */
    public ImageEditorEditTab2() {}

    /**
     * All setup runs inside one try. The layout is inflated without attaching it, since the pager
     * attaches the returned view. The host is then resolved, and all seventeen listeners are set
     * before the root is returned.
     */
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        try {
            View root = layoutInflater.inflate(R.layout.image_editor_edit_tab2, viewGroup, false);

            // Resolved before any listener exists, because every click handler's catch reads
            // imageeditoractivity.activitystatus.
            imageeditoractivity = (ImageEditorActivity) getActivity();
            // Only true when the no-argument constructor was used. The loop takes the first
            // ImageEditorEditActivity in the activity's fragment list and stops there. If no such
            // fragment is present, the field stays null and each click ends in its own catch.
            if (imageeditoreditactivity == null) {
                for (Fragment fragment : imageeditoractivity.getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof ImageEditorEditActivity) {
                        imageeditoreditactivity = (ImageEditorEditActivity) fragment;
                        break;
                    }
                }
            }

            // The thirteen cards map, in the order shown, to colorclick codes 1 through 13, with
            // the red card as 1 and the pink card as 13. Tapping the currently held card a second
            // time puts 0 back.
            MaterialCardView colorred = root.findViewById(R.id.materialcardviewcolorred_imageeditoredittab2);
            MaterialCardView colororange = root.findViewById(R.id.materialcardviewcolororange_imageeditoredittab2);
            MaterialCardView coloryellow = root.findViewById(R.id.materialcardviewcoloryellow_imageeditoredittab2);
            MaterialCardView colorlightgreen = root.findViewById(R.id.materialcardviewcolorlightgreen_imageeditoredittab2);
            MaterialCardView colorgreen = root.findViewById(R.id.materialcardviewcolorgreen_imageeditoredittab2);
            MaterialCardView colorteal = root.findViewById(R.id.materialcardviewcolorteal_imageeditoredittab2);
            MaterialCardView colorcyan = root.findViewById(R.id.materialcardviewcolorcyan_imageeditoredittab2);
            MaterialCardView colorlightblue = root.findViewById(R.id.materialcardviewcolorlightblue_imageeditoredittab2);
            MaterialCardView colorblue = root.findViewById(R.id.materialcardviewcolorblue_imageeditoredittab2);
            MaterialCardView colorindingo = root.findViewById(R.id.materialcardviewcolorindingo_imageeditoredittab2);
            MaterialCardView colordeeppurple = root.findViewById(R.id.materialcardviewcolordeeppurple_imageeditoredittab2);
            MaterialCardView colorpurple = root.findViewById(R.id.materialcardviewcolorpurple_imageeditoredittab2);
            MaterialCardView colorpink = root.findViewById(R.id.materialcardviewcolorpink_imageeditoredittab2);
            // These four buttons change asixrotate, asixreflectionhorizontal and
            // asixreflectionvertical instead of colorclick.
            ImageButton rotateleft = root.findViewById(R.id.imagebuttonrotateleft_imageeditoredittab2);
            ImageButton rotateright = root.findViewById(R.id.imagebuttonrotateright_imageeditoredittab2);
            ImageButton horizontalreflection = root.findViewById(R.id.imagebuttonhorizontalreflection_imageeditoredittab2);
            ImageButton verticalreflection = root.findViewById(R.id.imagebuttonverticalreflection_imageeditoredittab2);

            // Each tap toggles. Any code other than 1 becomes 1, and 1 becomes 0. For example,
            // with colorclick at 3, one tap gives 1, a second gives 0, and a third gives 1 again.
            colorred.setOnClickListener(view -> {
                try {

                    // The shared field is read on every tap, so a value set elsewhere on the host
                    // is taken into account here.
                    if (imageeditoreditactivity.colorclick != 1) {
                        imageeditoreditactivity.colorclick = 1;
                    } else {
                        imageeditoreditactivity.colorclick = 0;
                    }

                    // The call comes after the field is changed, so the host reads the new code.
                    // Every handler in this tab ends with this same call passing true.
                    imageeditoreditactivity.inizialize_edit(true);

                } catch (Exception e) {
                    // A click failure is logged here and the tab stays in place. These handlers
                    // pass level 2, while the setup catch at the end passes 0.
                    new ClsError().add_error(imageeditoractivity, "ImageEditorEditTab2", "onClick",
                            e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            // Same toggle with code 2. From 1, a tap moves straight to 2 without passing through
            // 0, so only one code is held at a time.
            colororange.setOnClickListener(view -> {
                try {

                    if (imageeditoreditactivity.colorclick != 2) {
                        imageeditoreditactivity.colorclick = 2;
                    } else {
                        imageeditoreditactivity.colorclick = 0;
                    }

                    imageeditoreditactivity.inizialize_edit(true);

                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorEditTab2", "onClick",
                            e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            coloryellow.setOnClickListener(view -> {
                try {

                    if (imageeditoreditactivity.colorclick != 3) {
                        imageeditoreditactivity.colorclick = 3;
                    } else {
                        imageeditoreditactivity.colorclick = 0;
                    }

                    imageeditoreditactivity.inizialize_edit(true);

                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorEditTab2", "onClick",
                            e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            // Code 4. The test compares only against this card's own code, so whatever other code
            // is held is simply overwritten.
            colorlightgreen.setOnClickListener(view -> {
                try {

                    if (imageeditoreditactivity.colorclick != 4) {
                        imageeditoreditactivity.colorclick = 4;
                    } else {
                        imageeditoreditactivity.colorclick = 0;
                    }

                    imageeditoreditactivity.inizialize_edit(true);

                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorEditTab2", "onClick",
                            e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            colorgreen.setOnClickListener(view -> {
                try {

                    if (imageeditoreditactivity.colorclick != 5) {
                        imageeditoreditactivity.colorclick = 5;
                    } else {
                        imageeditoreditactivity.colorclick = 0;
                    }

                    imageeditoreditactivity.inizialize_edit(true);

                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorEditTab2", "onClick",
                            e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            colorteal.setOnClickListener(view -> {
                try {

                    if (imageeditoreditactivity.colorclick != 6) {
                        imageeditoreditactivity.colorclick = 6;
                    } else {
                        imageeditoreditactivity.colorclick = 0;
                    }

                    imageeditoreditactivity.inizialize_edit(true);

                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorEditTab2", "onClick",
                            e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            colorcyan.setOnClickListener(view -> {
                try {

                    if (imageeditoreditactivity.colorclick != 7) {
                        imageeditoreditactivity.colorclick = 7;
                    } else {
                        imageeditoreditactivity.colorclick = 0;
                    }

                    imageeditoreditactivity.inizialize_edit(true);

                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorEditTab2", "onClick",
                            e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            colorlightblue.setOnClickListener(view -> {
                try {

                    if (imageeditoreditactivity.colorclick != 8) {
                        imageeditoreditactivity.colorclick = 8;
                    } else {
                        imageeditoreditactivity.colorclick = 0;
                    }

                    imageeditoreditactivity.inizialize_edit(true);

                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorEditTab2", "onClick",
                            e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            colorblue.setOnClickListener(view -> {
                try {

                    if (imageeditoreditactivity.colorclick != 9) {
                        imageeditoreditactivity.colorclick = 9;
                    } else {
                        imageeditoreditactivity.colorclick = 0;
                    }

                    imageeditoreditactivity.inizialize_edit(true);

                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorEditTab2", "onClick",
                            e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            colorindingo.setOnClickListener(view -> {
                try {

                    if (imageeditoreditactivity.colorclick != 10) {
                        imageeditoreditactivity.colorclick = 10;
                    } else {
                        imageeditoreditactivity.colorclick = 0;
                    }

                    imageeditoreditactivity.inizialize_edit(true);

                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorEditTab2", "onClick",
                            e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            colordeeppurple.setOnClickListener(view -> {
                try {

                    if (imageeditoreditactivity.colorclick != 11) {
                        imageeditoreditactivity.colorclick = 11;
                    } else {
                        imageeditoreditactivity.colorclick = 0;
                    }

                    imageeditoreditactivity.inizialize_edit(true);

                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorEditTab2", "onClick",
                            e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            colorpurple.setOnClickListener(view -> {
                try {

                    if (imageeditoreditactivity.colorclick != 12) {
                        imageeditoreditactivity.colorclick = 12;
                    } else {
                        imageeditoreditactivity.colorclick = 0;
                    }

                    imageeditoreditactivity.inizialize_edit(true);

                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorEditTab2", "onClick",
                            e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            // Code 13, the highest value any card here writes.
            colorpink.setOnClickListener(view -> {
                try {

                    if (imageeditoreditactivity.colorclick != 13) {
                        imageeditoreditactivity.colorclick = 13;
                    } else {
                        imageeditoreditactivity.colorclick = 0;
                    }

                    imageeditoreditactivity.inizialize_edit(true);

                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorEditTab2", "onClick",
                            e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            // Rotate left walks the cycle 0, -90, -180, 90 and back to 0. A half turn can be
            // stored as either 180 or -180, so 180 is handled like -180 and also moves to 90.
            rotateleft.setOnClickListener(view -> {
                try {

                    // A value outside the five cases leaves asixrotate unchanged, but
                    // inizialize_edit is still called afterwards.
                    switch (imageeditoreditactivity.asixrotate) {

                        case 0:
                            imageeditoreditactivity.asixrotate = -90;
                            break;

                        case -90:
                            imageeditoreditactivity.asixrotate = -180;
                            break;

						case -180:
							imageeditoreditactivity.asixrotate = 90;
							break;

						case 90:
							imageeditoreditactivity.asixrotate = 0;
							break;

						// Only rotate right writes 180. For example, right from 90 gives 180, and
						// a left tap then returns to 90, undoing that step.
						case 180:
							imageeditoreditactivity.asixrotate = 90;
							break;

					}

					imageeditoreditactivity.inizialize_edit(true);
                    
                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorEditTab2", "onClick",
                            e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            // Rotate right walks the reverse cycle 0, 90, 180, -90 and back to 0, with -180
            // treated like 180 and moving to -90. So a left tap followed by a right tap from 0
            // goes 0, then -90, then 0.
            rotateright.setOnClickListener(view -> {
                try {

                    switch (imageeditoreditactivity.asixrotate) {

                        case 0:
                            imageeditoreditactivity.asixrotate = 90;
                            break;

                        case -90:
                            imageeditoreditactivity.asixrotate = 0;
                            break;

						// Only rotate left writes -180. For example, two left taps from 0 give
						// -180, and a right tap then gives -90.
						case -180:
							imageeditoreditactivity.asixrotate = -90;
							break;

						case 90:
							imageeditoreditactivity.asixrotate = 180;
							break;

						case 180:
							imageeditoreditactivity.asixrotate = -90;
							break;

					}

					imageeditoreditactivity.inizialize_edit(true);
                    
                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorEditTab2", "onClick",
                            e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            // Flips asixreflectionhorizontal between 1 and -1. Any other value, such as 0, matches
            // no case and is left as it is.
            horizontalreflection.setOnClickListener(view -> {
                try {

                    switch (imageeditoreditactivity.asixreflectionhorizontal) {

                        case 1:
                            imageeditoreditactivity.asixreflectionhorizontal = -1;
                            break;

                        case -1:
                            imageeditoreditactivity.asixreflectionhorizontal = 1;
							break;

					}

					imageeditoreditactivity.inizialize_edit(true);
                    
                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorEditTab2", "onClick",
                            e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            // The same sign flip for the vertical flag, kept separate from the horizontal one, so
            // both can be -1 at once.
            verticalreflection.setOnClickListener(view -> {
                try {

                    switch (imageeditoreditactivity.asixreflectionvertical) {

                        case 1:
                            imageeditoreditactivity.asixreflectionvertical = -1;
                            break;

                        case -1:
                            imageeditoreditactivity.asixreflectionvertical = 1;
							break;

					}

					imageeditoreditactivity.inizialize_edit(true);
                    
                } catch (Exception e) {
                    new ClsError().add_error(imageeditoractivity, "ImageEditorEditTab2", "onClick",
                            e.getMessage(), 2, true, imageeditoractivity.activitystatus);
                }
            });

            // Reached only when every view lookup and every listener assignment has succeeded.
            return root;

        } catch (Exception e) {
            // A failure while building the tab is logged at level 0, and null is returned, so this
            // page gets no view.
            new ClsError().add_error(imageeditoractivity, "ImageEditorEditTab2", "onCreateView",
                    e.getMessage(), 0, true, imageeditoractivity.activitystatus);
            return null;
        }

    }

}
