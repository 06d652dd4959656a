/*
 * Stand-in for Couchbase Lite 1.x (a fork that no package registry serves): answers the CouchDB
 * REST requests the app sends to its local databases, in process or through the LiteListener.
 */
package com.couchbase.lite.router;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Manager;
import com.couchbase.lite.Misc;
import com.couchbase.lite.appscripts.AppScriptsExecutor;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Router {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static AppScriptsExecutor appScriptsExecutor;

    private final Manager manager;

    /**
     * A status, a content type and a body.
     */
    public static class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    public Router(Manager manager) {
        this.manager = manager;
    }

    public static void setAppScriptsExecutor(AppScriptsExecutor executor) {
        appScriptsExecutor = executor;
    }

    public static AppScriptsExecutor getAppScriptsExecutor() {
        return appScriptsExecutor;
    }

    /**
     * Answers one request; path is the URL path ("/db/doc"), query the raw query or null.
     */
    public Response route(String method, String path, String query, byte[] body) {
        try {
            return dispatch(method, segments(path), parseQuery(query), body);
        } catch (CouchbaseLiteException e) {
            String reason = e.getMessage();
            int status = "conflict".equals(reason) ? 409 : "not_found".equals(reason) ? 404 : 400;
            return error(status, reason, reason);
        } catch (IOException | RuntimeException e) {
            return error(500, "internal_error", String.valueOf(e));
        }
    }

    private Response dispatch(String method, List<String> path, Map<String, String> query, byte[] body) throws CouchbaseLiteException, IOException {
        if (path.isEmpty()) {
            return json(200, map("couchdb", "Welcome", "version", "1.2"));
        }
        // Only _all_dbs is answered at the root; names such as _session or _replicate are taken as
        // database names and give an error, unlike Couchbase Lite's router, which serves them.
        if (path.size() == 1 && path.get(0).equals("_all_dbs")) {
            return json(200, manager.getAllDatabaseNames());
        }
        String dbName = path.get(0);
        Database db = manager.getExistingDatabase(dbName);
        if (path.size() == 1) {
            switch (method) {
                case "PUT":
                    if (db != null) {
                        return error(412, "file_exists", "The database could not be created, the file already exists.");
                    }
                    manager.getDatabase(dbName);
                    return json(201, map("ok", true));
                case "DELETE":
                    if (db == null) {
                        return error(404, "not_found", "missing");
                    }
                    manager.deleteDatabase(dbName);
                    return json(200, map("ok", true));
                default:
                    break;
            }
        }
        if (db == null) {
            return error(404, "not_found", "no_db_file");
        }
        if (path.size() == 1) {
            if (method.equals("POST")) {
                Map<String, Object> doc = MAPPER.readValue(body, Map.class);
                String docId = doc.get("_id") != null ? (String) doc.get("_id") : Misc.TDCreateUUID();
                String rev = db.putDocument(docId, doc, true);
                return json(201, map("ok", true, "id", docId, "rev", rev));
            }
            return json(200, map("db_name", dbName, "doc_count", db.getDocumentCount(), "update_seq", db.getLastSequenceNumber()));
        }
        String first = path.get(1);
        if (first.equals("_all_docs")) {
            // Query options such as startkey, endkey, limit and descending are ignored, where
            // Couchbase Lite honours them.
            List<String> keys = db.getAllDocIds();
            if (method.equals("POST")) {
                keys = (List<String>) MAPPER.readValue(body, Map.class).get("keys");
            }
            return json(200, allDocs(db, keys, "true".equals(query.get("include_docs"))));
        }
        if (first.equals("_changes")) {
            // Feed, limit and filter parameters are ignored, so the answer is always one normal
            // batch, whereas Couchbase Lite also serves longpoll and continuous feeds.
            long since = query.containsKey("since") ? Long.parseLong(query.get("since")) : 0;
            return json(200, map("results", db.changesSince(since, "true".equals(query.get("include_docs"))),
                    "last_seq", db.getLastSequenceNumber()));
        }
        if (first.equals("_bulk_docs")) {
            Map<String, Object> request = MAPPER.readValue(body, Map.class);
            boolean newEdits = !Boolean.FALSE.equals(request.get("new_edits"));
            List<Object> results = new ArrayList<>();
            for (Map<String, Object> doc : (List<Map<String, Object>>) request.get("docs")) {
                try {
                    String rev = db.putDocument((String) doc.get("_id"), doc, newEdits);
                    results.add(map("id", doc.get("_id"), "rev", rev, "ok", true));
                } catch (CouchbaseLiteException e) {
                    results.add(map("id", doc.get("_id"), "error", e.getMessage()));
                }
            }
            return json(201, results);
        }
        // A document: "_design" and "_local" ids take two segments.
        int idLength = (first.equals("_design") || first.equals("_local")) && path.size() > 2 ? 2 : 1;
        String docId = String.join("/", path.subList(1, 1 + idLength));
        List<String> rest = path.subList(1 + idLength, path.size());
        // Any method on an attachment path reads the attachment, whereas Couchbase Lite also
        // stores one on PUT and removes it on DELETE.
        if (!rest.isEmpty()) {
            byte[] data = db.getAttachment(docId, String.join("/", rest));
            if (data == null) {
                return error(404, "not_found", "missing");
            }
            return new Response(200, db.getAttachmentContentType(docId, String.join("/", rest)), data);
        }
        switch (method) {
            case "GET":
            case "HEAD": {
                Map<String, Object> doc = db.getDocument(docId, "true".equals(query.get("revs")),
                        "true".equals(query.get("attachments")));
                if (doc == null) {
                    return error(404, "not_found", db.getCurrentRevisionId(docId) == null ? "missing" : "deleted");
                }
                return json(200, doc);
            }
            case "PUT": {
                Map<String, Object> doc = MAPPER.readValue(body, Map.class);
                if (query.containsKey("rev")) {
                    doc.put("_rev", query.get("rev"));
                }
                boolean newEdits = !"false".equals(query.get("new_edits"));
                String rev = db.putDocument(docId, doc, newEdits);
                return json(201, map("ok", true, "id", docId, "rev", rev));
            }
            case "DELETE": {
                String rev = db.deleteDocument(docId, query.get("rev"));
                return json(200, map("ok", true, "id", docId, "rev", rev));
            }
            default:
                return error(405, "method_not_allowed", method);
        }
    }

    private static Map<String, Object> allDocs(Database db, List<String> keys, boolean includeDocs) throws IOException {
        List<Object> rows = new ArrayList<>();
        for (String key : keys) {
            Map<String, Object> doc = db.getDocument(key, false, false);
            // A deleted document gives the same not_found row as an unknown key here, where
            // CouchDB gives a row whose value carries the rev and deleted: true.
            if (doc == null) {
                rows.add(map("key", key, "error", "not_found"));
                continue;
            }
            Map<String, Object> row = map("id", key, "key", key, "value", map("rev", doc.get("_rev")));
            if (includeDocs) {
                row.put("doc", doc);
            }
            rows.add(row);
        }
        return map("total_rows", db.getDocumentCount(), "offset", 0, "rows", rows);
    }

    private static List<String> segments(String path) throws UnsupportedEncodingException {
        List<String> segments = new ArrayList<>();
        for (String part : Arrays.asList(path.split("/"))) {
            if (!part.isEmpty()) {
                segments.add(URLDecoder.decode(part.replace("+", "%2B"), "UTF-8"));
            }
        }
        return segments;
    }

    private static Map<String, String> parseQuery(String query) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static Response error(int status, String error, String reason) {
        return json(status, map("error", error, "reason", reason));
    }

    private static Response json(int status, Object body) {
        try {
            return new Response(status, "application/json", MAPPER.writeValueAsBytes(body));
        } catch (IOException e) {
            return new Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }
}
