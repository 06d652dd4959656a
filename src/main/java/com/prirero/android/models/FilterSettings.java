package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Strings;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.utils.RenderValues;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One entry of a nav document's filter settings.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FilterSettings implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonProperty("reset")
    private boolean reset;

    @JsonProperty("title")
    private String titleTemplate;

    /**
     * Empty, never null, when the settings give no predefined values.
     */
    /**
     * Renders a row's choice values, one a line.
     */
    @JsonProperty("value")
    private String valueTemplate;

    @JsonProperty("predefined_values")
    private List<String> predefinedValues = new ArrayList<String>();

    public boolean isReset() {
        return reset;
    }

    public String getTitleTemplate() {
        return titleTemplate;
    }

    public List<String> getPredefinedValues() {
        return predefinedValues;
    }

    /**
     * The filter choice values of one row, rendered against the row's values.
     */
    public List<String> getRenderedFilterChoiceValuesForRow(Map<String, Object> row) {
        List<String> values = new ArrayList<String>();
        for (String value : Strings.nullToEmpty(MustacheHelper.execute(valueTemplate, new RenderValues(row))).split("\n")) {
            if (!value.trim().isEmpty()) {
                values.add(value.trim());
            }
        }
        return values;
    }
}
