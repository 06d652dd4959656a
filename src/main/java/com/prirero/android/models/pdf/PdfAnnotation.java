package com.prirero.android.models.pdf;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One annotation drawn on a PDF page: a mark at a point, x and y as fractions (0 to 1) of the
 * page's width and height from its top left corner.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PdfAnnotation {

    @JsonProperty("page")
    private int page;

    @JsonProperty("x")
    private float x;

    @JsonProperty("y")
    private float y;

    public PdfAnnotation() {
    }

    public PdfAnnotation(int page, float x, float y) {
        this.page = page;
        this.x = x;
        this.y = y;
    }

    public int getPage() {
        return page;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
