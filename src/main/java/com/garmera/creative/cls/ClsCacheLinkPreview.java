/*
 * Saves a list of link previews to a file in the app cache directory with Java serialization. The
 * constructor builds the paths and reads any existing file into the public list, which stays null
 * if no file exists or the read fails. Callers change the list directly and then call
 * save_cachelinkpreview. That method writes on a new background thread and retries once after a
 * pause. The thread reports the result to a main-looper handler, which logs only failures.
 */
package com.garmera.creative.cls;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.garmera.creative.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

public class ClsCacheLinkPreview {

    /**
     * The caller's thread and the save thread share this list; the save thread serializes whatever
     * it holds at write time. It is null until a cache file is read or a caller assigns it.
     */
    public List<ClsLinkPreview> list_linkpreview;

    private String CACHEFOLDERPATH;
    private String CACHEFILEPATH_LINKPREVIEW;

    private Context context;

    public ClsCacheLinkPreview(Context context) {
        try {
            this.context = context;
            // The folder path is the cache directory joined directly to a resource string, so that
            // string must carry its own leading and trailing separators for LINKPREVIEW to land
            // inside the folder.
            CACHEFOLDERPATH = context.getCacheDir() + context.getResources().getString(R.string.cachefolderpath_linkpreview);
            CACHEFILEPATH_LINKPREVIEW = CACHEFOLDERPATH + "LINKPREVIEW";

            inizialize_cachelinkpreview();
        } catch (Exception ex) {
            new ClsError().add_error(context, "ClsCacheLinkPreview", "ClsCacheLinkPreview", ex.getMessage(), 0, false, 3);
        }
    }

    private void inizialize_cachelinkpreview() {
        try {
            File file = new File(CACHEFILEPATH_LINKPREVIEW);

            if (file.exists()) {
                try (FileInputStream fileinputstream = new FileInputStream(file);
                     ObjectInputStream objectinputstream = new ObjectInputStream(fileinputstream)) {
                    // The cast checks only that the object is a List; element types are not
                    // verified here. Any read failure is logged and leaves the list unchanged.
                    list_linkpreview = (List<ClsLinkPreview>) objectinputstream.readObject();
                    objectinputstream.close();
                    fileinputstream.close();
                }
            }
        } catch (Exception ex) {
            new ClsError().add_error(context, "ClsCacheLinkPreview", "inizialize_cachelinkpreview", ex.getMessage(), 0, false, 3);
        }
    }

    public void save_cachelinkpreview() {
        try {
            if (list_linkpreview != null) {
                // A null list means nothing has been loaded or assigned, so no thread starts and
                // no file is touched.
                new Thread(runnable_savecachelinkpreview).start();
            }
        } catch (Exception ex) {
            new ClsError().add_error(context, "ClsCacheLinkPreview", "save_cachelinkpreview", ex.getMessage(), 0, false, 3);
        }
    }

    private final Handler handler_savecachelinkpreview = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            try {
                Bundle bundle = message.getData();
                int action = bundle.getInt("action");

                // Action 0 means the write succeeded and is ignored. Action 1 is sent when both
                // attempts fail or an exception escapes, and only that case is logged.
                if (action == 1) {
                    new ClsError().add_error(context,"ClsCacheLinkPreview", "handler_savecachelinkpreview", "Handler received error from runnable", 1, false, 3);
                }
            } catch (Exception ex) {
                new ClsError().add_error(context, "ClsCacheLinkPreview", "handler_savecachelinkpreview", ex.getMessage(), 1, false, 3);
            }

            super.handleMessage(message);
        }
    };

    private final Runnable runnable_savecachelinkpreview = new Runnable() {
        public void run() {
            try {
                if (run_savecachelinkpreview()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("action", 0);

                    Message msg = Message.obtain();
                    msg.setData(bundle);
                    handler_savecachelinkpreview.sendMessage(msg);
                } else {
                    // retry once after a pause
                    Thread.sleep(context.getResources().getInteger(R.integer.serverurl_sleep));

                    if (run_savecachelinkpreview()) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("action", 0);

                        Message msg = Message.obtain();
                        msg.setData(bundle);
                        handler_savecachelinkpreview.sendMessage(msg);
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putInt("action", 1);

                        Message msg = Message.obtain();
                        msg.setData(bundle);
                        handler_savecachelinkpreview.sendMessage(msg);
                    }
                }
            } catch (Exception ex) {
                Bundle bundle = new Bundle();
                bundle.putInt("action", 1);

                Message msg = Message.obtain();
                msg.setData(bundle);
                handler_savecachelinkpreview.sendMessage(msg);

                new ClsError().add_error(context, "ClsCacheLinkPreview", "runnable_savecachelinkpreview", ex.getMessage(), 1, false, 3);
            }
        }
    };

    private boolean run_savecachelinkpreview() {
        boolean bresult = false;

        try {
            File filecachefolderpath = new File(CACHEFOLDERPATH);

            // The result of mkdirs is not checked. If the folder cannot be made, createNewFile
            // below throws and the attempt returns false.
            if (!filecachefolderpath.exists()) {
                filecachefolderpath.mkdirs();
            }

            File filecachelinkpreviewpath = new File(CACHEFILEPATH_LINKPREVIEW);

            // Deleting the old file lets createNewFile succeed, since it returns false when the
            // file already exists. So each write starts from an empty file.
            if (filecachelinkpreviewpath.exists()) {
                filecachelinkpreviewpath.delete();
            }

            if (filecachelinkpreviewpath.createNewFile()) {
                try (FileOutputStream fileoutputstream = new FileOutputStream(filecachelinkpreviewpath);
                     ObjectOutputStream objectoutputstream = new ObjectOutputStream(fileoutputstream)) {

                    objectoutputstream.writeObject(list_linkpreview);

                    objectoutputstream.close();
                    fileoutputstream.flush();
                    fileoutputstream.close();

                    // This is set only after the whole list is written and the streams close
                    // without an exception.
                    bresult = true;
                }
            }
        } catch (Exception ex) {
            new ClsError().add_error(context, "ClsCacheLinkPreview", "run_savecachelinkpreview", ex.getMessage(), 1, false, 3);
        }

        return bresult;
    }
}
