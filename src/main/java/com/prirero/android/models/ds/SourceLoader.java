/*
 * Reads the rows of a DataSource from the active event's device database through the _all_docs
 * endpoint, with documents included. load does the work on the calling thread: it asks for the ids
 * listed in the source, or for every document, keeps the rows whose document matches the source's
 * type, sorts them if asked, and returns either the documents or, in raw mode, the whole response
 * as a single element. loadSource and loadTypedSource run load on a background AsyncTask and pass
 * its result to a consumer; only loadSource passes failures on, to the consumer's onError after
 * logging under the loader's tag.
 */
package com.prirero.android.models.ds;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.palominolabs.http.url.UrlBuilder;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.models.DataSource;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;
import com.prirero.android.utils.RenderValues;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Loads the rows of a data source from the active event's local database (_all_docs with the
 * documents): the matching documents, or in raw mode the response with only the matching rows.
 */
public class SourceLoader {

    private static final ObjectMapper MAPPER = ObjectMapperFactory.getObjectMapper();

    private final DataSource mDataSource;
    private final String mTag;

    private SourceLoader(DataSource dataSource, String tag) {
        mDataSource = dataSource;
        mTag = tag;
    }

    /**
     * @param tag names the loader, e.g. "activatedPersonExtension/badges"
     */
    public static SourceLoader forDataSource(DataSource dataSource, String tag) {
        return new SourceLoader(dataSource, tag);
    }

    /**
     * Loads the rows on the calling thread.
     */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> load() throws Exception {
        // Needs an active event whose device database has been set; it is looked up on every load,
        // so a change of active event takes effect on the next call.
        PrireRoDatabase db = PrireRoApplication.getInstance().getActiveEvent().getDeviceDatabase();
        UrlBuilder url = UrlBuilder.fromUrl(new URL(db.getUrl() + "/_all_docs?include_docs=true"));
        InputStream body = null;
        // Each id is rendered as a Mustache template against empty values; ids "a" and "b" give
        // the POST body {"keys":["a","b"]}, and _all_docs then returns just those rows in that
        // order. Without ids, a GET returns every document.
        if (mDataSource.getIds() != null) {
            List<String> keys = new ArrayList<String>();
            for (String id : mDataSource.getIds()) {
                keys.add(MustacheHelper.execute(id, new RenderValues()));
            }
            body = new ByteArrayInputStream(MAPPER.writeValueAsBytes(Collections.singletonMap("keys", keys)));
        }
        InputStream in = db.getStream(url, body == null ? "GET" : "POST", body, null);
        Map<String, Object> response;
        // The finally block closes the stream even when parsing fails.
        try {
            response = MAPPER.readValue(in, Map.class);
        } finally {
            in.close();
        }
        String type = mDataSource.getType();
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : (List<Map<String, Object>>) response.get("rows")) {
            Map<String, Object> doc = (Map<String, Object>) row.get("doc");
            // Rows for missing keys or deleted documents carry no doc and are dropped. A row is
            // kept when no type is set or when the type equals the doc's "type" or its "fp_type".
            if (doc != null && (type == null || type.equals(doc.get("type")) || type.equals(doc.get("fp_type")))) {
                rows.add(row);
            }
        }
        final String sort = mDataSource.getSort();
        if (sort != null) {
            Collections.sort(rows, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    // Compares String.valueOf of each doc's sort field, so the order is textual:
                    // "10" sorts before "9", and a missing field sorts as the text "null". Ties
                    // keep the _all_docs order, since Collections.sort is stable.
                    return String.valueOf(((Map) a.get("doc")).get(sort)).compareTo(String.valueOf(((Map) b.get("doc")).get(sort)));
                }
            });
        }
        if (mDataSource.isRawResponse()) {
            // Puts the filtered, sorted rows back into the response and returns it as the only
            // element; the response's other fields stay as the database sent them.
            response.put("rows", rows);
            return Collections.singletonList(response);
        }
        // Otherwise only the documents are returned, in the same order as the rows.
        List<Map<String, Object>> docs = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : rows) {
            docs.add((Map<String, Object>) row.get("doc"));
        }
        return docs;
    }

    /**
     * Loads in the background and hands the rows to the consumer on the main thread.
     */
    public void loadSource(final SourceConsumer consumer) {
        new AsyncTask<Void, Void, List<Map<String, Object>>>() {
            @Override
            protected List<Map<String, Object>> doInBackground(Void... params) throws Exception {
                return load();
            }

            @Override
            protected void onSuccess(List<Map<String, Object>> rows) {
                consumer.onSourceLoaded(rows);
            }

            @Override
            protected void onError(Throwable t) {
                PrireRoLog.e(mTag, "Unable to load the source", t);
                consumer.onError();
            }
        }.execute();
    }

    /**
     * Loads in the background and hands the rows, converted to T, to the consumer.
     */
    public <T> void loadTypedSource(final TypeReference<T> type, final TypedSourceConsumer<T> consumer) {
        new AsyncTask<Void, Void, T>() {
            @Override
            protected T doInBackground(Void... params) throws Exception {
                // convertValue maps the list of documents onto T, so T has to describe such a
                // list; in raw mode the list holds only the single response map.
                return MAPPER.convertValue(load(), type);
            }

            @Override
            protected void onSuccess(T source) {
                consumer.onTypedSourceLoaded(source);
            }
        }.execute();
    }
}
