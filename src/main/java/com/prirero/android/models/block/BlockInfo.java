package com.prirero.android.models.block;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.models.DataSource;

/**
 * One block of a blocks nav, as read from the nav document's source: its "block" type ("text",
 * "image" or "list"), title, text, image URL, and for a list its own data source and row
 * template.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BlockInfo {
    @JsonProperty("block")
    public String type;
    public String title;
    public String text;
    public String image;
    public String template;
    @JsonProperty("data_source")
    public DataSource dataSource;
}
