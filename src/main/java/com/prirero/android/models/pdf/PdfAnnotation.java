package com.prirero.android.models.pdf;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One annotation drawn on a PDF page.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PdfAnnotation {
}
