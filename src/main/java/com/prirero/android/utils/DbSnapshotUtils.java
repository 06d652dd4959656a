package com.prirero.android.utils;

import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;

/**
 * Pre-calculated database snapshots: downloading one into place and removing an old database.
 */
public final class DbSnapshotUtils {

    private DbSnapshotUtils() {
    }

    public static void loadPreCalculatedDb(String url, File rootDir, IoUtils.CopyListener listener) {
        throw new UnsupportedOperationException("gap");
    }

    public static void removeOldDb(String databaseName) {
        throw new UnsupportedOperationException("gap");
    }
}
