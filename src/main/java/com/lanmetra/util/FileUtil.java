/*
 * Reads app assets and files into strings, logs directory listings, downloads a URL into a file in
 * external or private storage, and offers small path helpers. Downloads to external storage first
 * call checkExternalStorageState, which writes the two static flags that externalFileFromUrl then
 * reads, so that call must come first. Both public download methods open an output stream and hand
 * it to saveFileFromUrl, which copies the response into it and closes it. Read and download
 * failures are logged rather than thrown, so callers get null or false instead.
 */
package com.lanmetra.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;
import android.widget.ProgressBar;

import com.lanmetra.thechurchapp.TheChurchApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileUtil {

    /**
     * Shared flags written only by checkExternalStorageState; they hold the state found by the
     * last check, not the current one.
     */
    private static boolean externalStorageAvailable = false;
    private static boolean externalStorageWriteable = false;

    public static AssetManager getAssets() {
        return TheChurchApp.getContext().getAssets();
    }

    /**
     * Returns null when the asset can't be opened or read; the bytes become text in the platform
     * default charset.
     */
    public static String getAssetContents(String relativePath) {
        String text = null;
        try {
            InputStream inputStream = FileUtil.getAssets().open(relativePath);
            text = inputStreamToString(inputStream);
            inputStream.close();
        } catch (IOException e) { Log.e("FileUtil", e.toString()); }
        return text;
    }

    public static void printAssets() {
        try {
            LogUtil.d( "FileUtil", "assets:" );
            // Only logs the names found under the path given to list("/"); nothing is returned.
            String[] assets = FileUtil.getAssets().list("/");
            for(String filename: assets) {
                LogUtil.d("FileUtil", filename);
            }
        } catch (IOException e) { Log.e("FileUtil", e.toString()); }
    }

    /**
     * Returns null on any IOException, including a missing file.
     */
    public static String getFileContents(File file) {
        String text = null;
        try {
            FileInputStream inputStream = new FileInputStream(file);
            text = inputStreamToString(inputStream);
            inputStream.close();
        } catch (IOException e) { Log.e("FileUtil", e.toString()); }
        return text;
    }

    public static void printFiles(File dir) {
        LogUtil.d( "FileUtil", "files:" );
        String[] assets = dir.list();
        // File.list returns null when dir is not a directory or can't be read, so only the header
        // line is logged.
        if(assets == null) { return; }
        for(String filename: assets) {
            LogUtil.d("FileUtil", filename);
        }
    }

    public static void testFile(String tag, File file) {
        String contents = getFileContents(file);
        if(null == contents) {
            LogUtil.d( tag, "The file (" + file.toString() + ") was null" );
        }
        else {
            int len = contents.length();
            LogUtil.d( tag, "The file (" + file.toString() + ") begins: " );
            // Logs at most the first 50 characters; a 12-character file prints all 12 followed by
            // "...".
            LogUtil.d(tag, contents.substring(0, (len < 50 ? len : 50)) + "..." );
        }
    }

    public static void checkExternalStorageState() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            externalStorageAvailable = externalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            externalStorageAvailable = true;
            externalStorageWriteable = false;
        } else {
            externalStorageWriteable = externalStorageAvailable = false;
        }
    }

    /**
     * Builds <external root>/Android/data/<package name>/files; the directory itself is not
     * created here.
     */
    public static File getExternalFileDirectory() {
        File rootDir = Environment.getExternalStorageDirectory();
        return new File(rootDir, "/Android/data/" + AppUtil.getApplicationPackageName() + "/files");
    }

    public static boolean externalFileFromUrl(String urlStr, String filename, ProgressBar progressBar) {
        boolean result = false;

        // Refreshes the shared flags so the write check below reflects the current mount state; a
        // read-only mount leaves the result false.
        checkExternalStorageState();
        if(!externalStorageWriteable) {
            Log.w("FileUtil", "Could not save file, external storage is not writable");
        }
        else {
            File dir = getExternalFileDirectory();
            // mkdirs returns false when the directory already exists, so existence is checked
            // separately instead of using its return value.
            dir.mkdirs();
            if(!dir.exists()) {
                Log.w( "FileUtil", dir.toString() + " does not exist" );
            }
            else {
                File file = new File(dir, filename);
                try {
                    // createNewFile does nothing if the file exists, and the FileOutputStream then
                    // truncates it, so an existing file of the same name is overwritten.
                    file.createNewFile();
                    result = saveFileFromUrl(urlStr, new FileOutputStream(file), progressBar);
                }
                catch(IOException ioException) { Log.e( "FileUtil", "[creating file in external storage] " + ioException.toString(), ioException ); }
            }
        }
        return result;
    }

    public static boolean localFileFromUrl(String urlStr, String filename, ProgressBar progressBar) {
        boolean result = false;
        FileOutputStream fos;
        try {
            // MODE_PRIVATE replaces any existing file of this name in the app's private files
            // directory.
            fos = AppUtil.getContext().openFileOutput(filename, Context.MODE_PRIVATE);
            result = saveFileFromUrl(urlStr, fos, progressBar);
        }
        catch (FileNotFoundException fileNotFoundException) {
            Log.e( "FileUtil", "[creating file in private storage] " + fileNotFoundException.toString(), fileNotFoundException );
        }
        return result;
    }

    /**
     * Copies the whole response body into fos and returns true only if the copy and the closes
     * finish without an IOException; a malformed URL throws MalformedURLException, itself an
     * IOException, so it also yields false. fos is closed here on every path, so callers must not
     * reuse it.
     */
    private static boolean saveFileFromUrl(String urlStr, FileOutputStream fos, ProgressBar progressBar) {
        boolean result = false;
        InputStream instream = null;
        try {
            URL url = new URL(urlStr);
            URLConnection conn = url.openConnection();
            instream = conn.getInputStream();

            byte buffer[] = new byte[8192];

            int count;
            // read returns -1 at end of stream and, with an 8192-byte buffer, never 0, so the loop
            // ends only when the data runs out.
            while ((count = instream.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
            instream.close();
            fos.close();

            result = true;
        }
        catch( IOException ioException ) {
            Log.e( "FileUtil", ioException.toString(), ioException );
        }
        finally {
            // Closing again after the normal-path closes does no harm here; errors while closing
            // are ignored so the result already set stands.
            try { if(instream != null) { instream.close(); } fos.close(); } catch(IOException closeException) { }
        }
        return result;
    }

    /**
     * Reads to end of stream in 4096-byte chunks; the caller still owns the stream and must close
     * it. Text uses the platform default charset.
     */
    public static String inputStreamToString(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];

        for (int n; (n = in.read(b)) != -1;) {
            out.write(b, 0, n);
        }

        return out.toString();
    }

    public static String inputStreamToStringWithByteLimit(InputStream in, int byteLimit) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];

        int byteCount = 0;
        for (int n; (n = in.read(b)) != -1;) {
            out.write(b, 0, n);

            byteCount += n;
            // The limit is checked only after a whole chunk is written, so the result can exceed
            // byteLimit: with a limit of 5000 the loop stops after two 4096-byte reads, keeping up
            // to 8192 bytes.
            if(byteCount >= byteLimit) { break; }
        }

        return out.toString();
    }

    /**
     * Examples: "photo.JPG?size=2" takes "JPG?size=2" after the last dot, the split on non-word
     * characters keeps "JPG", and "jpg" is returned; "dir.v2/file" gives "v2". A path without a
     * dot returns an empty string, and null returns null.
     */
    public static String getFileExtension(String path) {
        if(path == null) { return null; }

        String ext = "";
        int mid= path.lastIndexOf(".");
        if(mid < 0) return ext;

        ext = path.substring(mid+1,path.length());

        //Make sure there isn't an additional period
        String[] brokenExt = ext.split("\\W");
        if(brokenExt != null) {
            ext =  brokenExt[0].toLowerCase();
        }

        return ext;
    }


    /**
     * mkdirs also creates missing parents; a failure to create is not reported.
     */
    public static void ensureDirectoryExists(String dir) {
        File myDir = new File(dir);
        if(!myDir.isDirectory()) {
            myDir.mkdirs();
        }
    }

}
