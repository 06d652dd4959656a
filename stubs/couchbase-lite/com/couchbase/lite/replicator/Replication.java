/*
 * Stand-in for Couchbase Lite 1.x (a fork that no package registry serves): a replication between
 * a local Database and a remote CouchDB database, over HTTP on its own thread. A pull reads the
 * remote _changes (or only the given document ids) and stores each missing revision, fetched
 * with revs and attachments, with new_edits=false; a push sends the local changes whose
 * revision the remote lacks (asked through POST _all_docs) to its _bulk_docs with
 * new_edits=false. One shot, or continuous: a pull polls, a push also wakes on local changes.
 */
package com.couchbase.lite.replicator;

import com.couchbase.lite.Database;
import com.couchbase.lite.util.Log;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Replication {

    public enum Direction { PULL, PUSH }

    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * A continuous pull here re-reads _changes every two seconds, or sooner when woken, whereas
     * Couchbase Lite follows a longpoll or WebSocket changes feed.
     */
    private static final long POLL_MS = 2000;
    private static final int BATCH = 100;

    private final Database db;
    private final String remote;
    private final Direction direction;
    private boolean continuous;
    private List<String> docIds;
    private Map<String, Object> headers = new HashMap<>();
    private volatile Thread worker;
    private volatile Throwable lastError;
    private boolean wake;
    /** Checkpoints: the remote's last sequence pulled, the local last sequence pushed. */
    private String pulledSeq = "0";
    /**
     * Both checkpoints live only in this object, so each new Replication starts from sequence 0
     * and checks every document again, whereas Couchbase Lite saves its checkpoints in _local
     * documents that outlast the object.
     */
    private long pushedSeq;
    private final Database.ChangeListener changeListener = (database, change) -> wakeUp();

    public Replication(Database db, URL remote, Direction direction) {
        this.db = db;
        this.remote = remote.toString().replaceAll("/+$", "");
        this.direction = direction;
    }

    public void setContinuous(boolean continuous) {
        this.continuous = continuous;
    }

    /**
     * Pull only: replicates just these documents.
     */
    public void setDocIds(List<String> docIds) {
        // A push ignores this list and sends every local change, whereas Couchbase Lite also
        // filters pushes by document id.
        this.docIds = docIds;
    }

    public void setHeaders(Map<String, Object> headers) {
        this.headers = headers;
    }

    public synchronized void start() {
        if (worker != null) {
            return;
        }
        worker = new Thread(this::run, "Replication " + direction + " " + db.getName());
        worker.setDaemon(true);
        if (continuous && direction == Direction.PUSH) {
            db.addChangeListener(changeListener);
        }
        worker.start();
    }

    /**
     * Runs a pass now: wakes a running continuous replication, else starts it.
     */
    public synchronized void restart() {
        if (worker == null) {
            start();
        } else {
            wakeUp();
        }
    }

    public synchronized void stop() {
        worker = null;
        db.removeChangeListener(changeListener);
        notifyAll();
    }

    public boolean isRunning() {
        return worker != null;
    }

    /**
     * The error of the last pass, null when it succeeded.
     */
    public Throwable getLastError() {
        return lastError;
    }

    private synchronized void wakeUp() {
        wake = true;
        notifyAll();
    }

    private void run() {
        Thread self = Thread.currentThread();
        while (worker == self) {
            try {
                if (direction == Direction.PULL) {
                    pull(self);
                } else {
                    push(self);
                }
                lastError = null;
            } catch (Exception e) {
                lastError = e;
                Log.w("Replication", direction + " " + remote + " failed: " + e);
            }
            synchronized (this) {
                if (!continuous) {
                    if (worker == self) {
                        worker = null;
                    }
                    return;
                }
                try {
                    if (!wake && worker == self) {
                        wait(POLL_MS);
                    }
                } catch (InterruptedException e) {
                    worker = null;
                }
                wake = false;
            }
        }
    }

    private void pull(Thread self) throws Exception {
        List<Map<String, Object>> rows = new ArrayList<>();
        String lastSeq = pulledSeq;
        if (docIds != null) {
            for (String id : docIds) {
                rows.add(Collections.<String, Object>singletonMap("id", id));
            }
        } else {
            Map<String, Object> changes = (Map<String, Object>) request("GET", "_changes?since=" + URLEncoder.encode(pulledSeq, "UTF-8"), null);
            rows = (List<Map<String, Object>>) changes.get("results");
            lastSeq = String.valueOf(changes.get("last_seq"));
        }
        for (Map<String, Object> row : rows) {
            if (worker != self) {
                return;
            }
            String id = (String) row.get("id");
            String rev = row.get("changes") == null ? null
                    : (String) ((Map<String, Object>) ((List<Object>) row.get("changes")).get(0)).get("rev");
            if (id.startsWith("_local/") || rev != null && rev.equals(db.getCurrentRevisionId(id))) {
                continue;
            }
            Map<String, Object> doc;
            if (Boolean.TRUE.equals(row.get("deleted"))) {
                doc = new HashMap<>();
                doc.put("_rev", rev);
                doc.put("_deleted", true);
            } else {
                doc = (Map<String, Object>) request("GET", encode(id) + "?revs=true&attachments=true", null);
                if (doc == null || doc.get("_rev").equals(db.getCurrentRevisionId(id))) {
                    continue;
                }
            }
            db.putDocument(id, doc, false);
        }
        pulledSeq = lastSeq;
    }

    private void push(Thread self) throws Exception {
        List<Map<String, Object>> rows = db.changesSince(pushedSeq, false);
        for (int i = 0; i < rows.size() && worker == self; i += BATCH) {
            List<Map<String, Object>> batch = rows.subList(i, Math.min(rows.size(), i + BATCH));
            List<String> keys = new ArrayList<>();
            for (Map<String, Object> row : batch) {
                keys.add((String) row.get("id"));
            }
            Map<String, Object> remoteRevs = new HashMap<>();
            // Only each document's current remote revision is compared, so a remote whose current
            // revision differs still gets the local one; Couchbase Lite asks _revs_diff for the
            // revisions the remote lacks instead.
            Map<String, Object> all = (Map<String, Object>) request("POST", "_all_docs", Collections.singletonMap("keys", keys));
            for (Map<String, Object> row : (List<Map<String, Object>>) all.get("rows")) {
                if (row.get("value") != null) {
                    remoteRevs.put((String) row.get("key"), ((Map<String, Object>) row.get("value")).get("rev"));
                }
            }
            List<Object> docs = new ArrayList<>();
            for (Map<String, Object> row : batch) {
                String id = (String) row.get("id");
                String rev = (String) ((Map<String, Object>) ((List<Object>) row.get("changes")).get(0)).get("rev");
                Map<String, Object> doc = new LinkedHashMap<>();
                if (id.startsWith("_local/") || rev.equals(remoteRevs.get(id))) {
                    continue;
                } else if (Boolean.TRUE.equals(row.get("deleted"))) {
                    doc.put("_id", id);
                    doc.put("_rev", rev);
                    doc.put("_deleted", true);
                } else if ((doc = db.getDocument(id, true, true)) == null) {
                    continue;
                }
                docs.add(doc);
            }
            if (!docs.isEmpty()) {
                Map<String, Object> body = new HashMap<>();
                body.put("new_edits", false);
                body.put("docs", docs);
                for (Map<String, Object> result : (List<Map<String, Object>>) request("POST", "_bulk_docs", body)) {
                    if (result.get("error") != null) {
                        throw new IOException("_bulk_docs: " + result);
                    }
                }
            }
            pushedSeq = ((Number) batch.get(batch.size() - 1).get("seq")).longValue();
        }
    }

    /**
     * The JSON answer, or null for a 404 to a GET.
     */
    private Object request(String method, String path, Object body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(remote + "/" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(60000);
        connection.setRequestProperty("Accept", "application/json");
        for (Map.Entry<String, Object> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), String.valueOf(header.getValue()));
        }
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            MAPPER.writeValue(connection.getOutputStream(), body);
        }
        int status = connection.getResponseCode();
        if (status == 404 && method.equals("GET")) {
            connection.disconnect();
            return null;
        }
        if (status >= 300) {
            connection.disconnect();
            throw new IOException(method + " " + remote + "/" + path + ": HTTP " + status);
        }
        try (InputStream in = connection.getInputStream()) {
            return MAPPER.readValue(in, Object.class);
        }
    }

    private static String encode(String docId) throws IOException {
        return URLEncoder.encode(docId, "UTF-8").replace("+", "%20");
    }
}
