/*
 * Shows a one-column list of fonts to choose from: a default entry, a fixed set of bundled font
 * resources, and any font files copied earlier into a cache folder, all sorted by name. Picking an
 * entry goes through selectFont, which stores the entry's resource id and file path in the font
 * preferences, sets RESULT_OK and leaves the screen through FinishUtility. The toolbar's add
 * action opens the system content picker for TTF files. Its result callback copies the chosen file
 * into the same cache folder under a free name, checks that it loads as a Typeface, and selects
 * it. Each lifecycle hook updates the state field and forwards to the ad manager, and any failure
 * is sent to the error logger instead of being thrown.
 */
package com.garmera.creative.editor_font;

import ads.AdsManager;
import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import font.FontHelper;
import font.FontItem;
import analytics.ScreenTracker;
import app.core.ErrorLogger;
import app.core.FinishUtility;
import app.core.ThemeUtility;

import com.garmera.creative.R;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class FontActivity extends AppCompatActivity {

    /**
     * Vertical single-column list of fonts; it gets its adapter at the end of initializeFont.
     */
    private RecyclerView fontList;

    /**
     * Receives the chosen font's resource id and path in selectFont. It is created in
     * initializeVar before initializeFont runs, so both list selection and the picker callback can
     * use it.
     */
    private FontHelper fontPreferences;
    
    /**
     * Folder for fonts copied by the picker. It is built by plain string concatenation, and the
     * picker callback appends file names directly to it, so the resource string must end in a path
     * separator for copied files to land inside the folder that initializeFont lists.
     */
    private String cachePath;

    /**
     * Lifecycle marker passed as the last argument to every ErrorLogger call: 0 from creation,
     * start and resume, 1 after pause or stop, and 2 once destroy begins.
     */
    public int state;

    /**
     * Created in initializeVar and then used by the resume, pause and destroy hooks.
     */
    private AdsManager adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first. initializeVar then looks up the toolbar and list views,
        // so it comes after the ThemeUtility call that receives the layout id. An exception here
        // is logged, not rethrown, so the activity stays open even if setup stopped part way.
        try {
            super.onCreate(savedInstanceState);
            ThemeUtility.setTheme(this, R.layout.font_activity);
            initializeVar();
            initializeClick();
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "FontActivity", "onCreate", e.getMessage(), 0, true, state);
        }
    }

    public void surtic() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Supplies the add item that onOptionsItemSelected maps to openFontPicker.
            getMenuInflater().inflate(R.menu.toolbar_menu_font, menu);
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "FontActivity", "onCreateOptionsMenu", e.getMessage(), 0, true, state);
        }
        // Returns true even when inflation threw and was logged.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // The up arrow leaves through FinishUtility, the same path as the back callback, and
            // the add item starts the font picker. The superclass handler is still called for
            // every item afterwards.
            if (item.getItemId() == android.R.id.home) {
                FinishUtility.finishToHome(this);
            }
            else if (item.getItemId() == R.id.menu_add) {
                openFontPicker();
            }
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "FontActivity", "onOptionsItemSelected", e.getMessage(), 2, true, state);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        try {
            state = 0;
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "FontActivity", "onStart", e.getMessage(), 0, true, state);
        }
        super.onStart();
    }

    @Override
    public void onDestroy() {
        try {
            // The state is set to 2 before the ad manager is destroyed, so an error logged from
            // that call already reports the destroyed phase.
            state = 2;
            adManager.destroy();
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "FontActivity", "onDestroy", e.getMessage(), 0, true, state);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        try {
            // The state is set before the banner is paused, so a failure in pauseBanner is logged
            // with state 1.
            state = 1;
            adManager.pauseBanner();
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "FontActivity", "onPause", e.getMessage(), 0, true, state);
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        try {
            state = 1;
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "FontActivity", "onStop", e.getMessage(), 0, true, state);
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        try {
            // Marks the screen active again before the ads resume; this pairs with the pause hook
            // above.
            state = 0;
            adManager.resume();
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "FontActivity", "onResume", e.getMessage(), 0, true, state);
        }
        super.onResume();
    }

    private void initializeVar() {
        try {
            // The ad manager is created first because the lifecycle hooks call it. If a later step
            // in this method throws, the ad manager still exists.
            adManager = new AdsManager(this);

            state = 0;

            Toolbar toolbar = findViewById(R.id.toolbar_homescreencard);
            // The toolbar becomes the action bar, so the up arrow enabled below arrives in
            // onOptionsItemSelected as android.R.id.home.
            setSupportActionBar(toolbar);
            setTitle(getResources().getString(R.string.font));
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

            fontList = findViewById(R.id.recyclerview_font);
            // Adapter changes do not resize the list, and the item animator is turned off, so rows
            // change without animation.
            fontList.setHasFixedSize(true);
            fontList.setItemAnimator(null);
            // A span count of 1 with vertical orientation gives one full-width column.
            GridLayoutManager fontListManager = new GridLayoutManager(this, 1, RecyclerView.VERTICAL, false);
            fontList.setLayoutManager(fontListManager);

            fontPreferences = new FontHelper(this);

            // cachePath must be set before initializeFont, which reads this folder to find the
            // copied fonts.
            cachePath = getCacheDir() + getResources().getString(R.string.cachefolderpath_font);

            // Runs after fontList has its layout manager and fontPreferences exists, because the
            // adapter built there is attached to the list.
            initializeFont();

            // The banner loads only after the list is built. If an earlier step throws, the catch
            // below skips the banner and the screen tracking.
            adManager.loadBanner();

            ScreenTracker screenTracker = new ScreenTracker(this);
            screenTracker.trackScreen("FontActivity");
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "FontActivity", "initialize_var", e.getMessage(), 0, true, state);
        }
    }

    private void initializeClick() {
        try {
            // Enabled from the start, so the system back action always goes through finishToHome
            // instead of the default finish.
            getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    try {
                        FinishUtility.finishToHome(FontActivity.this);
                    }
                    catch (Exception e) {
                        new ErrorLogger().logError(FontActivity.this, "FontActivity", "handleOnBackPressed", e.getMessage(), 2, true, state);
                    }
                }
            });

        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "FontActivity", "initialize_click", e.getMessage(), 0, true, state);
        }
    }

    private void initializeFont() {
        try {
            // A new list is built and then sorted, so the insertion order below has no effect on
            // the order shown.
            List<FontItem> newFontArray = new ArrayList<>();

            // Resource id 0 and an empty path mark the default entry, which names neither a
            // bundled font nor a file.
            FontItem defaultFont = new FontItem();
            defaultFont.setName("Default");
            defaultFont.setResourceId(0);
            defaultFont.setPath("");
            newFontArray.add(defaultFont);

            // Bundled fonts carry their font resource id and an empty path. Only entries loaded
            // from the cache folder have a path.
            FontItem aebasNeueRegularFont = new FontItem();
            aebasNeueRegularFont.setName("Aebas Neue Regular");
            aebasNeueRegularFont.setResourceId(R.font.aebas_neue_regular);
            aebasNeueRegularFont.setPath("");
            newFontArray.add(aebasNeueRegularFont);

            FontItem anotherAlightFont = new FontItem();
            anotherAlightFont.setName("Another Alight");
            anotherAlightFont.setResourceId(R.font.another_alight);
            anotherAlightFont.setPath("");
            newFontArray.add(anotherAlightFont);

            FontItem bigNoodleTitlingObliqueFont = new FontItem();
            bigNoodleTitlingObliqueFont.setName("Big Noodle Titling Oblique");
            bigNoodleTitlingObliqueFont.setResourceId(R.font.big_noodle_titling_oblique);
            bigNoodleTitlingObliqueFont.setPath("");
            newFontArray.add(bigNoodleTitlingObliqueFont);

            FontItem bigNoodleTitlingFont = new FontItem();
            bigNoodleTitlingFont.setName("Big Noodle Titling");
            bigNoodleTitlingFont.setResourceId(R.font.big_noodle_titling);
            bigNoodleTitlingFont.setPath("");
            newFontArray.add(bigNoodleTitlingFont);

            FontItem robotoSlabBoldFont = new FontItem();
            robotoSlabBoldFont.setName("Roboto Slab Bold");
            robotoSlabBoldFont.setResourceId(R.font.robotoslab_bold);
            robotoSlabBoldFont.setPath("");
            newFontArray.add(robotoSlabBoldFont);

            FontItem robotoSlabLightFont = new FontItem();
            robotoSlabLightFont.setName("Roboto Slab Light");
            robotoSlabLightFont.setResourceId(R.font.robotoslab_light);
            robotoSlabLightFont.setPath("");
            newFontArray.add(robotoSlabLightFont);

            FontItem robotoSlabRegularFont = new FontItem();
            robotoSlabRegularFont.setName("Roboto Slab Regular");
            robotoSlabRegularFont.setResourceId(R.font.robotoslab_regular);
            robotoSlabRegularFont.setPath("");
            newFontArray.add(robotoSlabRegularFont);

            FontItem robotoSlabThinFont = new FontItem();
            robotoSlabThinFont.setName("Roboto Slab Thin");
            robotoSlabThinFont.setResourceId(R.font.robotoslab_thin);
            robotoSlabThinFont.setPath("");
            newFontArray.add(robotoSlabThinFont);

            FontItem cinzelBlackFont = new FontItem();
            cinzelBlackFont.setName("Cinzel Black");
            cinzelBlackFont.setResourceId(R.font.cinzel_black);
            cinzelBlackFont.setPath("");
            newFontArray.add(cinzelBlackFont);

            FontItem cinzelBoldFont = new FontItem();
            cinzelBoldFont.setName("Cinzel Bold");
            cinzelBoldFont.setResourceId(R.font.cinzel_bold);
            cinzelBoldFont.setPath("");
            newFontArray.add(cinzelBoldFont);

            FontItem cinzelRegularFont = new FontItem();
            cinzelRegularFont.setName("Cinzel Regular");
            cinzelRegularFont.setResourceId(R.font.cinzel_regular);
            cinzelRegularFont.setPath("");
            newFontArray.add(cinzelRegularFont);

            FontItem domineBoldFont = new FontItem();
            domineBoldFont.setName("Domine Bold");
            domineBoldFont.setResourceId(R.font.domine_bold);
            domineBoldFont.setPath("");
            newFontArray.add(domineBoldFont);

            FontItem domineRegularFont = new FontItem();
            domineRegularFont.setName("Domine Regular");
            domineRegularFont.setResourceId(R.font.domine_regular);
            domineRegularFont.setPath("");
            newFontArray.add(domineRegularFont);

            FontItem notableRegularFont = new FontItem();
            notableRegularFont.setName("Notable Regular");
            notableRegularFont.setResourceId(R.font.notable_regular);
            notableRegularFont.setPath("");
            newFontArray.add(notableRegularFont);

            FontItem oswaldBoldFont = new FontItem();
            oswaldBoldFont.setName("Oswald Bold");
            oswaldBoldFont.setResourceId(R.font.oswald_bold);
            oswaldBoldFont.setPath("");
            newFontArray.add(oswaldBoldFont);

            FontItem oswaldExtraLightFont = new FontItem();
            oswaldExtraLightFont.setName("Oswald Extra Light");
            oswaldExtraLightFont.setResourceId(R.font.oswald_extra_light);
            oswaldExtraLightFont.setPath("");
            newFontArray.add(oswaldExtraLightFont);

            FontItem oswaldLightFont = new FontItem();
            oswaldLightFont.setName("Oswald Light");
            oswaldLightFont.setResourceId(R.font.oswald_light);
            oswaldLightFont.setPath("");
            newFontArray.add(oswaldLightFont);

            FontItem oswladMediumFont = new FontItem();
            oswladMediumFont.setName("Oswald Medium");
            oswladMediumFont.setResourceId(R.font.oswald_medium);
            oswladMediumFont.setPath("");
            newFontArray.add(oswladMediumFont);

            FontItem oswaldRegularFont = new FontItem();
            oswaldRegularFont.setName("Oswald Regular");
            oswaldRegularFont.setResourceId(R.font.oswald_regular);
            oswaldRegularFont.setPath("");
            newFontArray.add(oswaldRegularFont);

            FontItem oswaldSemiBoldFont = new FontItem();
            oswaldSemiBoldFont.setName("Oswald Semi Bold");
            oswaldSemiBoldFont.setResourceId(R.font.oswald_semi_bold);
            oswaldSemiBoldFont.setPath("");
            newFontArray.add(oswaldSemiBoldFont);

            FontItem srisakdiBoldFont = new FontItem();
            srisakdiBoldFont.setName("Srisakdi Bold");
            srisakdiBoldFont.setResourceId(R.font.srisakdi_bold);
            srisakdiBoldFont.setPath("");
            newFontArray.add(srisakdiBoldFont);

            FontItem srisakdiRegularFont = new FontItem();
            srisakdiRegularFont.setName("Srisakdi Regular");
            srisakdiRegularFont.setResourceId(R.font.srisakdi_regular);
            srisakdiRegularFont.setPath("");
            newFontArray.add(srisakdiRegularFont);

            FontItem righteousRegularFont = new FontItem();
            righteousRegularFont.setName("Righteous Regular");
            righteousRegularFont.setResourceId(R.font.righteous_regular);
            righteousRegularFont.setPath("");
            newFontArray.add(righteousRegularFont);

            FontItem fredokaOneRegularFont = new FontItem();
            fredokaOneRegularFont.setName("Fredoka One Regular");
            fredokaOneRegularFont.setResourceId(R.font.fredoka_one_regular);
            fredokaOneRegularFont.setPath("");
            newFontArray.add(fredokaOneRegularFont);

            FontItem poiretOneRegularFont = new FontItem();
            poiretOneRegularFont.setName("Poiret One Regular");
            poiretOneRegularFont.setResourceId(R.font.poiret_one_regular);
            poiretOneRegularFont.setPath("");
            newFontArray.add(poiretOneRegularFont);

            FontItem monotonRegularFont = new FontItem();
            monotonRegularFont.setName("Monoton Regular");
            monotonRegularFont.setResourceId(R.font.monoton_regular);
            monotonRegularFont.setPath("");
            newFontArray.add(monotonRegularFont);

            FontItem pacificoRegularFont = new FontItem();
            pacificoRegularFont.setName("Pacifico Regular");
            pacificoRegularFont.setResourceId(R.font.pacifico_regular);
            pacificoRegularFont.setPath("");
            newFontArray.add(pacificoRegularFont);

            FontItem spaceMonoBoldFont = new FontItem();
            spaceMonoBoldFont.setName("Space Mono Bold");
            spaceMonoBoldFont.setResourceId(R.font.space_mono_bold);
            spaceMonoBoldFont.setPath("");
            newFontArray.add(spaceMonoBoldFont);

            FontItem spaceMonoBoldItalicFont = new FontItem();
            spaceMonoBoldItalicFont.setName("Space Mono Bold Italic");
            spaceMonoBoldItalicFont.setResourceId(R.font.space_mono_bold_italic);
            spaceMonoBoldItalicFont.setPath("");
            newFontArray.add(spaceMonoBoldItalicFont);

            FontItem spaceMonoItalicFont = new FontItem();
            spaceMonoItalicFont.setName("Space Mono Italic");
            spaceMonoItalicFont.setResourceId(R.font.space_mono_italic);
            spaceMonoItalicFont.setPath("");
            newFontArray.add(spaceMonoItalicFont);

            FontItem spaceMonoRegularFont = new FontItem();
            spaceMonoRegularFont.setName("Space Mono Regular");
            spaceMonoRegularFont.setResourceId(R.font.space_mono_regular);
            spaceMonoRegularFont.setPath("");
            newFontArray.add(spaceMonoRegularFont);

            FontItem montserratMediumFont = new FontItem();
            montserratMediumFont.setName("Montserrat Medium");
            montserratMediumFont.setResourceId(R.font.montserrat_medium);
            montserratMediumFont.setPath("");
            newFontArray.add(montserratMediumFont);

            // The cache scan has its own try, so a failure here still leaves the bundled fonts
            // listed.
            try {
                File fontFolder = new File(cachePath);
                // listFiles returns null when the folder does not exist yet, for example before
                // any font has been picked. The list then holds only the bundled entries.
                File[] fontListBuffer = fontFolder.listFiles();
                if (fontListBuffer != null) {
                    for (File file : fontListBuffer) {
                        // Each file has its own try, so one unreadable file is skipped while the
                        // rest are still listed.
                        try {
                            if (file.isFile()) {
                                // Only files that Typeface can load are listed. A file left behind
                                // by a failed pick is skipped here.
                                Typeface typeface = Typeface.createFromFile(file.getPath());
                                if (typeface != null) {
                                    String name = null;
                                    // The name is the file name without its last extension. For
                                    // example, "Oswald(1).ttf" gives "Oswald(1)" and "a.b.ttf"
                                    // gives "a.b".
                                    if (file.getName().lastIndexOf(".") >= 0) {
                                        name = file.getName().substring(0, file.getName().lastIndexOf("."));
                                    }
                                    // A name with no dot, or one like ".ttf" that yields an empty
                                    // name, falls back to the generic font label.
                                    if (name == null || name.isEmpty()) {
                                        name = getResources().getString(R.string.font);
                                    }
                                    FontItem fontItem = new FontItem();
                                    fontItem.setName(name);
                                    // Copied fonts use resource id 0 and the absolute file path,
                                    // the same shape the picker callback builds.
                                    fontItem.setResourceId(0);
                                    fontItem.setPath(file.getPath());
                                    newFontArray.add(fontItem);
                                }
                            }
                        }
                        catch (Exception ignored) {

                        }
                    }
                }
            }
            catch (Exception ignored) {

            }

            // Names are compared in plain String order, which is case-sensitive with capitals
            // before lowercase. "Default" therefore falls between "Cinzel Regular" and "Domine
            // Bold", not at the top. The sort is stable, so duplicate names keep their insertion
            // order.
            newFontArray.sort(Comparator.comparing(FontItem::getName));

            // The adapter gets its own copy of the sorted list.
            FontAdapter fontAdapter = new FontAdapter(new ArrayList<>(newFontArray), this);
            fontList.setAdapter(fontAdapter);
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "FontActivity", "initialize_font", e.getMessage(), 0, true, state);
        }
    }

    private void openFontPicker() {
        try {
            // Asks any app that can supply content of type font/ttf. The result arrives in
            // fontPickerLauncher's callback, not here.
            Intent fontPickerIntent = new Intent();
            fontPickerIntent.setType("font/ttf");
            fontPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
            fontPickerLauncher.launch(fontPickerIntent);
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "FontActivity", "open_fontpicker", e.getMessage(), 2, true, state);
        }
    }

    /**
     * Public, so it can be called from outside this class; the picker callback also calls it. The
     * preferences receive both fields, so a bundled font stores its id and an empty path, while a
     * copied font stores id 0 and its file path.
     */
    public void selectFont(FontItem fontItem) {
        try {
            fontPreferences.setResourceId(fontItem.getResourceId());
            fontPreferences.setPath(fontItem.getPath());
            // The result intent carries no extras. The choice travels only through
            // fontPreferences.
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            FinishUtility.finishToHome(this);
        }
        catch (Exception e) {
            new ErrorLogger().logError(this, "FontActivity", "select_font", e.getMessage(), 2, true, state);
        }
    }

    /**
     * Registered in a field initializer, so the registration happens at construction, before the
     * activity starts, as the Activity Result API requires.
     */
    private final ActivityResultLauncher<Intent> fontPickerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new androidx.activity.result.ActivityResultCallback<ActivityResult>() {

                @Override
                public void onActivityResult(ActivityResult result) {
                    try {
                        // A cancelled pick, or a result without a URI, ends the callback without
                        // any message.
                        if (result.getResultCode() == RESULT_OK) {
                            Intent data = result.getData();
                            if (data != null && data.getData() != null) {
                                Uri fontUri = data.getData();
                                if (fontUri != null) {
                                    String fileName = null;
                                    String fileExtension = null;
                                    Cursor cursor = null;
                                    try {
                                        // Only content URIs are queried for a display name. Other
                                        // schemes leave fileName null, so the fallback name below
                                        // is used.
                                        if (fontUri.getScheme() != null && fontUri.getScheme().equals("content")) {
                                            cursor = getContentResolver().query(fontUri, null, null, null, null);
                                            try {
                                                if (cursor != null && cursor.moveToFirst()) {
                                                    // A provider without a DISPLAY_NAME column gives
                                                    // index -1, and the name stays null.
                                                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                                                    if (nameIndex >= 0) {
                                                        fileName = cursor.getString(nameIndex);
                                                    }
                                                }
                                            }
                                            catch (Exception ignored) {

                                            }
                                        }
                                    }
                                    catch (Exception ignored) {

                                    }

                                    // The cursor is closed here, outside the query's own try, so
                                    // it is closed whether or not reading the name threw.
                                    try {
                                        if (cursor != null) {
                                            cursor.close();
                                        }

                                        if (fileName != null) {
                                            // Keep only the last path segment of the provider's display name
                                            fileName = new File(fileName).getName();
                                        }

                                        // The name is split at its last dot. For example, "My
                                        // Font.ttf" gives the name "My Font" and the extension
                                        // ".ttf", while "Regular" keeps the whole name and leaves
                                        // the extension null.
                                        if (fileName != null && fileName.lastIndexOf(".") >= 0) {
                                            fileExtension = fileName.substring(fileName.lastIndexOf("."));
                                            fileName = fileName.substring(0, fileName.lastIndexOf("."));
                                        }
                                    }
                                    catch (Exception ignored) {

                                    }

                                    // A missing or empty name, as from a display name of ".ttf",
                                    // becomes the generic font label.
                                    if (fileName == null || fileName.isEmpty()) {
                                        fileName = getResources().getString(R.string.font);
                                    }

                                    // Without an extension the copy is saved as .ttf, which
                                    // matches the type the picker asked for.
                                    if (fileExtension == null || fileExtension.isEmpty()) {
                                        fileExtension = ".ttf";
                                    }

                                    // The folder is created on the first pick; later picks find it
                                    // already present.
                                    File fontFolder = new File(cachePath);
                                    if (!fontFolder.exists()) {
                                        fontFolder.mkdirs();
                                    }

                                    // The copy is named after the picked file, so picking
                                    // "Oswald.ttf" writes cachePath + "Oswald.ttf".
                                    String fontFilePath = cachePath + fileName + fileExtension;
                                    File fontFile = new File(fontFilePath);
                                    if (fontFile.exists()) {
                                        // Append an index until the file name is free
                                        int fontIndex = 0;
                                        // For example, if "Oswald.ttf" and "Oswald(1).ttf" exist,
                                        // the loop tries "(1)" and then stops at "Oswald(2).ttf".
                                        // The counting restarts at 1 on every pick.
                                        while (fontFile.exists()) {
                                            fontIndex++;
                                            fontFilePath = cachePath + fileName + "(" + fontIndex + ")" + fileExtension;
                                            fontFile = new File(fontFilePath);
                                        }
                                    }

                                    // Copying and selection run only when this call creates the
                                    // file. If it returns false, the callback ends without a
                                    // message.
                                    if (fontFile.createNewFile()) {
                                        try (FileOutputStream fos = new FileOutputStream(fontFile);
                                             InputStream in = getContentResolver().openInputStream(fontUri)) {

                                        // The content is copied in 1024-byte chunks until read
                                        // returns -1.
                                        byte[] buffer = new byte[1024];
                                        int len;
                                        // If the resolver gives no stream, the new file stays
                                        // empty, and the Typeface check below decides the outcome.
                                        if (in != null) {
                                            while ((len = in.read(buffer)) != -1) {
                                                fos.write(buffer, 0, len);
                                            }
                                            in.close();
                                        }

                                        fos.flush();
                                        fos.close();
                                        }

                                        try {
                                            // The copy is loaded from its cache path to prove it
                                            // is a usable font before it is selected. On failure a
                                            // font_error toast is shown, and the file stays in the
                                            // folder, where initializeFont skips it.
                                            Typeface typeface = Typeface.createFromFile(fontFilePath);
                                            if (typeface != null) {
                                                FontItem fontItem = new FontItem();
                                                fontItem.setName(fileName);
                                                fontItem.setResourceId(0);
                                                fontItem.setPath(fontFilePath);
                                                // reset is called before selectFont stores this
                                                // entry, which always has resource id 0 and the new
                                                // cache path.
                                                fontPreferences.reset();
                                                selectFont(fontItem);
                                            }
                                            else {
                                                Toast.makeText(FontActivity.this, FontActivity.this.getResources().getString(R.string.font_error), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                        catch (Exception e) {
                                            Toast.makeText(FontActivity.this, FontActivity.this.getResources().getString(R.string.font_error), Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                }
                            }
                        }
                    }
                    catch (Exception e) {
                        // Errors not caught inside, such as I/O failures from createNewFile or the
                        // copy streams, end up here and are logged. No toast is shown for them.
                        new ErrorLogger().logError(FontActivity.this, "FontActivity", "onActivityResult", e.getMessage(), 0, true, state);
                    }
                }
            }
    );
}
