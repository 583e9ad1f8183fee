/*
 * Lets the user lay a texture image over the host activity's picture, with sub-tabs for picking
 * the texture, adding effects and rotating it. addGrunge stops any earlier worker and starts a
 * thread running createGrungeRunnable, which calls applyGrunge to draw the tinted, rotated texture
 * over a copy of either the scaled or the full-size bitmap. The result goes back to the main
 * thread through messageHandler, which either shows it as a preview or commits it to the activity
 * with an undo copy. The workerThread, previewBitmap, grungeSettings and currentTab fields are
 * shared by the click handlers, the worker and the handler, and updateProgressBar polls the worker
 * once a second to hide the progress bar.
 */
package app.imageeditor;

import app.core.BinaryUtility;
import app.core.BitmapUtility;
import app.core.ErrorLogger;
import app.settings.Geometry;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.garmera.creative.R;
import com.garmera.creative.image_editor.ImageEditorActivity;

import threads.ThreadHelper;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;

/**
 * Holds state that clone passes to a new instance: the last result bitmap, the settings, the
 * running worker and the effect tab.
 */
public class GrungeEditorFragment extends Fragment {

    /**
     * Set in onAttach. Every bitmap, the image view, the progress bar and lifecycleState are read
     * through this host activity.
     */
    private ImageEditorActivity editorActivity;

    /**
     * Last result received from a worker. While it is non-null and no tab is open, undo and done
     * are shown.
     */
    private Bitmap previewBitmap;
    /**
     * Each worker thread has its own slot here, so a cancelled run and a newer run never write to
     * the same slot. The runnable reads it back on the same thread and passes it in message.obj.
     */
    private final ThreadLocal<Bitmap> workerBitmap=new ThreadLocal<>();
    /**
     * Settings read by applyGrunge (texture, alpha, emboss, hue and rotation). Undo replaces them
     * with a fresh Geometry, and addGrunge hands the current object to each new worker.
     */
    public Geometry grungeSettings;

    /**
     * The only run whose result is accepted. The runnable compares it with Thread.currentThread()
     * after its work finishes.
     */
    private Thread workerThread;
    /**
     * Main-looper handler that runs the once-a-second progress poll. It is recreated on each
     * updateProgressBar call that finds a live worker.
     */
    private Handler progressHandler;

    private ImageView backButton;
    private ImageView removeButton;
    private ImageView undoButton;
    private ImageView doneButton;

    public TextView titleText;
    private ConstraintLayout grungeLayout;
    private Button grungeButton;
    private Button effectButton;
    private Button rotateButton;

    private GrungeEffectTabFragment effectFragment;
    /**
     * 0 is the main grunge menu, 1 the texture tab, 2 the effect tab and 3 the rotate tab. It
     * controls what back does and whether undo and done are visible.
     */
    private int currentTab;

    /**
     * Starts with no result, default settings, no worker and the main menu selected.
     */
    public GrungeEditorFragment(){
        try {
            previewBitmap=null;
            grungeSettings=new Geometry();

            workerThread=null;

            effectFragment=null;
            currentTab=0;
        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity,"ImageEditorGrunge","ImageEditorGrunge",e.getMessage(),0,true,editorActivity.lifecycleState);
        }
    }

    /**
     * Used by clone. The bitmap, settings and thread are shared by reference, not copied.
     */
    public GrungeEditorFragment(Bitmap bitmap, Geometry settings, Thread thread, GrungeEffectTabFragment tabFragment, int tab){
        try {
            previewBitmap=bitmap;
            grungeSettings=settings;
            workerThread=thread;
            effectFragment=tabFragment;
            currentTab=tab;
        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity,"ImageEditorGrunge","ImageEditorGrunge",e.getMessage(),0,true,editorActivity.lifecycleState);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        try {
            // The host must be an ImageEditorActivity. If the cast fails, the exception is logged
            // and editorActivity keeps its previous value.
            editorActivity=(ImageEditorActivity) context;
        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity,"ImageEditorGrunge","onAttach", e.getMessage(),0,true,editorActivity.lifecycleState);
        }
        super.onAttach(context);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // attachToRoot is false because the fragment manager attaches the returned view to the
            // container itself.
            View view=inflater.inflate(R.layout.image_editor_grunge_activity,container,false);

            // Views must be looked up first, because initializeLayout and the listeners use the
            // fields set here.
            initializeViews(view);
            initializeLayout();
            initializeClickListeners();

            return view;
        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity,"ImageEditorGrunge","onCreateView",e.getMessage(),0,true,editorActivity.lifecycleState);
            return null;
        }
    }

    /**
     * With null settings the identity matrix is returned. preRotate followed by preScale makes the
     * scale act on the texture before the rotation. For a quarter turn the two scale factors are
     * swapped so each one lands on the screen axis it names. For example, angle 90 with scaleX -1
     * and scaleY 1 becomes preScale(1,-1), and after rotation that shows up as a horizontal flip.
     */
    private Matrix buildMatrix(@Nullable Geometry settings){
        Matrix matrix=new Matrix();
        try {
            if(settings!=null){
                matrix.preRotate(settings.getRotation().getAngle());
                if(settings.getRotation().getAngle()==90 || settings.getRotation().getAngle()==-90){
                    matrix.preScale(settings.getRotation().getScaleY(),settings.getRotation().getScaleX());
                }
                else{
                    matrix.preScale(settings.getRotation().getScaleX(),settings.getRotation().getScaleY());
                }
            }
        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity,"ImageEditorGrunge","get_matrix",e.getMessage(),2,false,editorActivity.lifecycleState);
        }
        return matrix;
    }

    private void initializeClickListeners(){
        try {
            backButton.setOnClickListener(view->{
                try {
                    executeBack();
                } catch (Exception e) {
                    new ErrorLogger().logError(editorActivity,"ImageEditorGrunge","onClick", e.getMessage(),2,true,editorActivity.lifecycleState);
                }
            });

            // Undo discards the pending grunge. Setting workerThread to null makes a run that is
            // still finishing mark itself as interrupted, so the handler drops its result.
            undoButton.setOnClickListener(view->{
                try {
                    ThreadHelper.stopThread(editorActivity,workerThread,messageHandler,null);
                    workerThread=null;

                    if(editorActivity.scaledBitmap!=null) {
                        editorActivity.imageView.setImageBitmap(editorActivity.scaledBitmap);
                    }
                    previewBitmap=null;
                    grungeSettings=new Geometry();
                    // Only closes a tab when one is open; on the main menu there is nothing to
                    // remove.
                    if(currentTab != 0) {
                        removeFragment();
                    }
                    updateImageLayout();
                    updateProgressBar();
                } catch (Exception e) {
                    new ErrorLogger().logError(editorActivity,"ImageEditorGrunge","onClick",e.getMessage(),2,true,editorActivity.lifecycleState);
                }
            });

            // Starts a full-resolution run with preview false. The handler then commits the result
            // to the activity's bitmap.
            doneButton.setOnClickListener(view->{
                try {
                    addGrunge(false);
                } catch (Exception e) {
                    new ErrorLogger().logError(editorActivity,"ImageEditorGrunge","onClick",e.getMessage(),2,true,editorActivity.lifecycleState);
                }
            });

            grungeButton.setOnClickListener(view->{
                try {
                    showGrungeTab();
                } catch (Exception e) {
                    new ErrorLogger().logError(editorActivity,"ImageEditorGrunge","onClick",e.getMessage(),2,true,editorActivity.lifecycleState);
                }
            });

            // The effect and rotate tabs need a chosen texture. Without one, a toast is shown only
            // when BinaryUtility.isZeroOrOne accepts the activity's lifecycleState.
            effectButton.setOnClickListener(view->{
                try {
                    if(grungeSettings!=null&&grungeSettings.hasTexture()){
                        showEffectTab();
                    }
                    else{
                        if(BinaryUtility.isZeroOrOne(editorActivity.lifecycleState)){
                            Toast.makeText(editorActivity, getResources().getString(R.string.imageeditor_errorgrunge), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(editorActivity,"ImageEditorGrunge","onClick",e.getMessage(),2,true,editorActivity.lifecycleState);
                }
            });

            rotateButton.setOnClickListener(view->{
                try {
                    if(grungeSettings!=null&&grungeSettings.hasTexture()){
                        showRotateTab();
                    }
                    else{
                        if(BinaryUtility.isZeroOrOne(editorActivity.lifecycleState)){
                            Toast.makeText(editorActivity, getResources().getString(R.string.imageeditor_errorgrunge), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    new ErrorLogger().logError(editorActivity,"ImageEditorGrunge","onClick",e.getMessage(),2,true,editorActivity.lifecycleState);
                }
            });

        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity,"ImageEditorGrunge","initialize_click",e.getMessage(),0,true,editorActivity.lifecycleState);
        }
    }

    /**
     * Undo and done only make sense for a result on the main menu, so an open tab hides them even
     * when previewBitmap is set.
     */
    private void updateImageLayout(){
        try {
            if(previewBitmap!=null&&currentTab==0){
                undoButton.setVisibility(View.VISIBLE);
                doneButton.setVisibility(View.VISIBLE);
            }
            else{
                undoButton.setVisibility(View.GONE);
                doneButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity,"ImageEditorGrunge","initialize_imagelayout",e.getMessage(),0,true,editorActivity.lifecycleState);
        }
    }

    /**
     * Reopens whichever tab currentTab records, so an instance built by clone with tab 2 shows the
     * effect tab again. A value of 0 or any unlisted value leaves the main menu showing.
     */
    private void initializeLayout(){
        try {
            removeButton.setVisibility(View.GONE);

            titleText.setText(getResources().getString(R.string.grunge));
            grungeLayout.setVisibility(View.VISIBLE);

            updateImageLayout();
            updateProgressBar();

            switch (currentTab){
                case 1:showGrungeTab();
                    break;
                case 2:showEffectTab();
                    break;
                case 3:showRotateTab();
                    break;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity,"ImageEditorGrunge","initialize_layout",e.getMessage(),0,true,editorActivity.lifecycleState);
        }
    }

    /**
     * While the worker is alive, the bar is shown and the worker is checked every 1000 ms. Earlier
     * callbacks are removed first so only one poll loop runs. Each tick re-reads the workerThread
     * field, so once a run ends or the field is set to null the next tick hides the bar.
     */
    private void updateProgressBar(){
        try {
            if(workerThread!=null&&workerThread.isAlive()){
                editorActivity.progressBar.setVisibility(View.VISIBLE);

                if(progressHandler!=null) progressHandler.removeCallbacksAndMessages(null);
                progressHandler=new Handler(Looper.getMainLooper());
                progressHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if(workerThread!=null&&workerThread.isAlive()){
                                progressHandler.postDelayed(this,1000);
                            }
                            else{
                                editorActivity.progressBar.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            new ErrorLogger().logError(editorActivity,"ImageEditorGrunge","run",e.getMessage(),0,true,editorActivity.lifecycleState);
                        }
                    }
                },1000);
            }
            else{
                editorActivity.progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity,"ImageEditorGrunge","initialize_progressbarlayout",e.getMessage(),0,true,editorActivity.lifecycleState);
        }
    }

    private void initializeViews(@NonNull View view){
        try {
            backButton=view.findViewById(R.id.image_back);
            removeButton=view.findViewById(R.id.image_remove);
            undoButton=view.findViewById(R.id.image_undo);
            doneButton=view.findViewById(R.id.image_done);

            titleText=view.findViewById(R.id.textView);
            grungeLayout=view.findViewById(R.id.linearlayout_grunge);
            grungeButton=view.findViewById(R.id.text_grunge_grunge);
            effectButton=view.findViewById(R.id.text_grunge_effect);
            rotateButton=view.findViewById(R.id.text_grunge_rotate);

            // Drops any handler left from an earlier view, so a later call does not remove
            // callbacks on an old one.
            progressHandler=null;
        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity,"ImageEditorGrunge","initialize_var",e.getMessage(),0,true,editorActivity.lifecycleState);
        }
    }

    /**
     * Searches the activity's fragment manager and removes each of the three tab types it finds,
     * one transaction each. Clearing effectFragment means the next effect tab is created fresh.
     */
    private void removeFragment(){
        try {
            List<Fragment> fragments=editorActivity.getSupportFragmentManager().getFragments();
            for(Fragment fragment : fragments){
                if(fragment instanceof GrungeTextureTabFragment||fragment instanceof GrungeEffectTabFragment||fragment instanceof RotateTabFragment) {
                    FragmentTransaction transaction=editorActivity.getSupportFragmentManager().beginTransaction();
                    transaction.remove(fragment);
                    transaction.commit();
                }
            }

            titleText.setText(getResources().getString(R.string.grunge));
            grungeLayout.setVisibility(View.VISIBLE);
            effectFragment=null;
            currentTab=0;

            updateImageLayout();
        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity,"ImageEditorGrunge","remove_fragment",e.getMessage(),0,true,editorActivity.lifecycleState);
        }
    }

    // Result codes: 0 done, 1 error, 2 interrupted
    private int applyGrunge(boolean preview, Geometry grungeSettings){
        // Preview runs draw on scaledBitmap and final runs draw on bitmap, but both bitmaps must
        // be non-null for either kind of run.
        if(grungeSettings==null) return 1;
        try {
            if(editorActivity.scaledBitmap==null) return 1;
            if(editorActivity.bitmap==null) return 1;
            Bitmap tempBitmap;
            if(preview){
                // A mutable ARGB_8888 copy is needed because Canvas draws only onto mutable
                // bitmaps. It also leaves the source untouched for undo.
                tempBitmap=editorActivity.scaledBitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            else{
                tempBitmap=editorActivity.bitmap.copy(Bitmap.Config.ARGB_8888, true);
            }
            Canvas canvas=new Canvas(tempBitmap);

            // The texture is scaled to a square with the longer side. For example, a 1200x800
            // image gets a 1200x1200 texture, drawn at offset (0, -200), so 200 px hang over and
            // are clipped at the top and at the bottom.
            int maxSide=Math.max(tempBitmap.getWidth(),tempBitmap.getHeight());

            // getTexture is passed as a drawable resource id.
            Bitmap grungeTexture = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(),grungeSettings.getTexture()),maxSide,maxSide,true);
            // Emboss is applied before hue. Each filter works on the output of the previous
            // one, so swapping them changes the result.
            if(grungeSettings.hasEmboss()) {
                // A new GPUImage is built for each filter. The filtered bitmap becomes the input
                // for the next step.
                GPUImage imageEffectBuilder = new GPUImage(editorActivity);
                imageEffectBuilder.setImage(grungeTexture);
                imageEffectBuilder.setFilter(new GPUImageEmbossFilter(grungeSettings.getEmbossIntensity()));
                grungeTexture = imageEffectBuilder.getBitmapWithFilterApplied();
            }
            if(grungeSettings.hasHue()) {
                GPUImage imageEffectBuilder = new GPUImage(editorActivity);
                imageEffectBuilder.setImage(grungeTexture);
                imageEffectBuilder.setFilter(new GPUImageHueFilter(grungeSettings.getHueAngle()));
                grungeTexture = imageEffectBuilder.getBitmapWithFilterApplied();
            }

            // Paint alpha runs from 0 to 255 and sets how strongly the texture shows through over
            // the photo.
            Paint paint = BitmapUtility.getHighQualityPaint(editorActivity);
            paint.setAlpha(grungeSettings.getAlpha());
            Matrix matrix=buildMatrix(grungeSettings);
            // Builds the rotated and scaled texture. Passing true filters the pixels when the
            // matrix is applied.
            Bitmap result= Bitmap.createBitmap(grungeTexture,0,0,grungeTexture.getWidth(),grungeTexture.getHeight(),matrix,true);

            // Centres the texture on the image. The offset is half the size difference on each
            // axis, and it is negative on the shorter side.
            canvas.drawBitmap(result,(tempBitmap.getWidth() - maxSide) / 2f,(tempBitmap.getHeight() - maxSide) / 2f,paint);
            // Stores the result in this thread's own slot, where the runnable reads it back.
            workerBitmap.set(tempBitmap.copy(Bitmap.Config.ARGB_8888, true));
        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity,"ImageEditorGrunge","run_addgrunge",e.getMessage(),2,false,editorActivity.lifecycleState);
            return 1;
        }
        // A failed sleep means the worker thread was interrupted
        try {
            Thread.sleep(1);
        } catch (Exception e) {
            return 2;
        }
        // Code 0 is returned only when this thread's slot actually holds a bitmap.
        if(workerBitmap.get()!=null){
            return 0;
        }
        return 1;
    }

    /**
     * Runs on the main thread and reads the preview, action and interrupted keys that the runnable
     * puts in the bundle.
     */
    private final Handler messageHandler=new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message message) {
            try {
                Bundle messageBundle=message.getData();
                boolean preview=messageBundle.getBoolean("preview");
                int action=messageBundle.getInt("action");
                boolean interrupted=messageBundle.getBoolean("interrupted");

                // Runs before the early returns, so the bar is updated even for results that are
                // dropped.
                updateProgressBar();

                // Interrupted or cancelled runs return here, so they never change previewBitmap or
                // the displayed image.
                if(action==2) return;
                if(interrupted) return;

                switch (action){
                    case 0:
                        // Preview results are only displayed. Final results first save a copy of
                        // the current full bitmap to undoBitmap, then replace bitmap with a copy
                        // of the result and call the activity's resizeBitmap.
                        previewBitmap=(Bitmap) message.obj;
                        if(preview){
                            if(previewBitmap!=null) editorActivity.imageView.setImageBitmap(previewBitmap);
                        }
                        else{
                            if(editorActivity.bitmap!=null) editorActivity.undoBitmap=editorActivity.bitmap.copy(Bitmap.Config.ARGB_8888, true);
                            if(previewBitmap!=null) editorActivity.bitmap=previewBitmap.copy(Bitmap.Config.ARGB_8888, true);
                            editorActivity.resizeBitmap();
                        }
                        break;
                    // Code 1 means applyGrunge failed or the runnable caught an exception, so the
                    // error is logged.
                    case 1:
                        new ErrorLogger().logError(editorActivity,"ImageEditorGrunge","handler_addgrunge", getResources().getString(R.string.handler_error),0,true,editorActivity.lifecycleState);
                        break;
                }

                // previewBitmap may have changed above, so the visibility of undo and done is
                // worked out again.
                updateImageLayout();
            } catch (Exception e) {
                new ErrorLogger().logError(editorActivity,"ImageEditorGrunge","handler_addgrunge",e.getMessage(),0,true,editorActivity.lifecycleState);
            }
            super.handleMessage(message);
        }
    };

    /**
     * preview and the settings object are captured when the runnable is created. Changes to
     * grungeSettings made later by undo do not reach a run that is already going.
     */
    private Runnable createGrungeRunnable(final boolean preview, final Geometry grungeSettings){
        return ()->{
            Bundle messageBundle = new Bundle();
            final Message message = Message.obtain();
            try {
                int action=applyGrunge(preview,grungeSettings);
                // The field is read after the work finishes, not captured at start. Undo, back and
                // destroy set it to null, and a newer run replaces it, so a run they cancelled
                // reports itself as interrupted and its result is dropped.
                boolean interrupted=(workerThread!=Thread.currentThread()) || Thread.currentThread().isInterrupted();
                messageBundle.putInt("action", action);
                messageBundle.putBoolean("preview", preview);
                messageBundle.putBoolean("interrupted", interrupted);
                message.setData(messageBundle);
                // Null if applyGrunge failed before it stored a result in this thread's slot.
                message.obj=workerBitmap.get();
                messageHandler.sendMessage(message);
            }
            catch (Exception e){
                // An exception inside the run is reported as code 1, so the handler logs it unless
                // the run was cancelled.
                messageBundle.putInt("action", 1);
                messageBundle.putBoolean("preview", preview);

                boolean interrupted=(workerThread!=Thread.currentThread()) || Thread.currentThread().isInterrupted();
                messageBundle.putBoolean("interrupted", interrupted);
                message.setData(messageBundle);
                messageHandler.sendMessage(message);

                new ErrorLogger().logError(editorActivity,"ImageEditorGrunge","runnable_addgrunge",e.getMessage(),2,false,editorActivity.lifecycleState);
            }
        };
    }

    /**
     * Reuses the effect tab that clone passed in when there is one. The texture and rotate tabs
     * always build a new fragment and drop effectFragment.
     */
    private void showEffectTab(){
        try {
            if(effectFragment==null) effectFragment=new GrungeEffectTabFragment();

            FragmentTransaction transaction=editorActivity.getSupportFragmentManager().beginTransaction();
            // Each tab replaces the contents of framelayout_grunge, so only one tab fragment sits
            // in that frame at a time.
            transaction.replace(R.id.framelayout_grunge,effectFragment,"ImageEditorGrungeTabEffect");
            transaction.commit();

            titleText.setText(getResources().getString(R.string.effect));
            grungeLayout.setVisibility(View.GONE);
            currentTab=2;

            updateImageLayout();
        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity,"ImageEditorGrunge","show_fragmenttabeffect",e.getMessage(),0,true,editorActivity.lifecycleState);
        }
    }

    /**
     * Opens the texture picker as tab 1 and hides the main grunge menu.
     */
    private void showGrungeTab(){
        try {
            GrungeTextureTabFragment textureFragment=new GrungeTextureTabFragment();

            FragmentTransaction transaction=editorActivity.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.framelayout_grunge,textureFragment,"ImageEditorGrungeTabGrunge");
            transaction.commit();

            titleText.setText(getResources().getString(R.string.grunge));
            grungeLayout.setVisibility(View.GONE);
            effectFragment=null;
            currentTab=1;

            updateImageLayout();
        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity,"ImageEditorGrunge","show_fragmenttabgrunge",e.getMessage(),0,true,editorActivity.lifecycleState);
        }
    }

    /**
     * Opens the rotation controls as tab 3 and hides the main grunge menu.
     */
    private void showRotateTab(){
        try {
            RotateTabFragment rotateFragment=new RotateTabFragment();

            FragmentTransaction transaction=editorActivity.getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.framelayout_grunge,rotateFragment,"ImageEditorGrungeTabRotate");
            transaction.commit();

            titleText.setText(getResources().getString(R.string.rotate));
            grungeLayout.setVisibility(View.GONE);
            effectFragment=null;
            currentTab=3;

            updateImageLayout();
        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity,"ImageEditorGrunge","show_fragmenttabrotate",e.getMessage(),0,true,editorActivity.lifecycleState);
        }
    }

    /**
     * The earlier worker is stopped before the field is reassigned, so workerThread always names
     * the newest run and older runs see a mismatch. The thread is started before updateProgressBar
     * so that isAlive is already true when the bar is shown.
     */
    public void addGrunge(boolean preview){
        try {
            ThreadHelper.stopThread(editorActivity,workerThread,messageHandler,null);
            workerThread=new Thread(createGrungeRunnable(preview,grungeSettings));
            workerThread.start();
            updateProgressBar();
        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity,"ImageEditorGrunge","add_grunge",e.getMessage(),0,true,editorActivity.lifecycleState);
        }
    }

    /**
     * Builds a new instance through the state constructor, not by copying fields. When an effect
     * tab is present it is cloned too; otherwise it falls through to the shared reference.
     */
    @Override
    public GrungeEditorFragment clone(){
        try {
            if(effectFragment!=null){
                return new GrungeEditorFragment(previewBitmap,grungeSettings,workerThread,effectFragment.clone(),currentTab);
            }
        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity,"ImageEditorGrunge","clone",e.getMessage(),0,true,editorActivity.lifecycleState);
        }
        return new GrungeEditorFragment(previewBitmap,grungeSettings,workerThread,effectFragment,currentTab);
    }

    /**
     * With workerThread set to null, updateProgressBar takes its hide branch. Its poll callbacks
     * are then removed so no tick runs after teardown.
     */
    public void destroy(){
        try {
            ThreadHelper.stopThread(editorActivity,workerThread,messageHandler,null);
            workerThread=null;
            updateProgressBar();
            if(progressHandler!=null){
                progressHandler.removeCallbacksAndMessages(null);
                progressHandler=null;
            }
        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity,"ImageEditorGrunge","destroy",e.getMessage(),2,true,editorActivity.lifecycleState);
        }
    }

    /**
     * On an open tab, back returns to the main menu. On the main menu it cancels the worker, shows
     * the scaled image again and asks the activity to rebuild its own layout. An uncommitted
     * previewBitmap is left as it is, because only done commits a result.
     */
    public void executeBack(){
        try {
            if(currentTab!=0){
                removeFragment();
                return;
            }
            ThreadHelper.stopThread(editorActivity,workerThread,messageHandler,null);
            workerThread=null;
            if(editorActivity.scaledBitmap!=null){
                editorActivity.imageView.setImageBitmap(editorActivity.scaledBitmap);
            }
            updateProgressBar();
            editorActivity.initializeLayout(false,null);
        } catch (Exception e) {
            new ErrorLogger().logError(editorActivity,"ImageEditorGrunge","execute_back",e.getMessage(),2,true,editorActivity.lifecycleState);
        }
    }

}
