/*
 * Shows a PDF navigation document. On view creation it renders the document's location template
 * and gets a local file: a file: URI is used directly, while http/https is downloaded or cached
 * with rendered request headers. It then hands the file to the view's PDF core. Once the core
 * exists, annotations are loaded from the device database when allowed, and a polling live-slides
 * task may start that turns pages and opens a voting screen for each new question. Annotation
 * edits come back through onAnnotationsChanged and are written to the database in the background.
 * An optional menu item shares a copy of the file through a chooser.
 */
package com.prirero.android.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.base.Objects;
import com.prirero.android.R;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.UrlLoader;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.dto.LiveSlidesInfo;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.helpers.FileHelper;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.UrlCacher;
import com.prirero.android.models.NavDocument;
import com.prirero.android.models.enums.UriScheme;
import com.prirero.android.models.navdocsections.LiveSlidesSettings;
import com.prirero.android.models.pdf.AnnotationsDocument;
import com.prirero.android.models.pdf.PdfAnnotation;
import com.prirero.android.tasks.LiveSlidesVotingUpdatesTask;
import com.prirero.android.tasks.LocalDbTask;
import com.prirero.android.tasks.SimpleLocalDbTask;
import com.prirero.android.ui.views.DocumentFragmentView;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

public class DocumentNavFragment extends NavFragment<DocumentFragmentView> implements DocumentFragmentView.AnnotationsChangedListener {

    /**
     * Cache subdirectory that receives the copy made for sharing, so the displayed file itself is
     * never handed out.
     */
    private static final String SHARED_PDFS_DIR = "shared_pdfs";
    private static final String PDF_FILE_ENDING = ".pdf";
    protected DocumentFragmentView mView;
    protected AnnotationsDocument mAnnotationsDocument;
    private static final String TAG = DocumentNavFragment.class.getSimpleName();
    /**
     * Id of the question the voting screen was last opened for; reset to null when the mode
     * returns to slides, so the same question can open voting again later.
     */
    private String mLastVoteQuestionId;
    /**
     * Set only when the document was downloaded without caching; onDestroy deletes the file only
     * in that case, so cached files and file: locations are kept.
     */
    private boolean mTempDocumentCreated;

    /**
     * currently displayed document location
     */
    private File mDocumentFile;
    /**
     * Live-slides polling task; cancelled and cleared in onDestroyView so it stops updating a view
     * that is gone.
     */
    private LiveSlidesVotingUpdatesTask mSlideUpdateTask;

    public DocumentNavFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup layoutContainerView = (ViewGroup) inflateFragmentView(inflater, container, R.layout.fragment_document_nav);

        mView = new DocumentFragmentView(this, getNavDoc(), layoutContainerView);

        // Must run after mView is built, because the download task's onPreExecute shows the
        // spinner through mView.
        loadDocumentLocation();

        return mView.getView();
    }

    @Override
    public void setNavMenu() {
        // The share item is only inflated when sharing is enabled for this document.
        if (getNavDoc().isFileSharingEnabled()) {
            MenuItem sharePdf = inflateMenu(R.menu.document_menu).findItem(R.id.menu_share_pdf);
            sharePdf.setTitle(getTrHelper().find("general.share"));
            sharePdf.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    new SimpleTask() {
                        @Override
                        protected void doInBackground() throws IOException {
                            String sharedFileName;

                            // Name choice, e.g. title "Agenda" gives "Agenda.pdf"; an empty title
                            // with file "doc" gives "doc.pdf", and "doc.pdf" stays as is.
                            if (!getNavDoc().getTitle().isEmpty()) {
                                sharedFileName = getNavDoc().getTitle() + PDF_FILE_ENDING;
                            } else {
                                if (mDocumentFile.getName().endsWith(PDF_FILE_ENDING)) {
                                    sharedFileName = mDocumentFile.getName();
                                } else {
                                    sharedFileName = mDocumentFile.getName() + PDF_FILE_ENDING;
                                }
                            }
                            FileInputStream fileInputStream = new FileInputStream(mDocumentFile);
                            // The file is copied into the shared subdirectory under the chosen
                            // name, and that copy is what gets shared.
                            File cachedFile = FileHelper.createCacheSubDirFile(fileInputStream, SHARED_PDFS_DIR, sharedFileName, getActivity());

                            shareFile(cachedFile);
                        }
                    }.execute();

                    return true;
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        DeviceHelper.hideKeyboard(getActivity(), getView());
        if (mSlideUpdateTask != null) {
            mSlideUpdateTask.cancel(true);
            mSlideUpdateTask = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        clearCustomActionBar();
        // Only a file this fragment downloaded itself is deleted; cached or local files remain.
        if (mTempDocumentCreated && mDocumentFile != null) {
            mDocumentFile.delete();
        }
        if (mView != null) {
            mView.hideKeyboard();
            mView.destroyPdfCore();
        }
        super.onDestroy();
    }

    @Override
    protected void onReloadTriggered() {
    }

    @Override
    public void onAnnotationsChanged() {
        new SimpleLocalDbTask() {

            @Override
            protected void doInBackground() throws Exception {
                PrireRoDatabase db = CoreFragment.mApp.getActiveEvent().getDeviceDatabase();
                try {
                    // A stored document that has no annotations left is deleted rather than kept
                    // empty; a new document is created whatever its annotation count.
                    if (!mAnnotationsDocument.isNew()) {
                        if (mAnnotationsDocument.hasAnnotations()) {
                            db.update(mAnnotationsDocument);
                        } else {
                            db.delete(mAnnotationsDocument);
                        }
                    } else {
                        db.create(mAnnotationsDocument);
                    }
                } catch (IOException e) {
                    // Only IOExceptions are wrapped, with code 1207 and a translation key; other
                    // exceptions pass through to onWorkflowError unchanged.
                    throw new LocalDbTask.LocalDbException(1207, "general.operation_failed", e);
                }
            }

            @Override
            protected void onWorkflowError(Throwable t) {
                PrireRoLog.e(DocumentNavFragment.TAG, "Annotations were not saved: 1600", t);
                ErrorUiNotifier.showDialog(1600, "general.operation_failed");
            }

        }.execute();
    }

    protected void displayError(String msg) {
        mView.displayToast(getTrHelper().find("general.error") + " - " + msg);
    }

    protected void loadDocumentLocation() {
        // The location is a template; it is rendered inside the task, not here.
        new DownloadDocumentTask().execute(getNavDoc().getDocLocation());
    }

    /**
     * Order matters: the core is initialized and views set up before annotations load, since the
     * loader's onSuccess draws onto those views.
     */
    protected void initializePDFCore(String file) {
        mView.initializePDFCore(file);
        mView.setupViews();
        if (getNavDoc().isAnyAnnotationsAllowed()) {
            new AnnotationsLoader().execute();
        }
    }

    public void showVotingScreen() {
        // The voting document comes from the live-voting settings, gets the live-slides settings
        // attached and uses the default session id as its doc id.
        NavDocument voteCommentNavDoc = getNavDoc().getLiveVotingSettings().getVoteCommentNavDoc();
        voteCommentNavDoc.setLiveSlidesVotingSettings(getNavDoc().getLiveSlidesSettings());
        voteCommentNavDoc.setDocId(getNavDoc().getLiveVotingSettings().getDefaultSessionId());
        NavFragment newFragment = NavFragment.createNavFragment(voteCommentNavDoc);
        // Opened fullscreen only in a dual-pane layout when the voting document asks for it.
        boolean isFullscreen = mApp.isDualPanes() && voteCommentNavDoc.isFullscreen();
        FragmentHelper.addTopFragment(newFragment, voteCommentNavDoc.getId(), isFullscreen, getActivity());
    }

    /******************************************
     *                Inner classes
     ******************************************/

    protected class DownloadDocumentTask extends AsyncTask<String, Void, File> {

        @Override
        protected void onPreExecute() {
            mView.showSpinner();
        }

        @Override
        protected File doInBackground(String... locationStrings) throws IOException, URISyntaxException {

            RenderValues renderValues = new RenderValues();

            // A single RenderValues instance renders both the location and, below, the request
            // headers.
            String renderedDocUriString = MustacheHelper.execute(locationStrings[0], renderValues);

            // The scheme picks the branch; any scheme other than file, http or https throws
            // MalformedURLException and ends in onError.
            UriScheme locationScheme = UriScheme.fromUriString(renderedDocUriString);

            switch (locationScheme) {
                case FILE:
                    // A file: location is used as-is and is not passed through
                    // FileHelper.validate.
                    mDocumentFile = new File(new URI(renderedDocUriString));
                    break;

                case HTTP:
                case HTTPS:
                    Map<String, String> mustachedHeaders = new HashMap<>();
                    for (Map.Entry<String, Object> entry : getNavDoc().getRequestHeaders().entrySet()) {
                        // Both header names and values are rendered; values go through
                        // String.valueOf, so a null value becomes the text "null".
                        mustachedHeaders.put(MustacheHelper.execute(entry.getKey(), renderValues), MustacheHelper.execute(String.valueOf(entry.getValue()), renderValues));
                    }
                    // Put after the custom headers, so it overrides any Accept header the document
                    // defines.
                    mustachedHeaders.put("Accept", "application/pdf");
                    if (getNavDoc().shouldCache()) {
                        // Cached downloads leave mTempDocumentCreated false, so the file outlives
                        // the fragment.
                        mDocumentFile = UrlCacher.getCachedFile(renderedDocUriString, mustachedHeaders);
                    } else {
                        UrlLoader loader = new UrlLoader(renderedDocUriString, mustachedHeaders);
                        InputStream inputStream = loader.getInputStream();
                        String pdfFileName = Uri.parse(renderedDocUriString).getLastPathSegment();
                        mTempDocumentCreated = true;
                        mDocumentFile = FileHelper.createCacheDirFile(inputStream, pdfFileName, getActivity());
                    }
                    // Both http branches validate the file before it is returned for display.
                    FileHelper.validate(mDocumentFile);
                    break;

                default:
                    throw new MalformedURLException("Unable to parse URI's scheme : " + renderedDocUriString);
            }
            return mDocumentFile;
        }

        @Override
        protected void onSuccess(File filePath) {
            // Nothing is initialized if the fragment is no longer active when the download
            // finishes.
            if (isActive()) {
                initializePDFCore(filePath.getAbsolutePath());
                // Must follow initializePDFCore, because live slides start only when the PDF core
                // exists.
                checkAndStartLiveSlides();

                mView.hideSpinner();
            }
        }

        @Override
        protected void onError(Throwable t) {
            PrireRoLog.e(DocumentNavFragment.TAG, "Error loading document", t);
            displayError(mView.translate("document_loading_error"));
            mView.hideSpinner();
        }
    }

    private class LiveSlidesUpdatesTask extends LiveSlidesVotingUpdatesTask {

        /**
         * Starts at 0, so onPreExecute shows page 0 before the first server update.
         */
        private int mLastPageToDisplay = 0;

        public LiveSlidesUpdatesTask(int refreshInterval) {
            super(refreshInterval);
        }

        @Override
        protected void onPreExecute() {
            mView.displayLiveSlidesPage(mLastPageToDisplay);
        }

        /**
         * Updates live slides page and checks if "voting page should be displayed"
         *
         * @param liveSlidesInfo the new info received from the server
         */
        @Override
        public void onNewInfo(final LiveSlidesInfo liveSlidesInfo) {
            Integer pageToDisplay = liveSlidesInfo.getPageToDisplay();
            // The page is redrawn only when the server reports a different page; a null page keeps
            // the current one.
            if (pageToDisplay != null && pageToDisplay != mLastPageToDisplay) {
                mLastPageToDisplay = pageToDisplay;
                mView.displayLiveSlidesPage(pageToDisplay);
            }
            switch (liveSlidesInfo.getMode()) {
                case SLIDES:
                    mLastVoteQuestionId = null;
                    break;
                case Voting:
                    PrireRoLog.v(TAG, "got request fot voting: " + liveSlidesInfo);
                    // Once this task has cancelled itself after opening voting, later results no
                    // longer open the screen.
                    if (!isCancelled()) {
                        String voteQuestionId = liveSlidesInfo.getVotingInfo().getVoteQuestionId();
                        // Voting opens only if the user is not interacting with the document,
                        // voting is enabled and the question differs from the last one, so "q1"
                        // reported twice opens once.
                        if (!mView.isUserInteractingWithDocument()
                                && getNavDoc().isLiveVotingEnabled()
                                && !Objects.equal(voteQuestionId, mLastVoteQuestionId)) {
                            mLastVoteQuestionId = liveSlidesInfo.getVotingInfo().getVoteQuestionId();
                            showVotingScreen();
                            // The task stops polling after opening the voting screen; nothing here
                            // restarts it.
                            cancel(true);
                        }
                    }
                    break;
                default:
                    PrireRoLog.e(TAG, "Unknown live slide mode: " + liveSlidesInfo);
            }
        }
    }

    private void checkAndStartLiveSlides() {
        // Live slides need the PDF core, hence the null checks and the call order in onSuccess.
        if (getNavDoc().isLiveSlidesEnabled() && mView != null && mView.getPdfCore() != null) {
            LiveSlidesSettings liveSlidesSettings = getNavDoc().getLiveSlidesSettings();
            // The refresh interval comes from the settings and the URL is passed as the execute
            // argument.
            mSlideUpdateTask = new LiveSlidesUpdatesTask(liveSlidesSettings.getRefreshInterval());
            mSlideUpdateTask.execute(liveSlidesSettings.getLiveSlidesUrl());
        }
    }

    protected class AnnotationsLoader extends SimpleTask {

        @Override
        protected void doInBackground() throws Exception {
            PrireRoDatabase db = CoreFragment.mApp.getActiveEvent().getDeviceDatabase();

            NavDocument navDoc = getNavDoc();
            String docId = navDoc.getDocId();
            // With a doc id the stored annotations document is fetched; otherwise a new unsaved
            // one linked to the parent document is made, so its first save goes through db.create.
            if (docId != null) {
                mAnnotationsDocument = db.get(AnnotationsDocument.class, docId);
            } else {
                mAnnotationsDocument = new AnnotationsDocument();
                mAnnotationsDocument.setParentDocId(navDoc.getParentDocId());
            }
        }

        @Override
        protected void onError(Throwable t) {
            PrireRoLog.e(DocumentNavFragment.TAG, "Loading Annotations error", t);
            displayError(mView.translate("annotations_loading_error"));
        }

        @Override
        protected void onSuccess() {
            // The view shows the annotations; its edits then come back through
            // onAnnotationsChanged.
            mView.displayAnnotations(mAnnotationsDocument);
        }

    }

    /**
     * Shares the cached copy through ACTION_SEND as a content: URI of the app's file provider,
     * readable by the receiver. The title is used as both subject and text.
     */
    private void shareFile(File filePath)
    {
        Intent sendIntent = new Intent();

        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getNavDoc().getTitle());
        sendIntent.putExtra(Intent.EXTRA_TEXT, getNavDoc().getTitle());
        // The authority string has to match a FileProvider configured for the app, or
        // getUriForFile throws.
        sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getActivity(), "com.prirero.android.files", filePath));
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        sendIntent.setType("application/pdf");

        startActivity(Intent.createChooser(sendIntent, getTrHelper().find("general.share_using")));
    }

    /**
     * Exception for an annotation that cannot be used; the PdfAnnotation constructor prefixes the
     * annotation's text with a fixed message.
     */
    public static class IllegalAnnotationException extends Exception {
        private static final long serialVersionUID = 6430075057521235901L;

        private static final String message = "Annotation is incorrect: ";

        public IllegalAnnotationException() {
            super();
        }

        public IllegalAnnotationException(PdfAnnotation pdfAnnotation) {
            super(message + pdfAnnotation);
        }

        public IllegalAnnotationException(String detailMessage) {
            super(detailMessage);
        }

        public IllegalAnnotationException(String message, Throwable cause) {
            super(message, cause);
        }

        public IllegalAnnotationException(Throwable cause) {
            // Uses the cause's toString as the message, or null when there is no cause.
            super((cause == null ? null : cause.toString()), cause);
        }
    }
}
