/*
 * Binds the JSON of one nav screen's configuration into private fields that have read-only
 * getters; only docId and the live slides settings also have setters. Unknown JSON keys are
 * ignored. Absent keys leave nulls or false, except requestHeaders, which defaults to an empty
 * map, and decoration, which defaults to NoDecoration. The string type becomes a NavFragmentType
 * on demand, and getSourceLoader builds a loader for the data_source section. The class is
 * Serializable, so Java serialization succeeds only if each nested section type it holds is
 * Serializable too, LiveVotingSettings with its nested NavDocument included.
 */
package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.fragments.NavFragmentType;
import com.prirero.android.models.ds.SourceLoader;
import com.prirero.android.models.navdocsections.LiveSlidesSettings;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A nav document: the configuration of one nav screen.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NavDocument implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonProperty("_id")
    private String id;

    @JsonProperty("type")
    private String type;

    @JsonProperty("title")
    private String title;

    @JsonProperty("doc_id")
    private String docId;

    @JsonProperty("parent_doc_id")
    private String parentDocId;

    @JsonProperty("doc_location")
    private String docLocation;

    /**
     * Defaults to an empty map, so a document without request_headers gives callers a map rather
     * than null; an explicit JSON null still replaces it.
     */
    @JsonProperty("request_headers")
    private Map<String, Object> requestHeaders = new HashMap<>();

    /**
     * This and the other boolean flags read as false when absent; cache is read through
     * shouldCache.
     */
    @JsonProperty("cache")
    private boolean cache;

    @JsonProperty("fullscreen")
    private boolean fullscreen;

    @JsonProperty("searchable")
    private boolean searchable;

    @JsonProperty("search_template")
    private String searchTemplate;

    @JsonProperty("file_sharing_enabled")
    private boolean fileSharingEnabled;

    @JsonProperty("any_annotations_allowed")
    private boolean anyAnnotationsAllowed;

    @JsonProperty("live_slides_enabled")
    private boolean liveSlidesEnabled;

    @JsonProperty("live_voting_enabled")
    private boolean liveVotingEnabled;

    @JsonProperty("live_slides")
    private LiveSlidesSettings liveSlidesSettings;

    @JsonProperty("live_voting")
    private LiveVotingSettings liveVotingSettings;

    @JsonProperty("data_source")
    private DataSource dataSource;

    /**
     * Each entry renders the choices of one filter from the rows; null when the document has no
     * filters.
     */
    @JsonProperty("filters")
    private List<FilterSettings> filterSettings;

    /**
     * Null when the key is absent, unlike NoDataPlaceholder's list, which defaults to empty.
     */
    @JsonProperty("on")
    private List<NavEvent> navEventSpecs;

    @JsonProperty("comments")
    private Map<String, Object> comments;

    @JsonProperty("nothing_found")
    private NoDataPlaceholder nothingFoundPlaceholder;

    @JsonProperty("nothing_match")
    private NoDataPlaceholder nothingMatchPlaceholder;

    /**
     * Kept as NoDecoration when the key is absent; a given value is read by Jackson's enum
     * handling, which matches constant names exactly, unlike type.
     */
    @JsonProperty("decoration")
    private DecorationType decoration = DecorationType.NoDecoration;

    /**
     * Row templates: "title", "subtitle" and "header" (group header, a sessions nav's day).
     */
    @JsonProperty("row")
    private Map<String, String> rowTemplates;

    /**
     * A sessions nav's render mappings of its groups, by session type ("Master", "Master2").
     */
    @JsonProperty("group_mappings")
    private Map<String, Object> groupMappings;

    public NavDocument() {
    }

    @JsonIgnore
    public NavFragmentType getNavType() {
        // Compares names ignoring case, so a type written in any case finds its constant; a null
        // or unmatched type returns null, since equalsIgnoreCase(null) is false.
        for (NavFragmentType navType : NavFragmentType.values()) {
            if (navType.name().equalsIgnoreCase(type)) {
                return navType;
            }
        }
        return null;
    }

    @JsonIgnore
    public DecorationType getDecorationType() {
        return decoration;
    }

    @JsonIgnore
    public SourceLoader getSourceLoader() {
        // Builds a new loader on each call, tagged "nav/<id>" for its error log; without a
        // data_source the loader holds null.
        return SourceLoader.forDataSource(dataSource, "nav/" + id);
    }

    public Map<String, String> getRowTemplates() {
        return rowTemplates;
    }

    public Map<String, Object> getGroupMappings() {
        return groupMappings;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getParentDocId() {
        return parentDocId;
    }

    public String getDocLocation() {
        return docLocation;
    }

    public Map<String, Object> getRequestHeaders() {
        return requestHeaders;
    }

    public boolean shouldCache() {
        return cache;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public boolean isSearchable() {
        return searchable;
    }

    public String getSearchTemplate() {
        return searchTemplate;
    }

    public boolean isFileSharingEnabled() {
        return fileSharingEnabled;
    }

    public boolean isAnyAnnotationsAllowed() {
        return anyAnnotationsAllowed;
    }

    public boolean isLiveSlidesEnabled() {
        return liveSlidesEnabled;
    }

    public boolean isLiveVotingEnabled() {
        return liveVotingEnabled;
    }

    public LiveSlidesSettings getLiveSlidesSettings() {
        return liveSlidesSettings;
    }

    /**
     * Replaces the live_slides section (LiveSlidesSettings); the live voting section has no
     * setter.
     */
    public void setLiveSlidesVotingSettings(LiveSlidesSettings liveSlidesSettings) {
        this.liveSlidesSettings = liveSlidesSettings;
    }

    public LiveVotingSettings getLiveVotingSettings() {
        return liveVotingSettings;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public List<FilterSettings> getFilterSettings() {
        return filterSettings;
    }

    public List<NavEvent> getNavEventSpecs() {
        return navEventSpecs;
    }

    public Map<String, Object> getComments() {
        return comments;
    }

    public NoDataPlaceholder getNothingFoundPlaceholder() {
        return nothingFoundPlaceholder;
    }

    public NoDataPlaceholder getNothingMatchPlaceholder() {
        return nothingMatchPlaceholder;
    }

    /**
     * How the rows of a list nav are decorated.
     */
    public enum DecorationType {
        IndexedDecoration,
        GroupedDecoration,
        NoDecoration
    }

    /**
     * Live voting section: the vote/comment nav document opened for a voting request.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class LiveVotingSettings implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * A whole nav document nested in this one, read by the same rules, including its own
         * defaults.
         */
        @JsonProperty("vote_comment_nav")
        private NavDocument voteCommentNavDoc;

        @JsonProperty("default_session_id")
        private String defaultSessionId;

        public NavDocument getVoteCommentNavDoc() {
            return voteCommentNavDoc;
        }

        public String getDefaultSessionId() {
            return defaultSessionId;
        }
    }
}
