package com.prirero.android.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * A rendered filter: its title and the names of its choices. Two filters are equal when both
 * match, so a stored filters document can be compared with freshly rendered filters.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Filter implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonProperty("title")
    private String title;

    @JsonProperty("choices")
    private List<String> choicesName;

    public Filter() {
    }

    public String getTitle() {
        return title;
    }

    public List<String> getChoicesName() {
        return choicesName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setChoicesName(List<String> choicesName) {
        this.choicesName = choicesName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Filter)) {
            return false;
        }
        Filter other = (Filter) o;
        return Objects.equals(title, other.title) && Objects.equals(choicesName, other.choicesName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(title, choicesName);
    }
}
