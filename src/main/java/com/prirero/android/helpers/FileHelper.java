package com.prirero.android.helpers;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Files in the app's cache directory.
 */
public class FileHelper {

    public static File createCacheDirFile(InputStream inputStream, String fileName, Context context) throws IOException {
        throw new UnsupportedOperationException("gap");
    }

    public static File createCacheSubDirFile(InputStream inputStream, String subDirName, String fileName, Context context) throws IOException {
        throw new UnsupportedOperationException("gap");
    }

    /**
     * @throws FileNotFoundException when the file is missing or unusable
     */
    public static void validate(File file) throws FileNotFoundException {
        throw new UnsupportedOperationException("gap");
    }
}
