/*
 * Stand-in for the event platform's servers, on one loopback port: the directory service (event
 * code to node, issue reports, the login screen's activation info, email accounts' invitations,
 * third-party login), the activation host start.eventapp.example (reached as an HTTP proxy) and
 * the event node (activation with blockers, questions, live slides, database snapshots, and the
 * event databases, served by the Couchbase Lite stand-in). Every answer is computed from the
 * JSON files of the data folder (stubs/backend/data), read again at each request; the node
 * databases are loaded from data/db/<event id>.json into a temporary folder at start.
 */
package com.prirero.backend;

import com.couchbase.lite.Database;
import com.couchbase.lite.Manager;
import com.couchbase.lite.ManagerOptions;
import com.couchbase.lite.android.AndroidContext;
import com.couchbase.lite.listener.LiteListener;
import com.couchbase.lite.router.Router;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Backend extends LiteListener {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final Manager manager;
    private final File dataDir;
    private final File dbDir;
    /** The issue reports received, newest last. */
    private final List<Object> issues = new CopyOnWriteArrayList<>();

    private Backend(Manager manager, File dbDir, File dataDir, int port) {
        super(manager, port, null);
        this.manager = manager;
        this.dbDir = dbDir;
        this.dataDir = dataDir;
    }

    /**
     * Usage: Backend [port [data dir]]; port 0 (the default) takes a free one.
     */
    public static void main(String[] args) throws Exception {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                new File(args.length > 1 ? args[1] : "stubs/backend/data"));
        System.out.println("Backend stand-in listening on " + backend.getUrl());
        Thread.currentThread().join();
    }

    /**
     * Starts serving on the port (0: a free one) with the node databases loaded.
     */
    public static Backend start(int port, File dataDir) throws IOException, InterruptedException {
        File dbDir = Files.createTempDirectory("backend-db").toFile();
        ManagerOptions options = new ManagerOptions();
        options.setDatabaseDir(dbDir);
        Backend backend = new Backend(new Manager(new AndroidContext(null), options), dbDir, dataDir, port);
        Runtime.getRuntime().addShutdownHook(new Thread(backend::stop));
        Thread thread = new Thread(backend, "Backend");
        thread.setDaemon(true);
        thread.start();
        if (!backend.awaitListening(10000)) {
            throw new IOException("Backend stand-in could not listen on port " + port);
        }
        backend.loadDatabases();
        return backend;
    }

    public int getPort() {
        return getListenPort();
    }

    /**
     * The base URL of the directory service and of the node.
     */
    public String getUrl() {
        return "http://127.0.0.1:" + getListenPort();
    }

    @Override
    public void stop() {
        super.stop();
        delete(dbDir);
    }

    private static void delete(File dir) {
        if (!dir.exists()) {
            return;
        }
        try {
            Files.walk(dir.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        } catch (IOException e) {
            System.err.println("Backend: cannot delete " + dir + ": " + e);
        }
    }

    /**
     * Each event's database holds its data/db documents ("$NODE" replaced by the node URL) and
     * one person document per person, with the event's person extensions.
     */
    private void loadDatabases() throws IOException {
        for (Map<String, Object> event : events()) {
            String id = (String) event.get("id");
            Database db = database(id);
            String text = new String(Files.readAllBytes(new File(dataDir, "db/" + id + ".json").toPath()), StandardCharsets.UTF_8);
            List<Map<String, Object>> docs = MAPPER.readValue(text.replace("$NODE", getUrl()), List.class);
            for (Map<String, Object> person : (List<Map<String, Object>>) event.get("people")) {
                Map<String, Object> doc = new LinkedHashMap<>(person);
                doc.put("_id", doc.remove("id"));
                doc.remove("actcode");
                doc.put("type", "person");
                doc.put("activatedperson_extensions", event.get("person_extensions"));
                docs.add(doc);
            }
            for (Map<String, Object> doc : docs) {
                put(db, (String) doc.get("_id"), doc);
            }
        }
    }

    @Override
    protected Router.Response handle(String method, URI uri, Map<String, String> headers, byte[] body) {
        List<String> path = new ArrayList<>();
        for (String segment : uri.getRawPath().split("/")) {
            if (!segment.isEmpty()) {
                path.add(decode(segment));
            }
        }
        Map<String, String> query = form(uri.getRawQuery());
        String first = path.isEmpty() ? "" : path.get(0);
        try {
            if (first.equals("requestactivate.php") && method.equals("POST")) {
                return requestActivation(form(new String(body, StandardCharsets.UTF_8)).get("email"), query.get("scheme"));
            }
            if (uri.getRawPath().equals("/tpl/login") && method.equals("POST")) {
                return thirdPartyLogin(form(new String(body, StandardCharsets.UTF_8)));
            }
            if (!first.equals("api") || path.size() < 3) {
                return super.handle(method, uri, headers, body);
            }
            String name = path.get(2);
            String arg = path.size() > 3 ? path.get(3) : null;
            switch (name) {
                case "nodes":
                    return findNode(arg);
                case "issues":
                    if (method.equals("POST")) {
                        issues.add(MAPPER.readValue(body, Object.class));
                        return json(201, map("ok", true));
                    }
                    return json(200, issues);
                case "activation_info":
                    return activationInfo(query.get("lang"), headers.get("host"));
                case "accounts":
                    return emailInvitations(arg, query.get("token"));
                case "events":
                    return node(method, path, headers, body);
                default:
                    return error(404, null, "Unknown API " + name);
            }
        } catch (Exception e) {
            return error(500, null, String.valueOf(e));
        }
    }

    private Router.Response findNode(String eventCode) throws IOException {
        for (Map<String, Object> event : events()) {
            if (((String) event.get("code")).equalsIgnoreCase(eventCode)) {
                return json(200, map("event_id", event.get("id"), "node_url", getUrl()));
            }
        }
        return error(404, null, "Unknown event code: " + eventCode);
    }

    /**
     * The login configuration in the asked language (else English), third-party endpoints made
     * absolute against the host the request was sent to.
     */
    private Router.Response activationInfo(String lang, String host) throws IOException {
        Map<String, Object> info = MAPPER.readValue(new File(dataDir, "activation_info.json"), Map.class);
        Map<String, Object> i18n = (Map<String, Object>) info.get("i18n");
        Map<String, Object> texts = new HashMap<>((Map<String, Object>) i18n.get("en"));
        if (lang != null && i18n.get(lang) != null) {
            texts.putAll((Map<String, Object>) i18n.get(lang));
        }
        info.put("i18n", texts);
        for (Map<String, Object> page : (List<Map<String, Object>>) info.get("pages")) {
            String endpoint = (String) page.get("endpoint");
            if (endpoint != null && endpoint.startsWith("/")) {
                page.put("endpoint", "http://" + (host != null ? host : "127.0.0.1:" + getListenPort()) + endpoint);
            }
        }
        return json(200, info);
    }

    /**
     * The invitations of an email account: 404 unknown account, 401 wrong token, 410 expired.
     */
    private Router.Response emailInvitations(String accountId, String token) throws IOException {
        for (Map<String, Object> account : (List<Map<String, Object>>) accounts().get("email_accounts")) {
            if (((String) account.get("id")).equalsIgnoreCase(accountId)) {
                if (!account.get("token").equals(token)) {
                    return error(401, null, "Wrong token");
                }
                if (Boolean.TRUE.equals(account.get("expired"))) {
                    return error(410, null, "Account expired");
                }
                return json(200, map("account_name", account.get("id"), "invitations", invitations(accountId)));
            }
        }
        return error(404, null, "Unknown account: " + accountId);
    }

    private Router.Response thirdPartyLogin(Map<String, String> form) throws IOException {
        for (Map<String, Object> account : (List<Map<String, Object>>) accounts().get("third_party_accounts")) {
            if (account.get("user").equals(form.get("user")) && account.get("password").equals(form.get("password"))) {
                return json(200, map("account_name", account.get("account_name"),
                        "invitations", invitations((String) account.get("email"))));
            }
        }
        return error(401, null, "Wrong user name or password");
    }

    /**
     * Sends the activation email of a known address; for an email account, the mail (printed
     * here) holds the link that opens the app of the scheme on that account:
     * <scheme>://activate?email=<address>&token=<token>.
     */
    private Router.Response requestActivation(String email, String scheme) throws IOException {
        int invitations = invitations(email).size();
        for (Map<String, Object> account : (List<Map<String, Object>>) accounts().get("email_accounts")) {
            if (((String) account.get("id")).equalsIgnoreCase(email)) {
                System.out.println("Mail to " + email + ": open " + scheme + "://activate?email="
                        + URLEncoder.encode((String) account.get("id"), "UTF-8") + "&token="
                        + URLEncoder.encode((String) account.get("token"), "UTF-8"));
                return json(200, map("ok", true, "email", email, "invitations", invitations));
            }
        }
        return invitations > 0 ? json(200, map("ok", true, "email", email, "invitations", invitations))
                : error(404, null, "Unknown email address: " + email);
    }

    /**
     * One invitation per person of any event with that email address.
     */
    private List<Object> invitations(String email) throws IOException {
        List<Object> invitations = new ArrayList<>();
        for (Map<String, Object> event : events()) {
            for (Map<String, Object> person : (List<Map<String, Object>>) event.get("people")) {
                if (email != null && email.equalsIgnoreCase((String) person.get("email"))) {
                    invitations.add(map("actcode", person.get("actcode"), "event_id", event.get("id"),
                            "title", event.get("title"), "person_id", person.get("id")));
                }
            }
        }
        return invitations;
    }

    /**
     * /api/v1/events/<event id>/activate, /snapshot/<person id>.zip, /questions and
     * /liveslides/<nav id>.
     */
    private Router.Response node(String method, List<String> path, Map<String, String> headers, byte[] body) throws Exception {
        Map<String, Object> event = null;
        for (Map<String, Object> candidate : events()) {
            if (candidate.get("id").equals(path.get(3))) {
                event = candidate;
            }
        }
        String action = path.size() > 4 ? path.get(4) : "";
        if (event == null) {
            return error(404, null, "Unknown event: " + path.get(3));
        }
        String eventId = (String) event.get("id");
        if (action.equals("activate") && method.equals("POST")) {
            return activate(event, MAPPER.readValue(body, Map.class));
        }
        if (action.equals("snapshot") && path.size() > 5) {
            return snapshot(event, path.get(5));
        }
        String xId = headers.get("x-prirero-id");
        String personId = xId == null ? null : xId.split("/")[0];
        if (personId == null || !authKey(eventId, personId).equals(headers.get("x-auth-key"))) {
            return error(401, null, "Not authenticated");
        }
        Database db = database(eventId);
        if (action.equals("questions") && method.equals("POST")) {
            Map<String, Object> question = MAPPER.readValue(body, Map.class);
            question.putIfAbsent("type", "question");
            question.put("fp_owner", personId);
            question.put("created", System.currentTimeMillis() / 1000);
            String id = "question_" + UUID.randomUUID();
            put(db, id, question);
            return json(201, map("ok", true, "id", id));
        }
        if (action.equals("liveslides") && path.size() > 5) {
            Map<String, Object> state = db.getDocument("liveslides_" + path.get(5), false, false);
            return state == null ? error(404, null, "No live slides for " + path.get(5)) : json(200, state);
        }
        return error(404, null, "Unknown node API " + action);
    }

    /**
     * Activates the person whose code it is: 401 / 2100 for an unknown code, the blockers while
     * they are not agreed, else the event info with an auth key and a new activation uuid.
     */
    private Router.Response activate(Map<String, Object> event, Map<String, Object> params) throws Exception {
        for (Map<String, Object> person : (List<Map<String, Object>>) event.get("people")) {
            if (((String) person.get("actcode")).equalsIgnoreCase((String) params.get("code"))) {
                if (event.get("blockers") != null && !Boolean.TRUE.equals(params.get("agreed_blockers"))) {
                    return json(200, map("blockers", event.get("blockers")));
                }
                List<Object> kickbacks = new ArrayList<>((List<Object>) event.get("kickbacks"));
                kickbacks.add(person.get("id"));
                Object bootstrap = MAPPER.readValue(MAPPER.writeValueAsString(event.get("bootstrap_config"))
                        .replace("$NODE", getUrl()).replace("$PERSON", (String) person.get("id")), Object.class);
                return json(200, map("event_id", event.get("id"), "person_id", person.get("id"),
                        "authentication_key", authKey((String) event.get("id"), (String) person.get("id")),
                        "activation_uuid", UUID.randomUUID().toString(), "app_manifest", event.get("app_manifest"),
                        "replsettings", event.get("replsettings"), "kickbacks", kickbacks,
                        "start_with", event.get("start_with"), "bootstrap_config", bootstrap));
            }
        }
        return error(401, 2100, "Invalid code");
    }

    /**
     * The pre-calculated database of a person of the event ("<person id>.zip"), 404 for anyone
     * else: a zip of the folder that the device's database manager keeps for it, holding the
     * node database's documents and attachments and the checkpoint of the copy that made it.
     */
    private Router.Response snapshot(Map<String, Object> event, String file) throws Exception {
        for (Map<String, Object> person : (List<Map<String, Object>>) event.get("people")) {
            if (file.equals(person.get("id") + ".zip")) {
                File dir = Files.createTempDirectory("snapshot").toFile();
                try {
                    ManagerOptions options = new ManagerOptions();
                    options.setDatabaseDir(dir);
                    Database source = database((String) event.get("id"));
                    Database copy = new Manager(new AndroidContext(null), options)
                            .getDatabase(("event_" + event.get("id") + "_" + person.get("id")).toLowerCase(Locale.US));
                    for (String id : source.getAllDocIds()) {
                        copy.putDocument(id, source.getDocument(id, true, true), false);
                    }
                    copy.putDocument("_local/checkpoint", map("last_seq", source.getLastSequenceNumber()), true);
                    ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                    try (ZipOutputStream zip = new ZipOutputStream(zipped); Stream<Path> files = Files.walk(dir.toPath())) {
                        for (Path entry : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                            zip.putNextEntry(new ZipEntry(dir.toPath().relativize(entry).toString().replace(File.separatorChar, '/')));
                            Files.copy(entry, zip);
                        }
                    }
                    return new Router.Response(200, "application/zip", zipped.toByteArray());
                } finally {
                    delete(dir);
                }
            }
        }
        return error(404, null, "No snapshot " + file);
    }

    /**
     * The auth key of a person of an event; the node recomputes it to check requests.
     */
    private static String authKey(String eventId, String personId) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(("prirero:" + eventId + ":" + personId).getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.substring(0, 32);
    }

    private Database database(String eventId) throws IOException {
        try {
            return manager.getDatabase("event_" + eventId.toLowerCase(Locale.US));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static void put(Database db, String id, Map<String, Object> doc) throws IOException {
        try {
            db.putDocument(id, doc, true);
        } catch (Exception e) {
            throw new IOException("Cannot store " + id, e);
        }
    }

    private List<Map<String, Object>> events() throws IOException {
        return MAPPER.readValue(new File(dataDir, "events.json"), List.class);
    }

    private Map<String, Object> accounts() throws IOException {
        return MAPPER.readValue(new File(dataDir, "accounts.json"), Map.class);
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) {
                fields.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return fields;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    private static Router.Response error(int status, Integer errorCode, String text) {
        Map<String, Object> body = map("error_text", text);
        if (errorCode != null) {
            body.put("error_code", errorCode);
        }
        return json(status, body);
    }

    private static Router.Response json(int status, Object body) {
        try {
            return new Router.Response(status, "application/json", MAPPER.writeValueAsBytes(body));
        } catch (IOException e) {
            return new Router.Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }
}
