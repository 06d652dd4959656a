/*
 * Renders one PDF page at a time with PdfBox into a bitmap, draws the annotation marks on it, and
 * maps touches to page fractions. For each gesture the touch listener stores the touch point and
 * whether a gesture is under way. The click and long-click listeners then read that point: a click
 * turns the page according to which half was touched, and a long click toggles a mark.
 * initializePDFCore has to open a PDF first, because displayPage returns early while none is open.
 * Marks are kept as fractions of the page from 0 to 1, so they land in the same place at any
 * render scale.
 */
package com.prirero.android.ui.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prirero.android.R;
import com.prirero.android.fragments.DocumentNavFragment;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.models.NavDocument;
import com.prirero.android.models.pdf.AnnotationsDocument;
import com.prirero.android.models.pdf.PdfAnnotation;
import com.prirero.android.utils.PrireRoLog;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;

/**
 * View of a document nav: a PDF with its annotations, and live slides. One page is shown at a
 * time: a tap on its left half goes back a page, on its right half forward; a long press marks
 * the point, or removes the mark there.
 */
public class DocumentFragmentView extends NavFragmentView<DocumentNavFragment> {

    private static final String TAG = DocumentFragmentView.class.getSimpleName();
    /** A mark's radius, and how near a press removes it, as a fraction of the page's width. */
    private static final float MARK_RADIUS = 0.03f;

    private final NavFragmentViewHolder mHolder;
    private final ImageView mPageView;
    private final TextView mPageNumber;
    private PDDocument mPdfCore;
    private int mPage;
    private AnnotationsDocument mAnnotations;
    /**
     * True from a touch down until up or cancel; the fragment reads it through
     * isUserInteractingWithDocument.
     */
    private boolean mTouching;
    /** The last touch, in page fractions. */
    private final float[] mTouch = new float[2];

    public DocumentFragmentView(DocumentNavFragment fragment, NavDocument navDoc, View view) {
        super(fragment, navDoc, view);
        mHolder = new NavFragmentViewHolder(view);
        mPageView = (ImageView) view.findViewById(R.id.pdf_page);
        mPageNumber = (TextView) view.findViewById(R.id.pdf_page_number);
    }

    @Override
    public NavFragmentViewHolder getViewHolder() {
        return mHolder;
    }

    @Override
    public void setupViews() {
        themeViews();
        mPageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getActionMasked();
                // Any action other than up or cancel, move included, counts as still touching.
                mTouching = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
                Matrix toBitmap = new Matrix();
                // The image matrix maps bitmap pixels to view pixels, so its inverse takes the
                // touch back to bitmap pixels, and dividing by the bitmap size gives fractions. A
                // touch at bitmap pixel (300, 800) on a 1200×1600 bitmap stores (0.25, 0.5). With
                // no drawable, or a matrix that cannot be inverted, the previous point is kept.
                if (mPageView.getDrawable() != null && mPageView.getImageMatrix().invert(toBitmap)) {
                    mTouch[0] = event.getX();
                    mTouch[1] = event.getY();
                    toBitmap.mapPoints(mTouch);
                    mTouch[0] /= mPageView.getDrawable().getIntrinsicWidth();
                    mTouch[1] /= mPageView.getDrawable().getIntrinsicHeight();
                }
                // Returning false lets the view go on to detect the click or long click, and those
                // handlers use the point stored here.
                return false;
            }
        });
        mPageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A touch at x 0.25 goes back a page. displayPage clamps the index, so a tap past
                // either end stays on the first or last page.
                displayPage(mTouch[0] < 0.5f ? mPage - 1 : mPage + 1);
            }
        });
        mPageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                toggleAnnotation();
                // Returning true consumes the long press, so no click follows it and the page does
                // not turn.
                return true;
            }
        });
        displayPage(0);
    }

    /**
     * Opens the PDF file at the given path.
     */
    public void initializePDFCore(String file) {
        try {
            // PdfBox on Android needs its resource loader initialised with a context before a
            // document is loaded.
            PDFBoxResourceLoader.init(getView().getContext().getApplicationContext());
            mPdfCore = PDDocument.load(new File(file));
        } catch (IOException e) {
            PrireRoLog.e(TAG, "Unable to open " + file, e);
            // On failure mPdfCore keeps its previous value; if that was null, displayPage keeps
            // showing nothing.
            displayToast(translate("document_loading_error"));
        }
    }

    /**
     * The open PDF, or null when none is open.
     */
    public Object getPdfCore() {
        return mPdfCore;
    }

    public void destroyPdfCore() {
        try {
            if (mPdfCore != null) {
                mPdfCore.close();
            }
        } catch (IOException e) {
            PrireRoLog.w(TAG, "Unable to close the PDF", e);
        }
        // Set to null even when close fails, so later displayPage calls return early instead of
        // using a closed document.
        mPdfCore = null;
    }

    public void displayAnnotations(AnnotationsDocument annotationsDocument) {
        mAnnotations = annotationsDocument;
        // Redraws the current page so the new marks appear straight away.
        displayPage(mPage);
    }

    public void displayLiveSlidesPage(int page) {
        displayPage(page);
    }

    public boolean isUserInteractingWithDocument() {
        return mTouching;
    }

    public String translate(String key) {
        return getTrHelper().find(key);
    }

    public void displayToast(String text) {
        displayShortToast(text);
    }

    public void hideKeyboard() {
        DeviceHelper.hideKeyboard(getView().getContext(), getView());
    }

    /**
     * Shows the page (kept within the document) with its marks.
     */
    private void displayPage(int page) {
        if (mPdfCore == null) {
            return;
        }
        // Clamps the index to 0 through pages−1. On a 3-page document a request for 5 gives 2 and
        // a request for −1 gives 0. The label is one-based, for example "3 / 3".
        mPage = Math.max(0, Math.min(page, mPdfCore.getNumberOfPages() - 1));
        mPageNumber.setText((mPage + 1) + " / " + mPdfCore.getNumberOfPages());
        try {
            // Scale 2 renders the page at twice its size at 72 pixels per inch.
            Bitmap bitmap = new PDFRenderer(mPdfCore).renderImage(mPage, 2);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(0xC0FF9800);
            Canvas canvas = new Canvas(bitmap);
            for (PdfAnnotation annotation : mAnnotations == null ? Collections.<PdfAnnotation>emptyList() : mAnnotations.getAnnotations()) {
                if (annotation.getPage() == mPage) {
                    // Fractions are multiplied by the bitmap size. The radius is MARK_RADIUS times
                    // the width, so 36 px on a 1200 px wide bitmap.
                    canvas.drawCircle(annotation.getX() * bitmap.getWidth(), annotation.getY() * bitmap.getHeight(), MARK_RADIUS * bitmap.getWidth(), paint);
                }
            }
            mPageView.setImageBitmap(bitmap);
        } catch (IOException e) {
            PrireRoLog.e(TAG, "Unable to render page " + mPage, e);
        }
    }

    /**
     * Removes the marks near the last touch, else marks it; then tells the fragment.
     */
    private void toggleAnnotation() {
        if (mAnnotations == null) {
            return;
        }
        boolean removed = false;
        for (Iterator<PdfAnnotation> it = mAnnotations.getAnnotations().iterator(); it.hasNext(); ) {
            PdfAnnotation annotation = it.next();
            // Every mark on this page whose distance from the touch is under MARK_RADIUS, measured
            // in fractions, is removed, not only the nearest one.
            if (annotation.getPage() == mPage && Math.hypot(annotation.getX() - mTouch[0], annotation.getY() - mTouch[1]) < MARK_RADIUS) {
                it.remove();
                removed = true;
            }
        }
        if (!removed) {
            // A mark is added only when nothing was removed, so one long press either clears marks
            // or adds one, never both.
            mAnnotations.getAnnotations().add(new PdfAnnotation(mPage, mTouch[0], mTouch[1]));
        }
        displayPage(mPage);
        // The fragment is told only after the page is redrawn, and only when annotations exist,
        // since the method returns early without them.
        getNavFragment().onAnnotationsChanged();
    }

    /**
     * Told when the user changes the annotations of the document.
     */
    public interface AnnotationsChangedListener {
        void onAnnotationsChanged();
    }
}
