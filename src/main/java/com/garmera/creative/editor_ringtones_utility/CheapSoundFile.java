/*
 * Reads an audio file through a format-specific reader chosen by its file extension, then turns
 * the reader's per-frame gains into waveform heights in the range 0 to 1 for display. create()
 * looks up the last extension of the lowercased name in a map that the static block fills from the
 * four subclass factories, builds the reader, attaches the listener and calls ReadFile.
 * computeDoublesForAllZoomLevels must run after reading, because it sets the scaling fields and
 * zoom tables that getScaledHeight, SaveCache, pixelsToMillisecs and FilterData read. FilterData
 * then collects SelectionPoint entries from those heights at the current zoom level.
 */
package com.garmera.creative.editor_ringtones_utility;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base class for the audio file readers. create() picks the subclass
 * that handles a file by its extension.
 */
public class CheapSoundFile {

    /**
     * Pixel width that the zoom levels are fitted to, and the number of height lines that
     * SaveCache writes.
     */
    private final int measuredWidth = 540;
    /**
     * Set together with range and scaleFactor by computeDoublesForAllZoomLevels; getHeight maps a
     * gain g to (g * scaleFactor - minGain) / range.
     */
    protected float minGain;
    protected float range;
    protected float scaleFactor;
    /**
     * Starting multiplier for the FilterData threshold; each pass subtracts one more from it.
     */
    int filterPercentage=85;
    /**
     * Largest pixel height below 600 that GetMaxHeight has seen; it starts at 1 and only ever
     * grows, so a later call keeps any earlier maximum.
     */
    int maxheight=1;
    /**
     * Both zoom tables hold four entries, indexed by zoom level 0 to 3: the zoom factor, and the
     * curve length in pixels at that factor.
     */
    public float[] mZoomFactorByZoomLevel;
    public int[] mLenByZoomLevel;
    protected int mNumZoomLevels;
    public int mZoomLevel;
    public ArrayList<SelectionPoint> dataPointsArrayList;
    File mInputFile = null;
    ProgressListener mProgressListener = null;
    protected boolean CacheSaved = false;

    public static interface ProgressListener {
        boolean reportProgress(double fractionComplete);
    };

    // Factory method to create the right subclass based on filename
    public interface Factory {
        public CheapSoundFile create();
        public String[] getSupportedExtensions();
    }

    /**
     * The static block registers these factories in this order, so if two of them claim the same
     * extension, the later one wins in the map and the extension is listed twice.
     */
    private static final Factory[] sSubclassFactories = {
        CheapAAC.getFactory(),
        CheapAMR.getFactory(),
        CheapMP3.getFactory(),
        CheapWAV.getFactory(),
    };

    private static final ArrayList<String> sSupportedExtensions =
        new ArrayList<>();
    private static final HashMap<String, Factory> sExtensionMap =
        new HashMap<>();

    /**
     * Throws FileNotFoundException for a missing file and returns null when the name has no dot or
     * its last extension is not registered; for example "Song.Mp3" is lowercased and split into
     * "song" and "mp3", and "mp3" is the key looked up.
     */
    public static CheapSoundFile create(String fileName,
                                        ProgressListener progressListener)
        throws FileNotFoundException, IOException {
        File f = new File(fileName);
        if (!f.exists()) {
            throw new FileNotFoundException(fileName);
        }
        String name = f.getName().toLowerCase();
        String[] components = name.split("\\.");
        for (String component : components){
        }
        if (components.length < 2) {
            return null;
        }
        Factory factory = sExtensionMap.get(components[components.length - 1]);

        if (factory == null) {
            return null;
        }

        if (components.length > 0) {

            String type = components[0];
        }
        else {
            return null;
        }

        // The listener is attached before ReadFile so it is already in place while the file is
        // read.
        CheapSoundFile soundfile = factory.create();

        if (progressListener != null) {
            soundfile.setProgressListener(progressListener);
        }
        // Runs the subclass's override when it has one; the base version only records the file.
        soundfile.ReadFile(f);

        return soundfile;
    }

    /**
     * Applies the same extension rule as create, but it does not check that the file exists.
     */
    public static boolean isFilenameSupported(String filename) {
            String[] components = filename.toLowerCase().split("\\.");
            if (components.length < 2) {
            return false;
        }
        return sExtensionMap.containsKey(components[components.length - 1]);

    }

    public static String[] getSupportedExtensions() {
        return sSupportedExtensions.toArray(
            new String[sSupportedExtensions.size()]);
    }

    static {
        // Static initializers run in textual order, so this block must stay below the fields it
        // fills and reads.
        for (Factory f : sSubclassFactories) {
            for (String extension : f.getSupportedExtensions()) {
                sSupportedExtensions.add(extension);
                sExtensionMap.put(extension, f);
            }
        }
    }

    /**
     * Package-private, so readers are built inside this package, through the factories.
     */
    CheapSoundFile() {

    }

    void ReadFile(File inputFile)
        throws java.io.FileNotFoundException, java.io.IOException {
        mInputFile = inputFile;
    }

    public int getFileSizeBytes() {
        return 0;
    }

    public int getAvgBitrateKbps() {
        return 0;
    }

    public int getSampleRate() {
        return 0;
    }

    public int getChannels() {
        return 0;
    }

    public String getFiletype() {
        return "Unknown";
    }

    /**
     * The gain routines index this array directly, so a subclass that reports frames must also
     * return gains.
     */
    public int[] getFrameGains() {
        return null;
    }

    public int getSeekableFrameOffset(int frame) {
        return -1;
    }

    public int getSamplesPerFrame() {
        return 0;
    }

    public int getNumFrames() {
        return 0;
    }

    public void writewavfile(Context context, final Uri inputUri, final String outputFile, final int startTimeoffset, final int endTimeoffset,final boolean  mSeekTimeLength,final boolean  mEndTimeLength,final int wavbitrate) throws IOException {
        WriteFile(context,inputUri,outputFile,startTimeoffset, endTimeoffset, mSeekTimeLength, mEndTimeLength,wavbitrate);
    }

    /**
     * The casts do not change which method runs, since Java calls the override of the object's
     * runtime class; for an object of none of the four types, nothing is written.
     */
    public void WriteFile(Context context,Uri inputUri, String outputFile, int startTime, int endTime,boolean  mSeekTimeLength,boolean  mEndTimeLength,int wavbitrate) throws IOException {
        if (this instanceof CheapAAC) {
            ((CheapAAC) this).WriteFile(context,inputUri, outputFile, startTime, endTime, mSeekTimeLength, mEndTimeLength, wavbitrate);
        } else if (this instanceof CheapAMR) {
            ((CheapAMR) this).WriteFile(context,inputUri, outputFile, startTime, endTime, mSeekTimeLength, mEndTimeLength,wavbitrate);
        } else if (this instanceof CheapMP3) {
            ((CheapMP3) this).WriteFile(context,inputUri, outputFile, startTime, endTime, mSeekTimeLength, mEndTimeLength,wavbitrate);
        } else if (this instanceof CheapWAV) {
            ((CheapWAV) this).WriteFile(context,inputUri, outputFile, startTime, endTime, mSeekTimeLength, mEndTimeLength,wavbitrate);
        }
    }

    // Custom methods for cacheing data

    private final static char HEX_CHARS[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * Emits two lowercase hex digits per byte, high nibble first; masking with 0xF drops the sign
     * extension, so byte -1 gives "ff", and an empty array gives "".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        int charCount = 0;
        for (int i = 0; i < bytes.length; i++) {
            int j = bytes[i];
            chars[charCount++] = HEX_CHARS[(j >>> 4) & 0xF];
            chars[charCount++] = HEX_CHARS[(j) & 0xF];
        }
        return new String(chars);
    }


    /**
     * The cache file is named after the decimal hashCode of the path string, so equal paths reuse
     * one file, and any existing copy is deleted first; computeDoublesForAllZoomLevels must
     * already have run.
     */
    public void SaveCache(Context mContext,String inputFile) throws IOException {

        File cache = new File(
                mContext.getCacheDir(), String.valueOf(inputFile.hashCode()));
        if (cache.exists()) {
            cache.delete();
        }
        // createNewFile sits outside the try, so its IOException reaches the caller; a failure
        // while writing is only printed and leaves CacheSaved false.
        cache.createNewFile();
        try{
            PrintWriter out = new PrintWriter(new FileOutputStream(cache.getAbsolutePath()));
            PrintWriter spectrum = out;
            // Writes one height per line for offsets 1 to 540 at zoom level 0.
            for(int i = 1; i <= measuredWidth; i++)
                spectrum.println(getScaledHeight(mZoomFactorByZoomLevel[0], i));
            out.close();
            CacheSaved = true;
        }
        catch(IOException e)
            {
                e.printStackTrace();
        }
    }

    /**
     * Smooths each gain with its neighbours and clamps i to the last frame; for gains 3, 6, 9, 12,
     * i=1 gives (3+6+9)/3 = 6, i=0 gives 4.5, and i=10 is clamped to 3 and gives 10.5.
     */
    protected float getGain(int i, int numFrames, int[] frameGains) {
        int x = Math.min(i, numFrames - 1);
        if (numFrames < 2) {
            return frameGains[x];
        } else {
            if (x == 0) {
                return frameGains[0] / 2.0f + frameGains[1] / 2.0f;
            }
            if (x == numFrames - 1) {
                return frameGains[numFrames - 2] / 2.0f +
                    frameGains[numFrames - 1] / 2.0f;
            }
            if (x < 0) {
                return 0.0f;
            }
            return frameGains[x - 1] / 3.0f + frameGains[x] / 3.0f +
                frameGains[x + 1] / 3.0f;
        }
    }

    /**
     * Normalizes and clamps to 0..1; with scaleFactor 1, minGain 10 and range 100, a gain of 60
     * gives 0.5 and a gain of 5 gives 0.
     */
    protected float getHeight(int i, int numFrames, int[] frameGains,
            float scaleFactor, float minGain, float range) {
        float value = (getGain(i, numFrames, frameGains) * scaleFactor - minGain) / range;
        if (value < 0.0) value = 0.0f;
        if (value > 1.0) value = 1.0f;
        return value;
    }

    /* Called once to compute several different scaled versions
       of the curve to make it easy to scroll through the display. */
    public void computeDoublesForAllZoomLevels() {
        // Runs the whole gain curve once to find scaling, percentile bounds and zoom lengths.
        int numFrames = getNumFrames();
        int[] frameGains = getFrameGains();

        // Scale the gains so that the largest one fits in 255.
        float maxGain = 1.0f;
        for (int i = 0; i < numFrames; i++) {
            float gain = getGain(i, numFrames, frameGains);
            if (gain > maxGain) {
                maxGain = gain;
            }
        }
        // A peak gain of 510 gives a scaleFactor of 0.5, so the peak lands on 255; peaks up to 255
        // keep a factor of 1.
        scaleFactor = 1.0f;
        if (maxGain > 255.0) {
            scaleFactor = 255 / maxGain;
        }

        // Build histogram of 256 bins.
        int[] histogram = new int[256];
        int height;
        float maxHeight = 0;
        for (int i = 0; i < numFrames; i++) {
            float f = getGain(i, numFrames, frameGains);
            // Clamped so each height is a valid bin index from 0 to 255.
            height = (int)(f * scaleFactor);
            if (height < 0) {
                height = 0;
            }
            if (height > 255) {
                height = 255;
            }
            if (height > maxHeight){
                maxHeight = (float)height;
            }
            histogram[height]++;
        }

        // Calculate the 5-percentile bin and the
        // 99-percentile bin of the histogram.
        minGain = 0.0f;
        int sum = 0;
        // Moves minGain up past the lowest bins until about 5% of frames are counted; with 1000
        // frames it needs 50, so bins of 20, 20 and 15 end it at 3. Under 20 frames the target is
        // 0 and minGain stays 0.
        while (minGain < 255 && sum < numFrames / 20) {
            sum += histogram[(int)minGain];
            minGain++;
        }

        int count = 0;
        // Steps down from the top bin until about 1% of frames are counted, never below 2, so a
        // few spikes do not stretch the range.
        while (maxHeight > 2 && count < numFrames / 100) {
            count += histogram[(int)maxHeight];
            maxHeight--;
        }

        range = maxHeight - minGain;

        mNumZoomLevels = 4;
        mLenByZoomLevel = new int[4];
        mZoomFactorByZoomLevel = new float[4];

        // With 1080 frames the factor is 0.5, so level 0 is 540 pixels long and levels 1 to 3 show
        // 1, 2 and 3 pixels per frame.
        float zoomFactor = measuredWidth / (float) numFrames;
        if (zoomFactor < 1){
            mLenByZoomLevel[0] = Math.round(numFrames * zoomFactor);
            mZoomFactorByZoomLevel[0] = zoomFactor;
            mLenByZoomLevel[1] = numFrames;
            mZoomFactorByZoomLevel[1] = 1f;
            mLenByZoomLevel[2] = numFrames * 2;
            mZoomFactorByZoomLevel[2] = 2f;
            mLenByZoomLevel[3] = numFrames * 3;
            mZoomFactorByZoomLevel[3] = 3f;
            mZoomLevel = 0;
        }
        else {
            mLenByZoomLevel[0] = numFrames;
            mZoomFactorByZoomLevel[0] = 1f;
            mLenByZoomLevel[1] = numFrames * 2;
            mZoomFactorByZoomLevel[1] = 2f;
            mLenByZoomLevel[2] = numFrames * 3;
            mZoomFactorByZoomLevel[2] = 3f;
            mLenByZoomLevel[3] = numFrames * 4;
            mZoomFactorByZoomLevel[3] = 4f;
            mZoomLevel = 0;
            // Checks the length of the previous level before advancing, so it stops on the first
            // level longer than 540 or at level 3; with 200 frames the lengths are 200, 400, 600
            // and 800, and it ends on level 2.
            for (int i = 0; i < mNumZoomLevels; i++) {
                if (mLenByZoomLevel[mZoomLevel] - measuredWidth > 0) {
                    break;
                }
                mZoomLevel = i;
            }
        }
        // Marks the zoom tables and scaling fields as filled.
        mInitialized = true;
    }

    /**
     * The factor is truncated to an int; with factor 2, offset 2k averages frames k-1 and k, and
     * offset 2k+1 is frame k; with factor 3, offsets that fit neither rule, such as 2 or 5, return
     * 0.
     */
    protected float getZoomedInHeight(float zoomFactor, int offset) {
        int factor = (int) zoomFactor;

        if (offset == 0) {
            return 0.5f * getHeight(0, getNumFrames(), getFrameGains(),
                                 scaleFactor, minGain, range);
        } else if (offset == 1) {
            return getHeight(0, getNumFrames(), getFrameGains(),
                             scaleFactor, minGain, range);
        } else if (offset % factor == 0) {
            int value = offset / factor;
            return 0.5f * (getHeight(value - 1, getNumFrames(), getFrameGains(),
                                     scaleFactor, minGain, range) +
                          getHeight(value, getNumFrames(), getFrameGains(),
                                    scaleFactor, minGain, range));
        } else if ((offset - 1) % factor == 0) {
            return getHeight((offset - 1) / factor, getNumFrames(), getFrameGains(),
                             scaleFactor, minGain, range);
        } else {
            return 0;
        }
    }

    /**
     * With zoom 0.5, offset 10 maps to frame 20 and averages frames 20 and 21; getGain clamps past
     * the last frame.
     */
    protected float getZoomedOutHeight(float zoomFactor, int offset) {
        int value = (int) (offset / zoomFactor);
        return 0.5f * (getHeight(value, getNumFrames(), getFrameGains(),
                                 scaleFactor, minGain, range) +
                      getHeight(value + 1, getNumFrames(), getFrameGains(),
                                scaleFactor, minGain, range));
    }

    protected float getNormalHeight(int offset) {
        return  getHeight(offset, getNumFrames(), getFrameGains(),
                          scaleFactor, minGain, range);
    }

    /**
     * The exact comparison with 1 works because the tables store 1f exactly.
     */
    public float getScaledHeight(float zoomFactor, int offset) {
        if (zoomFactor == 1) {
            return getNormalHeight(offset);
        } else if (zoomFactor < 1) {
            return getZoomedOutHeight(zoomFactor, offset);
        } else {
            return getZoomedInHeight(zoomFactor, offset);
        }
    }

    /**
     * Scaled heights become pixels from 0 to 600; only heights strictly below 600 can raise
     * maxheight.
     */
    public void GetMaxHeight() {
        for (int i=0;i<mLenByZoomLevel[mZoomLevel]; i++) {
             int height = (int) ((getScaledHeight(mZoomFactorByZoomLevel[mZoomLevel], i) * 1200) / 2);
             if (height > maxheight){
                if (height < 600){
                    maxheight = height;
                }
             }
        }
    }

    /**
     * At 1152 samples per frame, 44100 Hz and zoom 1, 100 pixels give 115200000 / 44100 = 2612.24,
     * which rounds to 2612 ms.
     */
    public int pixelsToMillisecs(int pixels) {
        double zoomFactor = mZoomFactorByZoomLevel[mZoomLevel];
        return (int)(pixels * (1000.0 * getSamplesPerFrame()) / (getSampleRate() * zoomFactor) + 0.5);
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest frame: 2 s at 44100 Hz and 1152 samples
     * per frame is 76.56, which becomes 77.
     */
    public int secondsToFrames(double seconds) {
        return (int)(1.0 * seconds * getSampleRate() / getSamplesPerFrame() + 0.5);
    }

    /**
     * Repeats the scan with a lower threshold until it keeps at least 8% of the current level's
     * pixels; each pass starts from an empty list.
     */
    public void FilterData(){
        GetMaxHeight();
        dataPointsArrayList = new ArrayList<>();
        int count = mLenByZoomLevel[mZoomLevel] * 8 / 100;
        int percentage=0;
        while (dataPointsArrayList.size() < count){
            percentage++;
            dataPointsArrayList.clear();
            for (int i=0;i<mLenByZoomLevel[mZoomLevel]; i++) {
                 int currentheight = (int) ((getScaledHeight(mZoomFactorByZoomLevel[mZoomLevel], i) * 1200) / 2);
                 // The multiplier falls from 84 by one each pass; with maxheight 300, the first
                 // pass needs a height of at least 252, and each later pass needs 3 less.
                 int testheight = (maxheight * (filterPercentage - percentage));

                 //Prevents looping to higher or lower default values as this will not find results.
                 if (testheight == 0){

                        // The threshold does not depend on i, so this return happens at the start
                        // of a pass and leaves the list empty; it ends the loop after the 84th
                        // pass or when maxheight is 0.
                        return;
                 }

                 if (currentheight == 0){
                        continue;
                 }

                 // Integer division, so a point passes once currentheight * 100 reaches
                 // testheight.
                 int targetheight = currentheight * 100 / testheight;

                 if (targetheight > 0){
                 if (currentheight < 600){
                     // Records the pixel offset, its pixel height and the offset converted to
                     // milliseconds at the current zoom.
                     SelectionPoint dataToPassBack = new SelectionPoint(i, currentheight, pixelsToMillisecs(i), 0.0);
                     dataPointsArrayList.add( dataToPassBack);
                 }
                 }

            }
        }

    }

  protected boolean mInitialized;
  /**
   * Only create sets the listener, and only when one is given.
   */
  private void setProgressListener(ProgressListener progress){
    mProgressListener = progress;
  }
}
