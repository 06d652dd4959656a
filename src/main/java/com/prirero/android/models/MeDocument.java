/*
 * Keeps the device's single "me" document in a static cache shared by every caller: getMeDocument
 * reads it once from the device database, or starts a fresh one with id "me". saveMeDocument
 * writes it back and makes the saved instance the cached one. Installed events sit in a map keyed
 * by "eventId/personId", and lastEvent stores one of those keys rather than the event, so it
 * resolves only while that event is still in the map. Accounts are keyed by their name, and each
 * store call saves the whole document at once. Database failures surface as LocalDbException with
 * codes 1205 to 1207.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.PrireRoDocument;
import com.prirero.android.api.exceptions.DatabaseAccessException;
import com.prirero.android.tasks.LocalDbTask;

import java.io.FileNotFoundException;
import java.io.IOException;

import java.util.HashMap;
import java.util.Map;

/**
 * The device's "me" document: the installed events and the accounts invitations are loaded for.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MeDocument extends PrireRoDocument {

    private static final String ME_DOC_ID = "me";
    /**
     * Replaced on each successful read or save and never cleared here, so all callers share one
     * instance.
     */
    private static MeDocument sCachedMeDocument;

    @JsonProperty("accounts")
    private Map<String, AccountType> accounts = new HashMap<String, AccountType>();

    @JsonProperty("events")
    private Map<String, PrireRoEvent> events = new HashMap<String, PrireRoEvent>();

    @JsonProperty("last_event")
    private String lastEvent;

    /**
     * The me document as last read or saved, without database access.
     */
    public static synchronized MeDocument getCachedMeDocument() {
        // A failed read returns an empty, unsaved document without caching it, so the next call
        // tries the database again.
        if (sCachedMeDocument == null) {
            try {
                return getMeDocument();
            } catch (LocalDbTask.LocalDbException e) {
                return new MeDocument();
            }
        }
        return sCachedMeDocument;
    }

    /**
     * The me document, read once from the device's own database; a device without one gets a new
     * one. Only this app writes it, so the copy read stays current.
     */
    public static synchronized MeDocument getMeDocument() throws LocalDbTask.LocalDbException {
        if (sCachedMeDocument != null) {
            return sCachedMeDocument;
        }
        try {
            sCachedMeDocument = openDatabase().get(MeDocument.class, ME_DOC_ID);
        } catch (FileNotFoundException e) {
            // FileNotFoundException is an IOException, so it has to be caught before the general
            // case; it means the device has no stored me document yet, and the new one gets the
            // fixed id so a later save creates it.
            sCachedMeDocument = new MeDocument();
            sCachedMeDocument.setId(ME_DOC_ID);
        } catch (IOException e) {
            throw new LocalDbTask.LocalDbException(1205, "general.operation_failed", e);
        }
        return sCachedMeDocument;
    }

    public synchronized void saveMeDocument() throws LocalDbTask.LocalDbException {
        try {
            // isNew() picks create for a document never stored, such as the fresh one from
            // getMeDocument, and update otherwise.
            if (isNew()) {
                openDatabase().create(this);
            } else {
                openDatabase().update(this);
            }
            // Only a successful write makes this instance the cached one; a failed save leaves the
            // cache as it was.
            sCachedMeDocument = this;
        } catch (IOException e) {
            throw new LocalDbTask.LocalDbException(1206, "general.operation_failed", e);
        }
    }

    /**
     * Opens the app database on the device server on each call; an access failure becomes
     * LocalDbException 1207.
     */
    private static PrireRoDatabase openDatabase() throws LocalDbTask.LocalDbException {
        try {
            return PrireRoApplication.getInstance().getDeviceServer().openDatabase(PrireRoApplication.PRIRERO_DATABASE, true);
        } catch (DatabaseAccessException e) {
            throw new LocalDbTask.LocalDbException(1207, "general.operation_failed", e);
        }
    }

    public Map<String, AccountType> getAccounts() {
        return accounts;
    }

    public Map<String, PrireRoEvent> getEvents() {
        return events;
    }

    /**
     * An event with the same event id and person id replaces the earlier entry.
     */
    public void putEvent(PrireRoEvent event) {
        events.put(eventKey(event), event);
    }

    public void removeEvent(PrireRoEvent event) {
        events.remove(eventKey(event));
        // Clears lastEvent when it names the removed event, so it doesn't keep a key that is gone
        // from the map.
        if (eventKey(event).equals(lastEvent)) {
            lastEvent = null;
        }
    }

    @JsonIgnore
    public void setLastEvent(PrireRoEvent event) {
        // Stores the key, not the event: event "e1" with person "p7" gives "e1/p7"; passing null
        // clears it.
        lastEvent = event == null ? null : eventKey(event);
    }

    /**
     * The event activated last, or null.
     */
    @JsonIgnore
    public PrireRoEvent getLastEvent() {
        // Also null when the stored key no longer has an entry in events.
        return lastEvent == null ? null : events.get(lastEvent);
    }

    private static String eventKey(PrireRoEvent event) {
        return event.getEventId() + "/" + event.getPersonId();
    }

    /**
     * Replaces any account of the same name. The map changes before the save, so if the save
     * throws, the cached document already holds the new account.
     */
    public void storeThirdPartyLoginAccount(String accountName, String endpoint, Map<String, String> credentials)
            throws LocalDbTask.LocalDbException {
        AccountType account = new AccountType();
        account.id = accountName;
        account.type = AccountType.Type.ThirdPartyClient;
        account.endpoint = endpoint;
        account.credentials = credentials;
        accounts.put(accountName, account);
        saveMeDocument();
    }

    public void storeEmailAccount(String email, String token) throws LocalDbTask.LocalDbException {
        AccountType account = new AccountType();
        account.id = email;
        account.type = AccountType.Type.Email;
        account.token = token;
        accounts.put(email, account);
        saveMeDocument();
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
