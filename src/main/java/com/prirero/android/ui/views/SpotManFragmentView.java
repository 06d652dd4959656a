/*
 * Fills the nav drawer list: row 0 is a translated events-list title, and each later row is a nav
 * document's title. Nav documents come from a static cache when it is set, or else from a
 * background read of the active event's device database. A successful read fills that cache, and
 * each shown nav is also put into the application's nav map by its _id. cleanSpotManViewsCache
 * empties both, so the next view reads the navs again.
 */
package com.prirero.android.ui.views;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.palominolabs.http.url.UrlBuilder;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.R;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.fragments.EventsInvitationsPagerFragment;
import com.prirero.android.fragments.SpotManFragment;
import com.prirero.android.functions.PrireRoFunction;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The nav drawer's list: the events list, then the active event's nav documents (ids starting with "nav_"), which are
 * also cached as the app's "all navs". The list is cached across screens.
 */
public class SpotManFragmentView extends CoreFragmentView {

    private static final String TAG = SpotManFragmentView.class.getSimpleName();
    /**
     * Shared by every instance, set in onSuccess and cleared in cleanSpotManViewsCache under the
     * class lock; null means the next view loads again.
     */
    private static List<Map<String, Object>> sCachedNavs;

    private final SpotManFragment mFragment;
    private final ArrayAdapter<String> mAdapter;
    /**
     * Runs alongside the adapter shifted by one, since adapter row 0 is the events title: adapter
     * row n shows mNavs entry n - 1.
     */
    private final List<Map<String, Object>> mNavs = new ArrayList<>();

    public SpotManFragmentView(SpotManFragment fragment, View view) {
        super(view);
        mFragment = fragment;
        mAdapter = new ArrayAdapter<>(view.getContext(), android.R.layout.simple_list_item_1);
        // The root view passed in must itself be a ListView.
        ListView list = (ListView) view;
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                if (position == 0) {
                    mFragment.getPrireRoActivity().closeNavDrawer();
                    mFragment.getFragmentManager().beginTransaction()
                            .add(R.id.fullscreen_container, new EventsInvitationsPagerFragment(), "events").commit();
                    return;
                }
                // Row n opens nav n - 1 by its _id through a presentnav target; for example, a
                // click on row 2 presents mNavs.get(1).
                PrireRoFunction.fromTarget("prirero://presentnav?_id=" + mNavs.get(position - 1).get("_id"))
                        .execute(mFragment, mFragment.getActivity());
            }
        });
        if (sCachedNavs != null) {
            show(sCachedNavs);
        } else {
            loadNavs();
        }
    }

    /**
     * Drops the cached SpotMan views, e.g. when the active event changes.
     */
    public static synchronized void cleanSpotManViewsCache() {
        sCachedNavs = null;
        PrireRoApplication.getInstance().getAllNavs().clear();
    }

    private void loadNavs() {
        new SimpleTask() {
            // Filled on the background thread and published only in onSuccess, so a failed read
            // leaves the cache null and the list as it was.
            private final List<Map<String, Object>> navs = new ArrayList<>();

            @Override
            protected void doInBackground() throws Exception {
                PrireRoDatabase db = PrireRoApplication.getInstance().getActiveEvent().getDeviceDatabase();
                InputStream in = db.getStream(UrlBuilder.fromUrl(new URL(db.getUrl() + "/_all_docs?include_docs=true")), "GET", null, null);
                for (JsonNode row : ObjectMapperFactory.getObjectMapper().readTree(in).path("rows")) {
                    // Only rows whose id starts with "nav_" are kept; each row's included "doc"
                    // becomes a Map, in the order the rows arrive.
                    if (row.path("id").asText().startsWith("nav_")) {
                        navs.add(ObjectMapperFactory.getObjectMapper().convertValue(row.path("doc"), Map.class));
                    }
                }
                in.close();
            }

            @Override
            protected void onError(Throwable t) {
                PrireRoLog.e(TAG, "Unable to load the event's navs", t);
            }

            @Override
            protected void onSuccess() {
                // This is the same lock as the static synchronized cleanSpotManViewsCache, so the
                // two writes to sCachedNavs do not interleave.
                synchronized (SpotManFragmentView.class) {
                    sCachedNavs = navs;
                }
                show(navs);
            }
        }.execute();
    }

    private void show(List<Map<String, Object>> navs) {
        Map<String, Map<String, Object>> allNavs = PrireRoApplication.getInstance().getAllNavs();
        // Both lists are cleared first, so showing again replaces the rows rather than appending
        // to them.
        mNavs.clear();
        mAdapter.clear();
        mAdapter.add(TrHelper.getInstance().findBundled("eventslist.title"));
        for (Map<String, Object> nav : navs) {
            allNavs.put((String) nav.get("_id"), nav);
            mNavs.add(nav);
            // A nav with no title shows as "null"; a repeated _id keeps two rows, but allNavs
            // holds only the later map.
            mAdapter.add(String.valueOf(nav.get("title")));
        }
    }
}
