package com.prirero.android.appreload.receivers;

import android.content.Context;
import android.content.Intent;

import com.prirero.android.appreload.AppReloadFilter;
import com.prirero.android.appreload.BaseAppReloadReceiver;

import java.util.HashMap;

/**
 * Passes an app reload broadcast on as {@link #onNotify()}, or as
 * {@link #onDocumentChanged(HashMap)} when it carries a changed document.
 */
public class AppReloadReceiver extends BaseAppReloadReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        HashMap<String, Object> doc = (HashMap<String, Object>) intent.getSerializableExtra(AppReloadFilter.EXTRA_DOC);
        if (doc != null) {
            onDocumentChanged(doc);
        } else {
            onNotify();
        }
    }

    protected void onNotify() {
    }

    protected void onDocumentChanged(HashMap<String, Object> changedDoc) {
    }
}
