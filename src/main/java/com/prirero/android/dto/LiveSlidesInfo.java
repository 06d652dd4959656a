/*
 * Jackson reads a presentation's live slides state into the mode, the page number and the voting
 * info, and ignores keys not declared here.
 */
package com.prirero.android.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The live slides state of a presentation: the page to show, or the vote in progress.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LiveSlidesInfo {

    @JsonProperty("mode")
    private Mode mode;

    /**
     * Integer rather than int, so an absent page stays null instead of becoming page 0.
     */
    @JsonProperty("page_to_display")
    private Integer pageToDisplay;

    @JsonProperty("voting_info")
    private VotingInfo votingInfo;

    public Mode getMode() {
        return mode;
    }

    public Integer getPageToDisplay() {
        return pageToDisplay;
    }

    public VotingInfo getVotingInfo() {
        return votingInfo;
    }

    public enum Mode {
        /**
         * The JSON strings slides and voting map to these constants through their annotations, not
         * through the constant names.
         */
        @JsonProperty("slides")
        SLIDES,
        @JsonProperty("voting")
        Voting
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class VotingInfo {

        @JsonProperty("vote_question_id")
        private String voteQuestionId;

        public String getVoteQuestionId() {
            return voteQuestionId;
        }
    }
}
