/*
 * Unpacks a bundled zip asset into the app's files directory when the asset is present and either
 * its MD5 differs from the hash saved in shared preferences or the database file is missing.
 * compressedDataHasNotChanged computes the hash and leaves it in the static archiveHash. The
 * listener passed to CompressionUtil saves that value under sPubDatabaseHash when extraction ends,
 * before calling the caller's onEnd.
 */
package com.lanmetra.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.util.security.HashGenerator;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;

public class sPubHelper {
    private static final String TAG = "sPubHelper";

    private static final String SPUB_OFFLINE_ARCHIVE_PATH = "compressed/sPub.zip";
    private static final String SPUB_DATABASE_FILE_NAME = "sPub.db";
    private static final String SPUB_DATABASE_FILE_PATH = "/sPub/Databases/";

    // the hash of the bundled archive, kept only once its database is unpacked
    private static String archiveHash;
    
    public static void decompressDatabase(final CompressionUtil.ProgressListener listener){
        Log.d(TAG, "START decompressDatabase");
        String filePath = filePathForOfflineArchive();

        //decompress only if the archive exists and its data has changed or was never decompressed
        if (NetUtil.offlineFileExists(filePath)
                && (!compressedDataHasNotChanged() || !decompressedDatabaseAlreadyExists())) {
            // The empty file name yields the directory itself, for example <files
            // dir>/sPub/Databases/.
            String outputPath = filePathForDatabase("");
            try {
                Context context = TheChurchApp.getContext().getApplicationContext();
                CompressionUtil compressUtil = new CompressionUtil(new CompressionUtil.ProgressListener() {
                    public void onStart(String path) { listener.onStart(path); }
                    public void onChange(int progress, int max) { listener.onChange(progress, max); }
                    public void onFailed(Exception e) { listener.onFailed(e); }
                    public void onEnd() {
                        //store new hash
                        SharedPreferences.Editor prefsEditor = TheChurchApp.getSharedPreferences().edit();
                        prefsEditor.putString("sPubDatabaseHash", archiveHash);
                        // commit writes synchronously, so the new hash is stored before the
                        // caller's onEnd runs.
                        prefsEditor.commit();
                        listener.onEnd();
                    }
                });
                compressUtil.setInputStream(new BufferedInputStream(context.getAssets().open(filePath)));
                compressUtil.setOutputPath(outputPath);
                compressUtil.execute();
            } catch (Exception e) {
                // An exception while opening the asset or starting extraction is only printed; the
                // listener is not told.
                e.printStackTrace();
            }
        }else{
            Log.d(TAG, "sPub.zip does not exist (" + filePath + ") or it's already been decompressed.");
        }
    }
    
    public static String filePathForOfflineArchive(){
        String path = String.format("%s/%s", "${app.offlineFilePath}", SPUB_OFFLINE_ARCHIVE_PATH);
        // The placeholder-prefixed path goes through NetUtil.getPathToAsset, and the result serves
        // as the asset path for both hashing and extraction.
        path = NetUtil.getPathToAsset(path);
        return path;
    }

    public static String filePathForsPubDatabase(){
        return filePathForDatabase(SPUB_DATABASE_FILE_NAME);
    }
    
    private static String filePathForDatabase(String fileName){
        return String.format("%s%s%s",
                TheChurchApp.getContext().getApplicationContext().getFilesDir().getAbsolutePath(),
                SPUB_DATABASE_FILE_PATH,
                fileName);
    }
    
    private static boolean decompressedDatabaseAlreadyExists(){
        String outputPath = filePathForsPubDatabase();
        File decompressedDatabase = new File(outputPath);
        // Only the file's existence counts; its contents are not checked.
        return decompressedDatabase.exists();
    }
    
    private static boolean compressedDataHasNotChanged(){
        // If hashing fails, the default of true means the archive counts as unchanged, so it is
        // unpacked only when the database file is missing.
        boolean hasNotChanged = true;
        
        try{
            //create hash of new data
            Context context = TheChurchApp.getContext().getApplicationContext();
            String compressedInputPath = filePathForOfflineArchive();
            InputStream compressedInputStream = context.getAssets().open(compressedInputPath);
            String hashOfCompressedData = HashGenerator.createMD5HashFromStream(compressedInputStream);
            
            //compare to stored hash
            SharedPreferences prefs = TheChurchApp.getSharedPreferences();
            String existingDatabaseHash = prefs.getString("sPubDatabaseHash", null);
            
            Log.d(TAG, String.format("\nExisting Hash: %s\nCurrent Hash: %s", existingDatabaseHash, hashOfCompressedData));
            // Set on every successful hash, whether or not it matches the stored one.
            archiveHash = hashOfCompressedData;

            // equals(null) is false, so with no stored hash the archive counts as changed.
            hasNotChanged = hashOfCompressedData.equals(existingDatabaseHash);
        }catch(Exception e){
            e.printStackTrace();
        }
        return hasNotChanged;
    }
}
