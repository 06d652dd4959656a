/*
 * Stand-in for Couchbase Lite 1.x (a fork that no package registry serves): a small document
 * store. Each database is a folder under the manager's directory holding its documents with
 * their revision histories (docs.json) and its attachments (one file per digest).
 */
package com.couchbase.lite;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Database {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Told of every stored revision, with the change row as _changes reports it.
     */
    public interface ChangeListener {
        void changed(Database database, Map<String, Object> change);
    }

    private final String name;
    private final File dir;
    private final File docsFile;
    private final File attachmentsDir;
    /** Document id to its record: "rev", "revs" (newest first), "deleted", "seq", "body". */
    private final TreeMap<String, Map<String, Object>> docs = new TreeMap<>();
    private long lastSeq;
    private final List<ChangeListener> listeners = new CopyOnWriteArrayList<>();

    Database(String name, File dir) throws IOException {
        this.name = name;
        this.dir = dir;
        this.docsFile = new File(dir, "docs.json");
        this.attachmentsDir = new File(dir, "attachments");
        if (!attachmentsDir.isDirectory() && !attachmentsDir.mkdirs()) {
            throw new IOException("Cannot create database folder " + dir);
        }
        if (docsFile.isFile()) {
            Map<String, Object> stored = MAPPER.readValue(docsFile, Map.class);
            lastSeq = ((Number) stored.get("last_seq")).longValue();
            docs.putAll((Map<String, Map<String, Object>>) stored.get("docs"));
        }
    }

    public String getName() {
        return name;
    }

    public synchronized long getLastSequenceNumber() {
        return lastSeq;
    }

    public synchronized int getDocumentCount() {
        int count = 0;
        for (Map<String, Object> record : docs.values()) {
            if (!Boolean.TRUE.equals(record.get("deleted"))) {
                count++;
            }
        }
        return count;
    }

    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * The current revision of a document, or null when it is missing or deleted. With revs the
     * body holds _revisions; with attachments the attachments hold their data, else stubs.
     */
    public synchronized Map<String, Object> getDocument(String docId, boolean revs, boolean attachments) throws IOException {
        Map<String, Object> record = docs.get(docId);
        if (record == null || Boolean.TRUE.equals(record.get("deleted"))) {
            return null;
        }
        Map<String, Object> doc = new LinkedHashMap<>();
        doc.put("_id", docId);
        doc.put("_rev", record.get("rev"));
        doc.putAll((Map<String, Object>) MAPPER.convertValue(record.get("body"), Map.class));
        Map<String, Object> atts = (Map<String, Object>) doc.get("_attachments");
        if (atts != null) {
            for (Map.Entry<String, Object> entry : atts.entrySet()) {
                Map<String, Object> att = (Map<String, Object>) entry.getValue();
                if (attachments) {
                    att.remove("stub");
                    att.put("data", Base64.getEncoder().encodeToString(readAttachment(att)));
                }
            }
        }
        if (revs) {
            List<String> history = (List<String>) record.get("revs");
            List<String> ids = new ArrayList<>();
            for (String rev : history) {
                ids.add(rev.substring(rev.indexOf('-') + 1));
            }
            Map<String, Object> revisions = new LinkedHashMap<>();
            revisions.put("start", generation(history.get(0)));
            revisions.put("ids", ids);
            doc.put("_revisions", revisions);
        }
        return doc;
    }

    /**
     * The current revision id of a document, deleted ones included, or null when it never existed.
     */
    public synchronized String getCurrentRevisionId(String docId) {
        Map<String, Object> record = docs.get(docId);
        return record == null ? null : (String) record.get("rev");
    }

    public synchronized byte[] getAttachment(String docId, String attachmentName) throws IOException {
        Map<String, Object> doc = getDocument(docId, false, false);
        Map<String, Object> atts = doc == null ? null : (Map<String, Object>) doc.get("_attachments");
        Map<String, Object> att = atts == null ? null : (Map<String, Object>) atts.get(attachmentName);
        return att == null ? null : readAttachment(att);
    }

    public synchronized String getAttachmentContentType(String docId, String attachmentName) throws IOException {
        Map<String, Object> atts = (Map<String, Object>) getDocument(docId, false, false).get("_attachments");
        return (String) ((Map<String, Object>) atts.get(attachmentName)).get("content_type");
    }

    /**
     * Stores a new revision. With newEdits the body's _rev must be the current revision (none
     * for a new document) and a revision id is made; without, the body's _rev and _revisions are
     * kept as given and the higher revision wins. Returns the stored revision id.
     */
    public synchronized String putDocument(String docId, Map<String, Object> body, boolean newEdits) throws CouchbaseLiteException, IOException {
        if (docId == null) {
            docId = body.get("_id") != null ? (String) body.get("_id") : Misc.TDCreateUUID();
        }
        Map<String, Object> content = new LinkedHashMap<>(body);
        String givenRev = (String) content.remove("_rev");
        Map<String, Object> revisions = (Map<String, Object>) content.remove("_revisions");
        boolean deleted = Boolean.TRUE.equals(content.remove("_deleted"));
        content.remove("_id");
        Map<String, Object> record = docs.get(docId);
        String currentRev = record == null ? null : (String) record.get("rev");
        List<String> history = new ArrayList<>();
        String newRev;
        if (newEdits) {
            boolean currentDeleted = record != null && Boolean.TRUE.equals(record.get("deleted"));
            if (currentRev != null && !currentDeleted && !currentRev.equals(givenRev)) {
                throw new CouchbaseLiteException("conflict");
            }
            if (deleted && (record == null || currentDeleted)) {
                throw new CouchbaseLiteException("not_found");
            }
            int generation = currentRev == null ? 1 : generation(currentRev) + 1;
            content = storeAttachments(content, generation, record);
            newRev = generation + "-" + digest(MAPPER.writeValueAsBytes(content), "MD5");
            history.add(newRev);
            if (record != null) {
                history.addAll((List<String>) record.get("revs"));
            }
        } else {
            if (givenRev == null) {
                throw new CouchbaseLiteException("bad_request");
            }
            newRev = givenRev;
            // Without new edits this stub drops a revision that loses against the current one and
            // just returns the current revision id; Couchbase Lite instead keeps such a revision
            // in the document's revision tree as a conflicting branch, with only the winner shown
            // as current.
            if (currentRev != null && !wins(newRev, currentRev)) {
                return currentRev;
            }
            content = storeAttachments(content, generation(newRev), record);
            if (revisions != null) {
                int start = ((Number) revisions.get("start")).intValue();
                for (Object id : (List<Object>) revisions.get("ids")) {
                    history.add(start-- + "-" + id);
                }
            } else {
                history.add(newRev);
            }
        }
        Map<String, Object> newRecord = new LinkedHashMap<>();
        newRecord.put("rev", newRev);
        newRecord.put("revs", history);
        newRecord.put("deleted", deleted);
        newRecord.put("seq", ++lastSeq);
        newRecord.put("body", deleted ? new HashMap<String, Object>() : content);
        docs.put(docId, newRecord);
        save();
        Map<String, Object> change = changeRow(docId, newRecord, false);
        for (ChangeListener listener : listeners) {
            listener.changed(this, change);
        }
        return newRev;
    }

    public String deleteDocument(String docId, String rev) throws CouchbaseLiteException, IOException {
        Map<String, Object> body = new HashMap<>();
        body.put("_rev", rev);
        body.put("_deleted", true);
        return putDocument(docId, body, true);
    }

    /**
     * Ids of the documents that are not deleted, in id order.
     */
    public synchronized List<String> getAllDocIds() {
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : docs.entrySet()) {
            if (!Boolean.TRUE.equals(entry.getValue().get("deleted"))) {
                ids.add(entry.getKey());
            }
        }
        return ids;
    }

    /**
     * The change rows after the given sequence, oldest first, one per document.
     */
    public synchronized List<Map<String, Object>> changesSince(long since, boolean includeDocs) throws IOException {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : docs.entrySet()) {
            if (((Number) entry.getValue().get("seq")).longValue() > since) {
                rows.add(changeRow(entry.getKey(), entry.getValue(), includeDocs));
            }
        }
        rows.sort((a, b) -> Long.compare(((Number) a.get("seq")).longValue(), ((Number) b.get("seq")).longValue()));
        return rows;
    }

    private Map<String, Object> changeRow(String docId, Map<String, Object> record, boolean includeDoc) throws IOException {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("seq", record.get("seq"));
        row.put("id", docId);
        Map<String, Object> rev = new HashMap<>();
        rev.put("rev", record.get("rev"));
        List<Object> changes = new ArrayList<>();
        changes.add(rev);
        row.put("changes", changes);
        if (Boolean.TRUE.equals(record.get("deleted"))) {
            row.put("deleted", true);
        } else if (includeDoc) {
            row.put("doc", getDocument(docId, false, false));
        }
        return row;
    }

    /**
     * Moves inline attachment data into files and keeps stubs in the document. A stub keeps the
     * attachment of the previous revision.
     */
    private Map<String, Object> storeAttachments(Map<String, Object> content, int generation, Map<String, Object> record) throws IOException {
        Map<String, Object> atts = (Map<String, Object>) content.get("_attachments");
        if (atts == null) {
            return content;
        }
        Map<String, Object> previous = record == null ? null
                : (Map<String, Object>) ((Map<String, Object>) record.get("body")).get("_attachments");
        Map<String, Object> stored = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : atts.entrySet()) {
            Map<String, Object> att = new LinkedHashMap<>((Map<String, Object>) entry.getValue());
            if (att.get("data") != null) {
                byte[] data = Base64.getDecoder().decode((String) att.remove("data"));
                String digest = "sha1-" + Base64.getEncoder().encodeToString(digestBytes(data, "SHA-1"));
                Files.write(attachmentFile(digest).toPath(), data);
                att.put("digest", digest);
                att.put("length", data.length);
                att.put("revpos", generation);
            } else if (previous != null && previous.get(entry.getKey()) != null) {
                att = new LinkedHashMap<>((Map<String, Object>) previous.get(entry.getKey()));
            } else if (att.get("digest") == null || !attachmentFile((String) att.get("digest")).isFile()) {
                continue;
            }
            att.put("stub", true);
            stored.put(entry.getKey(), att);
        }
        content.put("_attachments", stored);
        return content;
    }

    private byte[] readAttachment(Map<String, Object> att) throws IOException {
        return Files.readAllBytes(attachmentFile((String) att.get("digest")).toPath());
    }

    private File attachmentFile(String digest) {
        return new File(attachmentsDir, digest.replace('/', '_').replace('+', '-'));
    }

    private void save() throws IOException {
        Map<String, Object> stored = new HashMap<>();
        stored.put("last_seq", lastSeq);
        stored.put("docs", docs);
        File tmp = new File(dir, "docs.json.tmp");
        MAPPER.writeValue(tmp, stored);
        Files.move(tmp.toPath(), docsFile.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
    }

    void close() {
        listeners.clear();
    }

    static int generation(String rev) {
        return Integer.parseInt(rev.substring(0, rev.indexOf('-')));
    }

    private static boolean wins(String rev, String other) {
        int a = generation(rev);
        int b = generation(other);
        return a != b ? a > b : rev.compareTo(other) >= 0;
    }

    private static String digest(byte[] data, String algorithm) {
        StringBuilder hex = new StringBuilder();
        for (byte b : digestBytes(data, algorithm)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static byte[] digestBytes(byte[] data, String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
