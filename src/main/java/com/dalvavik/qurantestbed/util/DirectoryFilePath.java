/*
 * Builds a directory path under external storage from the given names and makes sure the directory
 * exists. It returns the absolute path, or null when external storage is not mounted.
 */
package com.dalvavik.qurantestbed.util;

import android.os.Environment;
import android.util.Log;

import java.io.File;

public class DirectoryFilePath {
    public static String createOrGetDirectory(String logTag,String... dirName) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            for(int i=0,mLen=dirName.length;i<mLen;i++){
                // Names are joined in order, so ("TAG", "Quran", "audio") yields root/Quran/audio;
                // with no names the storage root itself is returned.
                path += File.separator + dirName[i];
            }
            Log.d("QURANAPP", logTag+ " path: " + path);
            File file = new File(path);
            if (file.exists()) {
                Log.d("QURANAPP", logTag + " file.exists() is TRUE");
                //GET EXISTING APPLICATION DIRECTORY
                return file.getAbsolutePath();
            } else {
                Log.d("QURANAPP",  logTag+"file.exists() is FALSE");
                //CREATE MISSING APPLICATION DIRECTORY
                file.mkdirs();
                return file.getAbsolutePath();
            }
        }
        return null;
    }
}
