/*
 * Jackson fills this read-only holder from the node's activation answer. Each JSON key is bound
 * through its JsonProperty name, unknown keys are skipped, and getters expose the values. A field
 * whose key is absent stays null, or false for the nested flag.
 */
package com.prirero.android.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.models.AppManifest;
import com.prirero.android.models.BootstrapConfig;

import java.util.Set;

/**
 * The node's answer to a successful activation.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EventInfo {

    @JsonProperty("event_id")
    private String eventId;

    @JsonProperty("person_id")
    private String personId;

    @JsonProperty("authentication_key")
    private String authenticationKey;

    @JsonProperty("private_key")
    private String privateKey;

    @JsonProperty("activation_uuid")
    private String activationUuid;

    @JsonProperty("app_manifest")
    private AppManifest appManifest;

    @JsonProperty("bootstrap_config")
    private BootstrapConfig bootstrapConfig;

    /**
     * This is a nested object, and only its rcouch_sync_enabled flag is read.
     */
    @JsonProperty("replsettings")
    private ReplSettings replsettings;

    /**
     * Because this is a Set, duplicate strings in the JSON array collapse into one entry.
     */
    @JsonProperty("kickbacks")
    private Set<String> kickbacks;

    /**
     * Declared as Object, this field keeps whatever shape the JSON has, whether a map, a list or a
     * scalar, as Jackson's generic values; the same holds for startWith.
     */
    @JsonProperty("before_starts")
    private Object beforeStarts;

    @JsonProperty("start_with")
    private Object startWith;

    public String getEventId() {
        return eventId;
    }

    public String getPersonId() {
        return personId;
    }

    public String getAuthenticationKey() {
        return authenticationKey;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public String getActivationUuid() {
        return activationUuid;
    }

    public AppManifest getAppManifest() {
        return appManifest;
    }

    public BootstrapConfig getBootstrapConfig() {
        return bootstrapConfig;
    }

    public ReplSettings getReplsettings() {
        return replsettings;
    }

    public Set<String> getKickbacks() {
        return kickbacks;
    }

    public Object getBeforeStarts() {
        return beforeStarts;
    }

    public Object getStartWith() {
        return startWith;
    }

    /**
     * The annotation is repeated here because the outer class's ignoreUnknown does not reach
     * nested types.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ReplSettings {

        /**
         * This is a primitive, so an answer without the key reads as false.
         */
        @JsonProperty("rcouch_sync_enabled")
        private boolean rcouchSyncEnabled;

        public boolean isRcouchSyncEnabled() {
            return rcouchSyncEnabled;
        }
    }
}
