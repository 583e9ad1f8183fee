/*
 * Sends files to the app's PHP endpoints over HttpURLConnection. uploadFile streams a local file
 * as a multipart POST to the primary server. moveFile asks whichever server hosts a file to rename
 * it, or reports the file for manual deletion when its host matches neither server. Both build
 * URLs from string resources, send a control value from ClsServerControl, use one timeout resource
 * for both connect and read, and treat exactly the reply Ok as success. Upload progress goes to
 * the listener registered through setHttpUtilityStreamListener, and failures are logged through
 * ClsError and returned as false.
 */
package com.garmera.creative.http_utility;

import android.content.Context;
import android.net.Uri;

import com.garmera.creative.R;
import com.garmera.creative.cls.ClsError;
import com.garmera.creative.cls.ClsServerControl;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtility {

    /**
     * Source of resources for server addresses and timeouts; also passed to ClsServerControl and
     * ClsError.
     */
    private Context context;
    private HttpUtilityStreamListener listener;

    public HttpUtility(Context cont) {
        this.context = cont;
    }

    /**
     * Returns true only when the server body, with its line breaks removed, equals Ok; any
     * exception is logged and gives false.
     */
    public boolean uploadFile(String filesnf, String destdir) {
        FileInputStream fIn = null;
        HttpURLConnection conn = null;
        try {

            String filePath = filesnf;
            String serverURL = "https://" + this.context.getResources().getString(R.string.serverurl_primary) + this.context.getResources().getString(R.string.serverurl_phpfile) + "upload_file.php";
            File fileIn = new File(filePath);
            fIn = new FileInputStream(fileIn);

            conn = (HttpURLConnection) new URL(serverURL).openConnection();
            conn.setConnectTimeout(this.context.getResources().getInteger(R.integer.serverurl_timeout));
            conn.setReadTimeout(this.context.getResources().getInteger(R.integer.serverurl_timeout));
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            // The boundary ***** declared here must match the --***** opener and the --*****--
            // closer written into the body.
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=*****");
            conn.setRequestProperty("control", Uri.encode(new ClsServerControl(context).get_control()));
            // The destination folder travels as a request header, not as a form field.
            conn.setRequestProperty("path", destdir);

            DataOutputStream output = new DataOutputStream(conn.getOutputStream());
            output.writeBytes("--*****\r\n");
            output.writeBytes("Content-Disposition: form-data; name=\"uploadfile\";filename=\"" + filePath + "\"\r\n");
            output.writeBytes("\r\n");

            // Chunks are capped at 1 MiB. A 2.5 MiB file goes out as 1 MiB, 1 MiB and 0.5 MiB;
            // after that, available returns 0, the read asks for 0 bytes and gets 0, and the loop
            // ends. An empty file sends only the part header and the closing boundary.
            int serverBufferSize = 1048576;
            int bytesReadRem = fIn.available();
            int bufferSize = Math.min(bytesReadRem, serverBufferSize);
            byte[] buffer = new byte[bufferSize];

            int bytesRead = fIn.read(buffer, 0, bufferSize);

            while (bytesRead > 0) {
                output.write(buffer, 0, bytesRead);
                // Reports each chunk size to the registered listener, so the caller can add the
                // sizes up for progress.
                listener.HttpUtilityStream(bytesRead);
                bytesReadRem = fIn.available();
                bufferSize = Math.min(bytesReadRem, serverBufferSize);
                bytesRead = fIn.read(buffer, 0, bufferSize);
            }

            output.writeBytes("\r\n");
            output.writeBytes("--*****--\r\n");

            fIn.close();

            output.flush();
            output.close();

            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            String line = null;
            StringBuilder sb = new StringBuilder();

            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            reader.close();
            conn.disconnect();

            String buff = sb.toString();

            if (buff.equals("Ok")) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            new ClsError().add_error(context, "HttpUtility", "uploadFile", e.getMessage(), 2, false, 3);
            return false;
        } finally {
            // Releases the file and the connection even when an exception was thrown mid-upload.
            if (fIn != null) {
                try {
                    fIn.close();
                } catch (IOException ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public boolean moveFile(String file, String fileold, String filenew) {
        try {

            // The request host follows the file's host: an empty name or a primary-server URL
            // (http or https) goes to the primary move_file.php, and a secondary-server URL goes
            // to the secondary one; the request itself always uses https.
            String serverURL = "";

            if (file.isEmpty() || file.startsWith("https://" + this.context.getResources().getString(R.string.serverurl_primary)) || file.startsWith("http://" + this.context.getResources().getString(R.string.serverurl_primary))) {
                serverURL = "https://" + this.context.getResources().getString(R.string.serverurl_primary) + this.context.getResources().getString(R.string.serverurl_phpfile) + "move_file.php";
            } else if (file.startsWith("https://" + this.context.getResources().getString(R.string.serverurl_secondary)) || file.startsWith("http://" + this.context.getResources().getString(R.string.serverurl_secondary))) {
                serverURL = "https://" + this.context.getResources().getString(R.string.serverurl_secondary) + this.context.getResources().getString(R.string.serverurl_phpfile) + "move_file.php";
            }

            String data = "";

            if (!serverURL.isEmpty()) {
                // Values are percent-encoded with Uri.encode, so names containing & or = keep the
                // form body intact.
                data = "control=" + Uri.encode(new ClsServerControl(context).get_control()) + "&oldfile=" + Uri.encode(fileold) + "&newfile=" + Uri.encode(filenew);
            } else {
                // A file on neither server is not moved; its URL is sent to the primary server's
                // report endpoint instead, so true then means the report was accepted, not that
                // the file moved.
                serverURL = "https://" + this.context.getResources().getString(R.string.serverurl_primary) + this.context.getResources().getString(R.string.serverurl_phpfile) + "report_manuallydeletefile.php";
                data = "control=" + Uri.encode(new ClsServerControl(context).get_control()) + "&url=" + Uri.encode(file);
            }

            String buff;

            HttpURLConnection conn = (HttpURLConnection) new URL(serverURL).openConnection();
            conn.setConnectTimeout(this.context.getResources().getInteger(R.integer.serverurl_timeout));
            conn.setReadTimeout(this.context.getResources().getInteger(R.integer.serverurl_timeout));
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");

            OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
            wr.write(data);
            wr.flush();
            wr.close();

            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            String line = null;
            StringBuilder sb = new StringBuilder();

            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            reader.close();
            conn.disconnect();

            buff = sb.toString();

            // Uses the same exact Ok check as uploadFile.
            if (buff.equals("Ok")) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            new ClsError().add_error(context, "HttpUtility", "moveFile", e.getMessage(), 2, false, 3);
            return false;
        }
    }

    /**
     * Must be called before uploadFile, which reports every chunk to this listener.
     */
    public void setHttpUtilityStreamListener(HttpUtilityStreamListener listen) {
        listener = listen;
    }

}
