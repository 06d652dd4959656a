/*
 * A comment form screen. onCreate reads the nav document's comments map for the confirmation
 * style, fp_type, posting method and an optional repliers sub-document. onCreateView builds a
 * CommentFragmentView from these, applies the anonymous flag and text that were set before the
 * view existed, and loads any repliers into a picker. Tapping send runs askQuestion, which builds
 * a message body from the view and either posts it through PrireRoNode or writes it to the event's
 * device database and flushes upstream replication. mView is shared by all of these and stays null
 * until onCreateView builds it.
 */
package com.prirero.android.fragments;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.adapters.ModelAdapter;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.api.PrireRoNode;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.models.NavDocument;
import com.prirero.android.models.ReplStreamType;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.models.ds.SourceConsumer;
import com.prirero.android.tasks.PreCalculateFields;
import com.prirero.android.ui.inflaters.BaseRowInflater;
import com.prirero.android.ui.views.CommentFragmentView;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;
import com.squareup.okhttp.Response;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommentFragment extends NavFragment<CommentFragmentView> {

    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();
    protected static final String TAG = CommentFragment.class.getSimpleName();
    public static final String REPLIER_NAV_NAME = "votecommentreplier_row";

    /**
     * Adapter for the replier picker; created only when a repliers document was parsed, and
     * cleared and refilled each time the replier source finishes loading.
     */
    protected ModelAdapter mRepliersAdapter;
    /**
     * Converted from the "repliers" entry of the comments map; stays null when that entry is
     * missing or cannot be converted, and onCreateView then skips the replier picker.
     */
    protected NavDocument mRepliersNavDoc;

    /**
     * Never null once a comments map exists, because nullToEmpty turns a missing value into an
     * empty string; it is copied only into locally saved comments.
     */
    protected String mFpType;
    /**
     * Compared case-insensitively with "server" (spinner while posting) and "info" (toasts before
     * and after posting); any other value, including null, gives no feedback.
     */
    protected String mConfirmType;
    /**
     * Only the exact value "api" sends over the network; anything else, including null, takes the
     * local database path.
     */
    protected String mPostMethod;
    protected CommentFragmentView mView;
    protected NavDocument mParentNavDoc;

    /**
     * Handed in through the setters before the view exists and applied once in onCreateView; the
     * getters read the live widgets, not these fields.
     */
    private boolean anonymousButtonChecked;
    private String commentText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(false);
        setOwnToolbar(false);

        // Without a nav document or comments map, all three settings and mRepliersNavDoc stay
        // null, so askQuestion later saves locally and shows no confirmation.
        if (getNavDoc() != null && getNavDoc().getComments() != null) {

            Map<String, Object> commentsInfo = getNavDoc().getComments();

            mConfirmType = (String) commentsInfo.get("confirm");
            mFpType = Strings.nullToEmpty((String)commentsInfo.get("fp_type"));
            mPostMethod = (String)commentsInfo.get("method");

            // A bad repliers entry only logs a warning, and the form still works without the
            // picker.
            try {
                ObjectMapper mapper = ObjectMapperFactory.getObjectMapper();
                Map<String, Object> repliersInfo = (Map)commentsInfo.get("repliers");
                mRepliersNavDoc = mapper.convertValue(repliersInfo, NavDocument.class);
            } catch (Exception e) {
                PrireRoLog.w(TAG, "Unable to parse repliers feature information");
            }

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflateFragmentView(inflater, container, R.layout.fragment_comment);

        // With no nav document, no view is returned and mView stays null, which the keyboard
        // helpers and getters check for.
        if (getNavDoc() == null) return null;

        mView = new CommentFragmentView(this, getNavDoc(), layout);
        mView.setParentNavDoc(mParentNavDoc);
        mView.themeViews();
        mView.setSendQuestionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askQuestion();
            }
        });
        mView.setupViews();
        mView.selectAnonButton(anonymousButtonChecked);
        mView.setInitialText(commentText);

        if (mRepliersNavDoc != null) {
            mView.showReplier();
            mView.setReplierRenderingTemplate(mRepliersNavDoc);

            mRepliersAdapter = new ModelAdapter(getActivity(), mRepliersNavDoc);

            // The source loads asynchronously. An empty result leaves the picker unset; a
            // non-empty one is turned into row info by PreCalculateFields before the adapter is
            // refilled.
            mRepliersNavDoc.getSourceLoader().loadSource(new SourceConsumer() {
                @Override
                public void onSourceLoaded(List<Map<String, Object>> repliersData) {
                    if (!repliersData.isEmpty()) {

                        new PreCalculateFields(mRepliersNavDoc, repliersData) {
                            @Override
                            protected void onSuccess(List<Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>>> result) {

                                // Clearing first makes a second load replace the repliers instead
                                // of appending to them.
                                mRepliersAdapter.clear();
                                mRepliersAdapter.addAll(result);
                                mRepliersAdapter.notifyDataSetChanged();

                                if (mView != null) {
                                    mView.setupReplierPicker(mRepliersAdapter);
                                }
                            }
                        }.execute();

                    }
                }
            });
        }

        return mView.getView();
    }

    @Override
    protected void onReloadTriggered() {
        // A reload only runs setupViews again; the replier list is not fetched a second time.
        mView.setupViews();
    }

    @Override
    public void onPause() {
        hideKeyboard();
        super.onPause();
    }

    @Override
    public void setTitle() {}
    @Override
    public void setNavMenu() {}

    public void showKeyboard() {
        if (mView != null) {
            DeviceHelper.showKeyboard(getActivity(), mView.getHolder().questionEdit);
        }
    }

    public void hideKeyboard() {
        if (mView != null) {
            DeviceHelper.hideKeyboard(getActivity(), mView.getView());
        }
    }

    /**
     * Reads the toggle itself, not the field set by setAnonymousButtonChecked; false when there is
     * no view.
     */
    public boolean isAnonymousButtonChecked() {
        return mView == null ? false : mView.getViewHolder().anonymousToggle.isChecked();
    }

    /**
     * Has an effect only when called before onCreateView, which is where the value is applied.
     */
    public void setAnonymousButtonChecked(boolean anonymousButtonChecked) {
        this.anonymousButtonChecked = anonymousButtonChecked;
    }

    /**
     * Null when there is no view; otherwise the current text of the question field.
     */
    public String getCommentText() {
        return mView == null ? null : mView.getViewHolder().questionEdit.getText().toString();
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public void setParentNavDoc(NavDocument doc) {
        this.mParentNavDoc = doc;
    }

    /**
     * Does nothing unless the view reports a question. The task shows feedback in onPreExecute,
     * sends or stores the body in doInBackground, clears the form in onSuccess, and in onError
     * only logs and hides the spinner, so the typed text remains.
     */
    protected void askQuestion() {
        if (mView.hasQuestion()) {

            new SimpleTask() {
                @Override
                protected void doInBackground() throws Exception {
                    Map<String,Object> params = getMessageBody();
                    PrireRoEvent activeEvent = mApp.getActiveEvent();

                    // A non-successful HTTP response is turned into an exception so the task ends
                    // in onError and the form keeps its content.
                    if ("api".equals(mPostMethod)) {
                        Response response = PrireRoNode.askQuestion(activeEvent, params);
                        if (!response.isSuccessful()) {
                            throw new Exception("Failed to execute tag cloud entry.");
                        }
                    } else {
                        // map local
                        params.put("fp_type", mFpType);
                        // A locally stored comment gets fp_type from the comments map and fixed
                        // fp_repl and status values before it is written.
                        params.put("fp_repl", "unsafe");
                        params.put("status", "sandbox");

                        PrireRoDatabase db = activeEvent.getDeviceDatabase();
                        // A failed local save is reported here and rethrown, so the task ends in
                        // onError and the entered comment is kept.
                        try {
                            db.create(params);
                        }
                        catch (Exception e) {
                            PrireRoLog.e(TAG, "Unable to save comment to local db", e);
                            ErrorUiNotifier.showDialog(1460, "general.operation_failed");
                            throw e;
                        }
                        // Asks the sync manager to push upstream so the new local document is
                        // replicated.
                        CoreFragment.mSmgr.flushReplication(ReplStreamType.UPSTREAM);

                    }
                }

                @Override
                protected void onPreExecute() {
                    if ("server".equalsIgnoreCase(mConfirmType)) {
                        mView.showSpinner();
                    }
                    else if ("info".equalsIgnoreCase(mConfirmType)) {
                        mView.displayToast("posting_comment");
                    }
                }

                @Override
                protected void onSuccess() {
                    // Called for every confirm type, including those that never showed the
                    // spinner.
                    mView.hideSpinner();

                    if ("info".equalsIgnoreCase(mConfirmType)) {
                        mView.displayToast("comment_posted");
                    }

                    // Clearing happens only here, so a failed post keeps both the typed comment
                    // and the chosen replier.
                    mView.clearComment();
                    mView.clearReplier();
                }

                @Override
                protected void onError(Throwable e) {
                    PrireRoLog.e(TAG,"Unable to send comment",e);
                    mView.hideSpinner();
                }

                // Builds the body used by both paths in a LinkedHashMap, which keeps key insertion
                // order. timestamp_created is whole seconds cast to int, e.g. 1234567 ms becomes
                // 1234.
                private Map<String,Object> getMessageBody() {

                    Map<String,Object> params = new LinkedHashMap<String, Object>();

                    // fp_owner is the _id of the event's activated person, and
                    // interactivesessionid is the id of this fragment's nav document.
                    params.put("fp_owner", mApp.getActiveEvent().getActivatedPerson().get("_id"));
                    params.put("interactivesessionid", getNavDoc().getId());
                    params.put("is_anonymous", mView.getAnonymousStatus());
                    params.put("comment", mView.getQuestion());
                    params.put("timestamp_created", (int)(System.currentTimeMillis() / 1000L));

                    // The replier sub-map with label and pid is added only when one was chosen;
                    // otherwise the key is absent.
                    if (mView.isReplierChosen()) {
                        Map<String,Object> replier = new LinkedHashMap<String, Object >();

                        replier.put("label",mView.getReplierLabel());
                        replier.put("pid",mView.getReplierPid());

                        params.put("replier", replier);
                    }

                    return params;
                }

            }.execute();

        }
    }

}
