/*
 * Wraps one named database of the device server and performs its document operations as REST
 * calls. request sends them through getRequestLocal, which hands them to the Couchbase Lite Router
 * in process, and maps the status: 404 becomes FileNotFoundException, any other status of 300 or
 * more becomes IOException. Documents go through Jackson as maps in toMap. create and update then
 * write the returned id and revision back into the caller's object, so that a later update or
 * delete sends the current _rev. replaceUUIDs works on the Couchbase Database directly instead of
 * over REST.
 */
package com.prirero.android.api;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.router.Router;
import com.couchbase.lite.router.URLConnection;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.palominolabs.http.url.UrlBuilder;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.exceptions.DatabaseAccessException;
import com.prirero.android.utils.ObjectMapperFactory;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * A database on the device server. Its REST requests are answered in process by the Couchbase
 * Lite router, so they work whether or not the HTTP listener runs.
 */
public class PrireRoDatabase {

    /**
     * Supplies the base URL, so document URLs follow the server's scheme, host and port.
     */
    private final PrireRoServer server;
    private final String name;

    PrireRoDatabase(PrireRoServer server, String name) {
        this.server = server;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getHost() {
        return server.getHost();
    }

    public String getUrl() {
        return server.getUrl() + "/" + name;
    }

    /**
     * Reads the document with this id as the given type; a missing document throws
     * FileNotFoundException.
     */
    public <T> T get(Class<T> type, String docId) throws IOException {
        // A missing document fails here, in request, before any parsing.
        InputStream in = request("GET", docUrl(docId), null);
        try {
            return ObjectMapperFactory.getObjectMapper().readValue(in, type);
        } finally {
            in.close();
        }
    }

    public void create(Object document) throws IOException {
        Map<String, Object> doc = toMap(document);
        // With an _id the document is PUT to its own URL; without one it is POSTed to the database
        // URL and the server assigns the id.
        boolean hasId = doc.get("_id") != null;
        save(document, hasId ? "PUT" : "POST", hasId ? docUrl((String) doc.get("_id")) : getUrl(), doc);
    }

    public void update(Object document) throws IOException {
        Map<String, Object> doc = toMap(document);
        // Uses the _id, and the _rev carried in the map, of a document that has been stored
        // before.
        save(document, "PUT", docUrl((String) doc.get("_id")), doc);
    }

    public void delete(Object document) throws IOException {
        Map<String, Object> doc = toMap(document);
        // The revision goes in the rev query parameter; the response body is not needed, so the
        // stream is closed at once.
        request("DELETE", docUrl((String) doc.get("_id")) + "?rev=" + doc.get("_rev"), null).close();
    }

    /**
     * Gives a database taken over from a snapshot this device's identity: the replication
     * checkpoints (its _local documents) of the device that made it are dropped, so the event's
     * replication starts afresh.
     */
    public void replaceUUIDs() throws DatabaseAccessException {
        try {
            Database db = PrireRoApplication.getInstance().getCouchbaseManager().getDatabase(name);
            // Only ids starting with "_local/" are deleted, each at its current revision; ordinary
            // documents are kept.
            for (String id : db.getAllDocIds()) {
                if (id.startsWith("_local/")) {
                    db.deleteDocument(id, db.getCurrentRevisionId(id));
                }
            }
        } catch (CouchbaseLiteException | IOException e) {
            throw new DatabaseAccessException("Unable to reset the snapshot of " + name, e);
        }
    }

    public InputStream getStream(UrlBuilder url, String method, InputStream body, Map<String, String> headers) throws IOException {
        return getRequestLocal(url, method, body, headers).getInputStream();
    }

    public HttpURLConnection getRequestLocal(UrlBuilder url, String method, InputStream body, Map<String, String> headers) throws IOException {
        // The Router answers the connection inside the process, so the URL only has to name the
        // database and path.
        HttpURLConnection connection = new URLConnection(new URL(url.toUrlString()),
                new Router(PrireRoApplication.getInstance().getCouchbaseManager()));
        connection.setRequestMethod(method);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        // The body is copied into the connection's output before the caller asks for the response.
        if (body != null) {
            OutputStream out = connection.getOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = body.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
        return connection;
    }

    /**
     * Stores the document and hands the new id and revision back to it.
     */
    private void save(Object document, String method, String url, Map<String, Object> doc) throws IOException {
        ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
        Map<String, Object> result;
        // Sends the map from toMap, not the original object; the server's reply carries the new
        // "id" and "rev".
        InputStream in = request(method, url, mapper.writeValueAsBytes(doc));
        try {
            result = mapper.readValue(in, Map.class);
        } finally {
            in.close();
        }
        // Other object types get no id or revision written back.
        if (document instanceof PrireRoDocument) {
            ((PrireRoDocument) document).setId((String) result.get("id"));
            ((PrireRoDocument) document).setRev((String) result.get("rev"));
        } else if (document instanceof Map) {
            ((Map<String, Object>) document).put("_id", result.get("id"));
            ((Map<String, Object>) document).put("_rev", result.get("rev"));
        }
    }

    private InputStream request(String method, String url, byte[] body) throws IOException {
        HttpURLConnection connection = getRequestLocal(UrlBuilder.fromUrl(new URL(url)), method,
                body == null ? null : new ByteArrayInputStream(body), null);
        int status = connection.getResponseCode();
        // Checked before the general case so that callers can tell a missing document apart from
        // other failures.
        if (status == HttpURLConnection.HTTP_NOT_FOUND) {
            throw new FileNotFoundException(method + " " + url);
        }
        if (status >= 300) {
            throw new IOException(method + " " + url + " failed with status " + status);
        }
        return connection.getInputStream();
    }

    private String docUrl(String docId) throws IOException {
        // URLEncoder produces form encoding, so "%2F" is turned back into "/" and "+" into "%20":
        // the id "_design/app view" becomes "_design/app%20view".
        return getUrl() + "/" + URLEncoder.encode(docId, "UTF-8").replace("%2F", "/").replace("+", "%20");
    }

    private static Map<String, Object> toMap(Object document) {
        // Jackson conversion applies the @JsonProperty names, so PrireRoDocument's id and rev show
        // up as "_id" and "_rev".
        return ObjectMapperFactory.getObjectMapper().convertValue(document, Map.class);
    }
}
