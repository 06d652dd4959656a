package com.prirero.android.utils;

import com.google.common.io.CountingInputStream;
import com.google.common.io.Files;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.RemoteUrlLoader;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Pre-calculated database snapshots: downloading one into place and removing an old database.
 */
public final class DbSnapshotUtils {

    private DbSnapshotUtils() {
    }

    /**
     * Unpacks the zip at the url, the database folders as the database manager keeps them, into
     * its directory, telling the listener of the bytes downloaded so far.
     */
    public static void loadPreCalculatedDb(String url, File rootDir, IoUtils.CopyListener listener) throws IOException {
        Response response = new RemoteUrlLoader(url).get();
        if (!response.isSuccessful()) {
            response.body().close();
            throw new IOException("Snapshot " + url + ": HTTP " + response.code());
        }
        long total = response.body().contentLength();
        CountingInputStream counted = new CountingInputStream(response.body().byteStream());
        ZipInputStream zip = new ZipInputStream(counted);
        String root = rootDir.getCanonicalPath() + File.separator;
        try {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File file = new File(rootDir, entry.getName());
                if (!file.getCanonicalPath().startsWith(root)) {
                    throw new IOException("Snapshot entry outside its folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    file.getParentFile().mkdirs();
                    Files.asByteSink(file).writeFrom(zip);
                }
                if (total > 0) {
                    listener.onBytesCopied((int) counted.getCount(), (int) total);
                }
            }
        } finally {
            zip.close();
        }
    }

    /**
     * Closes and deletes the named device database, if there is one.
     */
    public static void removeOldDb(String databaseName) {
        PrireRoApplication.getInstance().getCouchbaseManager().deleteDatabase(databaseName);
    }
}
