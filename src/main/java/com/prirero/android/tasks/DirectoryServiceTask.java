package com.prirero.android.tasks;

import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoDS;
import com.prirero.android.dto.NodeInfo;
import com.prirero.android.models.MeDocument;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.utils.ObjectMapperFactory;
import com.squareup.okhttp.Response;

import java.util.HashMap;

/**
 * Loads the directory service data of the active event: the node now serving its event code,
 * which the event and the me document take over when it moved.
 */
public class DirectoryServiceTask extends BackEndTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) throws Exception {
        PrireRoEvent event = PrireRoApplication.getInstance().getActiveEvent();
        Response response = PrireRoDS.findNode(event.getShortcode(), new HashMap<String, String>());
        NodeInfo node = ObjectMapperFactory.getObjectMapper().readValue(response.body().string(), NodeInfo.class);
        if (response.isSuccessful() && node.getNodeUrl() != null && !node.getNodeUrl().equals(event.getNodeUrl())) {
            event.setNodeUrl(node.getNodeUrl());
            MeDocument me = MeDocument.getMeDocument();
            me.putEvent(event);
            me.saveMeDocument();
        }
        return null;
    }
}
