/*
 * Models a stored document that ties a list of PDF annotations to a parent document id, with
 * Jackson mapping each field to its JSON key.
 */
package com.prirero.android.models.pdf;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.prirero.android.api.PrireRoDocument;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's annotations of a PDF document, stored in the event's device database.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AnnotationsDocument extends PrireRoDocument {

    @JsonProperty("parent_doc_id")
    private String parentDocId;

    /**
     * Starts as an empty list so a new document can be filled through getAnnotations; a JSON null
     * can still replace it, which hasAnnotations allows for.
     */
    @JsonProperty("annotations")
    private List<PdfAnnotation> annotations = new ArrayList<>();

    public AnnotationsDocument() {
    }

    public void setParentDocId(String parentDocId) {
        this.parentDocId = parentDocId;
    }

    public List<PdfAnnotation> getAnnotations() {
        // Returns the live list, so adding to it changes this document.
        return annotations;
    }

    public boolean hasAnnotations() {
        // False for a null list as well as an empty one.
        return annotations != null && !annotations.isEmpty();
    }
}
