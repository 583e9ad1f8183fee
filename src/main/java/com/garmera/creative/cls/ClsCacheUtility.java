/*
 * Plain-text file cache in which pagetitle is the full path of the cache file and cachepath only
 * the directory created before writing. set_cache replaces the file with new content, optionally
 * encrypted through ClsSecurity. get_cache reads the file back only when it is newer than a time
 * the caller supplies, and get_lastmodified gives that time for later checks. Each method logs
 * failures through ClsError and returns its empty result instead of throwing.
 */
package com.garmera.creative.cls;

import android.content.Context;
import android.util.Base64;

import com.garmera.creative.R;
import com.garmera.creative.cls.server.ClsSecurity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class ClsCacheUtility {

    //region variable

    //region Object
    private final Context context;
    //endregion Object

    //endregion variable

    //region constructor

    public ClsCacheUtility(Context context) {
        //region Object
        this.context = context;
        //endregion Object
    }

    //endregion constructor

    //region public method

    public String get_cache(String pagetitle, long lastcheck) {
        // "" is the result for a null or empty path, a missing file, a file not newer than
        // lastcheck, or any read error.
        String cachedata = "";
        try{
            if (pagetitle != null && !pagetitle.isEmpty()) {
                File cache = new File(pagetitle);

                if(cache.exists()) {
                    // Strictly newer only. With lastcheck taken from get_lastmodified on the same
                    // unchanged file, the two times are equal and "" comes back; lastcheck 0
                    // returns any existing file.
                    if (lastcheck < cache.lastModified()) {
                        FileInputStream cachestream = new FileInputStream(cache);
                        BufferedReader cachejoin = new BufferedReader(new InputStreamReader(cachestream));

                        StringBuilder stringbuilderjoin = new StringBuilder();
                        String line;
                        // readLine drops line terminators and the lines are joined with no
                        // separator, so "a\nb" on disk comes back as "ab". The text is returned as
                        // stored, without decryption.
                        while ((line = cachejoin.readLine()) != null) {
                            stringbuilderjoin.append(line);
                        }

                        cachejoin.close();
                        cachestream.close();

                        cachedata = stringbuilderjoin.toString();
                    }
                }

            }
        } catch (Exception e) {
            new ClsError().add_error(context, "ClsCacheUtility", "get_cache", e.getMessage(), 0, false, 3);
        }
        return cachedata;
    }

    public long get_lastmodified(String pagetitle) {
        // 0 for a missing file or bad path; used as lastcheck, it lets get_cache return any file
        // that exists.
        long lastmodified = 0;

        try {
            if (pagetitle != null && !pagetitle.isEmpty()) {
                File cache = new File(pagetitle);
                if(cache.exists()) {
                    lastmodified = cache.lastModified();
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsCacheUtility", "get_lastmodified", e.getMessage(), 0, false, 3);
        }

        return lastmodified;
    }

    public void remove_cache(String pagetitle) {
        try{
            if (pagetitle != null && !pagetitle.isEmpty()) {
                File cache = new File(pagetitle);
                if(cache.exists()) {
                    cache.delete();
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsCacheUtility", "remove_cache", e.getMessage(), 0, false, 3);
        }
    }

    public void set_cache(String cachepath, String pagetitle, String pagecontent, boolean encrypt) {
        try{
            // Nothing is written when any of the three strings is null or empty.
            if (cachepath != null && !cachepath.isEmpty() && pagetitle != null && !pagetitle.isEmpty() && pagecontent != null && !pagecontent.isEmpty()) {
                File path = new File(cachepath);
                if (!path.exists())path.mkdirs();

                // Old file is deleted first so createNewFile can succeed. If the delete fails,
                // createNewFile returns false and the old content stays.
                remove_cache(pagetitle);

                File cache = new File(pagetitle);

                if (cache.createNewFile()) {
                    String pagecontentdata = "";

                    // With encrypt set, the file holds the output of security.encrypt rather than
                    // pagecontent itself.
                    if (encrypt) {
                        ClsSecurity security = new ClsSecurity(this.context);
                        String iv = security.get_iv();
                        pagecontentdata = security.encrypt(pagecontent);
                    } else {
                        pagecontentdata = pagecontent;
                    }

                    FileOutputStream cachestream = new FileOutputStream(cache);
                    OutputStreamWriter cachejoin = new OutputStreamWriter(cachestream);
                    cachejoin.append(pagecontentdata);
                    cachejoin.close();
                    cachestream.flush();
                    cachestream.close();
                }
            }
        } catch (Exception e) {
            new ClsError().add_error(this.context, "ClsCacheUtility", "set_cache", e.getMessage(), 0, false, 3);
        }
    }

    //endregion public method
}
