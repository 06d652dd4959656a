/*
 * Copies input streams into files under the app's cache directory and checks that a file is
 * usable. Both public creators call save with no dispatcher and a total of -1. UrlCacher calls
 * save with a dispatcher and the response's content length, so a download reports progress and can
 * be cancelled.
 */
package com.prirero.android.helpers;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files in the app's cache directory.
 */
public class FileHelper {

    public static File createCacheDirFile(InputStream inputStream, String fileName, Context context) throws IOException {
        return save(inputStream, new File(context.getCacheDir(), fileName), null, -1);
    }

    public static File createCacheSubDirFile(InputStream inputStream, String subDirName, String fileName, Context context) throws IOException {
        return save(inputStream, new File(new File(context.getCacheDir(), subDirName), fileName), null, -1);
    }

    /**
     * @throws FileNotFoundException when the file is missing or unusable
     */
    public static void validate(File file) throws FileNotFoundException {
        // Null, a directory, an unreadable file and a zero-length file are all treated as missing.
        if (file == null || !file.isFile() || !file.canRead() || file.length() == 0) {
            throw new FileNotFoundException("Missing or empty file: " + file);
        }
    }

    /**
     * Writes the stream, which it closes, to the file (replacing it only once complete), telling
     * the dispatcher, when given, the bytes written of total; its cancellation throws.
     */
    static File save(InputStream inputStream, File file, UrlCacher.LoadingStatusDispatcher<?> dispatcher, int total) throws IOException {
        // Creates parent folders such as the subdirectory of createCacheSubDirFile; mkdirs just
        // returns false when they already exist.
        file.getParentFile().mkdirs();
        // The ".part" sibling keeps the target absent until the copy ends, so a failed or
        // cancelled write never leaves a half file that a later exists() check in UrlCacher would
        // take as cached.
        File part = new File(file.getPath() + ".part");
        try (InputStream in = inputStream; OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            int done = 0;
            for (int read; (read = in.read(buffer)) > 0; ) {
                if (dispatcher != null && dispatcher.isCancellationRequested()) {
                    throw new IOException("Download cancelled: " + file);
                }
                out.write(buffer, 0, read);
                done += read;
                if (dispatcher != null) {
                    dispatcher.getLoadingStatusReceiver().onBytesLoaded(done, total);
                }
            }
        }
        // Reached only after the try block has closed both streams, so the complete file is moved
        // into place.
        if (!part.renameTo(file)) {
            throw new IOException("Unable to write " + file);
        }
        return file;
    }
}
