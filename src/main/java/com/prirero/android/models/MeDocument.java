package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.tasks.LocalDbTask;

import java.util.HashMap;
import java.util.Map;

/**
 * The device's "me" document: the installed events and the accounts invitations are loaded for.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MeDocument {

    @JsonProperty("accounts")
    private Map<String, AccountType> accounts = new HashMap<String, AccountType>();

    @JsonProperty("events")
    private Map<String, PrireRoEvent> events = new HashMap<String, PrireRoEvent>();

    /**
     * The me document as last read or saved, without database access.
     */
    public static MeDocument getCachedMeDocument() {
        throw new UnsupportedOperationException("gap");
    }

    public static MeDocument getMeDocument() throws LocalDbTask.LocalDbException {
        throw new UnsupportedOperationException("gap");
    }

    public void saveMeDocument() throws LocalDbTask.LocalDbException {
        throw new UnsupportedOperationException("gap");
    }

    public Map<String, AccountType> getAccounts() {
        return accounts;
    }

    public Map<String, PrireRoEvent> getEvents() {
        return events;
    }

    public void putEvent(PrireRoEvent event) {
        throw new UnsupportedOperationException("gap");
    }

    public void removeEvent(PrireRoEvent event) {
        throw new UnsupportedOperationException("gap");
    }

    public void setLastEvent(PrireRoEvent event) {
        throw new UnsupportedOperationException("gap");
    }

    public void storeThirdPartyLoginAccount(String accountName, String endpoint, Map<String, String> credentials)
            throws LocalDbTask.LocalDbException {
        throw new UnsupportedOperationException("gap");
    }

    /**
     * An account invitations are loaded for: an email account with its token, or a third-party
     * login with its endpoint and credentials.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class AccountType {

        @JsonProperty("id")
        public String id;

        @JsonProperty("type")
        private Type type;

        @JsonProperty("token")
        public String token;

        @JsonProperty("expired")
        public boolean expired;

        @JsonProperty("endpoint")
        public String endpoint;

        @JsonProperty("credentials")
        public Map<String, String> credentials;

        public Type getType() {
            return type;
        }

        public enum Type {
            Email,
            ThirdPartyClient
        }
    }
}
