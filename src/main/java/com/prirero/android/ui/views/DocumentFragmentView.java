package com.prirero.android.ui.views;

import android.view.View;

import com.prirero.android.fragments.DocumentNavFragment;
import com.prirero.android.models.NavDocument;
import com.prirero.android.models.pdf.AnnotationsDocument;

/**
 * View of a document nav: a PDF with its annotations, and live slides.
 */
public class DocumentFragmentView extends NavFragmentView<DocumentNavFragment> {

    public DocumentFragmentView(DocumentNavFragment fragment, NavDocument navDoc, View view) {
        super(fragment, navDoc, view);
        throw new UnsupportedOperationException("gap");
    }

    @Override
    public NavFragmentViewHolder getViewHolder() {
        throw new UnsupportedOperationException("gap");
    }

    @Override
    public void setupViews() {
        throw new UnsupportedOperationException("gap");
    }

    /**
     * Opens the PDF file at the given path.
     */
    public void initilizePDFCore(String file) {
        throw new UnsupportedOperationException("gap");
    }

    /**
     * The open PDF, or null when none is open.
     */
    public Object getMuPdfCore() {
        throw new UnsupportedOperationException("gap");
    }

    public void destroyPdfCore() {
        throw new UnsupportedOperationException("gap");
    }

    public void displayAnnotations(AnnotationsDocument annotationsDocument) {
        throw new UnsupportedOperationException("gap");
    }

    public void displayLiveSlidesPage(int page) {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isUserInteractingWithDocument() {
        throw new UnsupportedOperationException("gap");
    }

    public String translate(String key) {
        throw new UnsupportedOperationException("gap");
    }

    public void displayToast(String text) {
        throw new UnsupportedOperationException("gap");
    }

    public void hideKeyboard() {
        throw new UnsupportedOperationException("gap");
    }

    /**
     * Told when the user changes the annotations of the document.
     */
    public interface AnnotationsChangedListener {
        void onAnnotationsChanged();
    }
}
