package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.api.PrireRoDocument;

import java.io.Serializable;
import java.util.List;

/**
 * The filters of a list nav and the user's selected choices, stored in the event settings
 * database under "&lt;navDocId&gt;-filter".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FiltersDocument extends PrireRoDocument implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonProperty("available_filters")
    private List<Filter> availableFilters;

    @JsonProperty("selected_filter_choices")
    private Object selectedFilterChoices;

    public FiltersDocument() {
    }

    public List<Filter> getAvailableFilters() {
        return availableFilters;
    }

    public void setAvailableFilters(List<Filter> availableFilters) {
        this.availableFilters = availableFilters;
    }

    public Object getSelectedFilterChoices() {
        return selectedFilterChoices;
    }

    public void setSelectedFilterChoices(Object selectedFilterChoices) {
        this.selectedFilterChoices = selectedFilterChoices;
    }

    /**
     * Whether a choice is selected; the choices are, per available filter, the selected names.
     */
    public boolean hasSelectedFilters() {
        if (selectedFilterChoices instanceof List) {
            for (Object choices : (List<?>) selectedFilterChoices) {
                if (choices instanceof List && !((List<?>) choices).isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    public void clearSelectedFilters() {
        selectedFilterChoices = null;
    }
}
