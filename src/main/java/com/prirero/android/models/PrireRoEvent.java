/*
 * Holds one activated event as stored in the me document's events map, where MeDocument keys it by
 * eventId and personId. Jackson reads and writes the annotated fields. The two database handles
 * are marked @JsonIgnore, so after the me document is read back they stay null until
 * setDeviceDatabase and setEventSettingsDb are called. getActivatedPerson reads from the device
 * database, so that handle has to be set first.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.api.PrireRoDatabase;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

/**
 * An activated event as kept in the me document. The opened databases are runtime state and are
 * not stored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PrireRoEvent {

    @JsonProperty("event_id")
    private String eventId;

    @JsonProperty("person_id")
    private String personId;

    @JsonProperty("auth_key")
    private String authKey;

    @JsonProperty("private_key")
    private String privateKey;

    @JsonProperty("node_url")
    private String nodeUrl;

    @JsonProperty("activation_uuid")
    private String activationUuid;

    @JsonProperty("actcode")
    private String actcode;

    @JsonProperty("shortcode")
    private String shortcode;

    @JsonProperty("manifest")
    private AppManifest manifest;

    @JsonProperty("bootstrap_config")
    private BootstrapConfig bootstrapConfig;

    /**
     * Null until set or read from JSON; as a Set it drops duplicate names.
     */
    @JsonProperty("kickbacks")
    private Set<String> kickbacks;

    /**
     * beforeStarts and startWith are untyped, so Jackson keeps whatever JSON shape is stored (map,
     * list, string or number) and writes it back the same way.
     */
    @JsonProperty("before_starts")
    private Object beforeStarts;

    @JsonProperty("start_with")
    private Object startWith;

    @JsonProperty("event_doc")
    private EventDocument eventDoc;

    @JsonProperty("rcouch_sync_enabled")
    private boolean rcouchSyncEnabled;

    /**
     * Reads as false for a stored event without this key, so such an event counts as not loaded.
     */
    @JsonProperty("initial_load_completed")
    private boolean initialLoadCompleted;

    /**
     * Runtime handles only, never written to the me document.
     */
    @JsonIgnore
    private PrireRoDatabase deviceDatabase;

    @JsonIgnore
    private PrireRoDatabase eventSettingsDb;

    public PrireRoEvent() {
    }

    public String getEventId() {
        return eventId;
    }

    /**
     * eventId and personId together form MeDocument's map key, so changing either after putEvent
     * leaves the entry under its old key.
     */
    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getAuthKey() {
        return authKey;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public String getNodeUrl() {
        return nodeUrl;
    }

    public void setNodeUrl(String nodeUrl) {
        this.nodeUrl = nodeUrl;
    }

    public String getActivationUuid() {
        return activationUuid;
    }

    public void setActivationUuid(String activationUuid) {
        this.activationUuid = activationUuid;
    }

    public void setActcode(String actcode) {
        this.actcode = actcode;
    }

    public String getShortcode() { return shortcode; }

    public void setShortcode(String shortcode) {
        this.shortcode = shortcode;
    }

    public AppManifest getManifest() {
        return manifest;
    }

    public void setManifest(AppManifest manifest) {
        this.manifest = manifest;
    }

    public BootstrapConfig getBootstrapConfig() {
        return bootstrapConfig;
    }

    public void setBootstrapConfig(BootstrapConfig bootstrapConfig) {
        this.bootstrapConfig = bootstrapConfig;
    }

    public Set<String> getKickbacks() {
        return kickbacks;
    }

    public void setKickbacks(Set<String> kickbacks) {
        this.kickbacks = kickbacks;
    }

    public void setBeforeStarts(Object beforeStarts) {
        this.beforeStarts = beforeStarts;
    }

    public void setStartWith(Object startWith) {
        this.startWith = startWith;
    }

    public EventDocument getEventDoc() { return eventDoc; }

    public void setEventDoc(EventDocument eventDoc) {
        this.eventDoc = eventDoc;
    }

    public void setRcouchSyncEnabled(boolean rcouchSyncEnabled) {
        this.rcouchSyncEnabled = rcouchSyncEnabled;
    }

    public boolean getInitialLoadCompleted() {
        return initialLoadCompleted;
    }

    public void setInitialLoadCompleted(boolean initialLoadCompleted) {
        this.initialLoadCompleted = initialLoadCompleted;
    }

    public PrireRoDatabase getDeviceDatabase() {
        return deviceDatabase;
    }

    public void setDeviceDatabase(PrireRoDatabase deviceDatabase) {
        this.deviceDatabase = deviceDatabase;
    }

    public PrireRoDatabase getEventSettingsDb() {
        return eventSettingsDb;
    }

    public void setEventSettingsDb(PrireRoDatabase eventSettingsDb) {
        this.eventSettingsDb = eventSettingsDb;
    }

    /**
     * The activated person's document of this event, or null when it isn't in the event's
     * database (yet).
     */
    @JsonIgnore
    public Map<String, Object> getActivatedPerson() {
        try {
            // Reads the document whose id is personId as a plain map; any IOException, a missing
            // document included, returns null instead of throwing.
            return deviceDatabase.get(Map.class, personId);
        } catch (IOException e) {
            return null;
        }
    }
}
