/*
 * Shows a conversation as a list of messages in a RecyclerView. onCreate builds the
 * ConversationAdapter; onCreateView attaches it and, only if it is empty, loads the nav document's
 * source behind a spinner. displayPosts keeps only conversation messages, marks where the sender
 * changes, and swaps the list in on the UI thread. Through the app-reload receiver, a general
 * notify reloads the whole list, while a changed mail document is appended as one row.
 */
package com.prirero.android.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prirero.android.R;
import com.prirero.android.adapters.recyclerviews.ConversationAdapter;
import com.prirero.android.appreload.BaseAppReloadReceiver;
import com.prirero.android.appreload.receivers.AppReloadReceiver;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.models.ds.SourceConsumer;
import com.prirero.android.ui.views.ConversationFragmentView;
import com.prirero.android.utils.RenderValues;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversationNavFragment extends NavFragment<ConversationFragmentView> {

    protected final static String TAG = ConversationNavFragment.class.getSimpleName();

    /**
     * Created in onCreate, so it keeps its rows across repeated onCreateView calls on the same
     * instance.
     */
    protected ConversationAdapter mAdapter;
    protected ConversationFragmentView mView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here because onCreateView has already assigned mView by this point.
        mView.setupViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new ConversationAdapter(getNavDoc());
    }

    @Override
    public void onStop() {
        DeviceHelper.hideKeyboard(getActivity(), getView());
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateFragmentView(inflater, container, R.layout.fragment_conversation_nav);

        mView = new ConversationFragmentView(this, getNavDoc(), view);
        mView.setAdapter(mAdapter);

        // An adapter that already holds rows is reused as is; only an empty one triggers a load.
        if (mAdapter.getItemCount() == 0) {
            mView.showSpinner();
            getNavDoc().getSourceLoader().loadSource(new SourceConsumer() {
                @Override
                public void onSourceLoaded(List<Map<String, Object>> postSources) {
                    displayPosts(postSources);
                    mView.hideSpinner();
                }

                @Override
                protected void onError() {
                    // On failure the spinner is hidden and an error dialog is shown, and the list
                    // stays empty.
                    super.onError();
                    mView.hideSpinner();
                    ErrorUiNotifier.showDialog(1280, "conversation_nav.load_messages_failed");
                }
            });
        }

        return mView.getView();
    }

    @Override
    protected void onReloadTriggered() {}

    @NonNull
    @Override
    protected BaseAppReloadReceiver getAppReloadReceiver() {
        return new AppReloadReceiver() {
            @Override
            protected void onNotify() {
                ConversationNavFragment.this.onNotify();
            }

            @Override
            protected void onDocumentChanged(HashMap<String, Object> changedDoc) {
                ConversationNavFragment.this.onDocumentChanged(changedDoc);

            }
        };
    }

    /**
     * Ignores any document that is not of fp_type "mail". It marks the document unread and drops
     * it when its _id equals the last row's id, so a repeated notice does not append the same
     * message twice. display_photo is true when the list is empty or the sender differs from the
     * last row's fpOwner, the same grouping displayPosts uses.
     */
    public void onDocumentChanged(final HashMap<String, Object> changedDoc) {
            if (changedDoc != null && changedDoc.get("fp_type") != null && changedDoc.get("fp_type").equals("mail")) {
                changedDoc.put("status", "unread");
                if (mAdapter.getItemCount() > 0) {
                    Pair<ConversationAdapter.ConversationRowInfo, RenderValues> lastMessage = mAdapter.getItem(mAdapter.getItemCount() - 1);
                    if (lastMessage.first.id.equals(changedDoc.get("_id"))) return;

                    changedDoc.put("display_photo", !lastMessage.first.fpOwner.equals(changedDoc.get("fp_owner")));
                } else {
                    changedDoc.put("display_photo", true);
                }

                getPrireRoActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Read on the UI thread, so it equals the size at insertion time: with 5
                        // rows, the new row goes in at index 5 and the list scrolls there.
                        final int lastPosition = mAdapter.getItemCount();
                        final RenderValues rv = new RenderValues(changedDoc);
                        // A separate ConversationAdapter is built only to compute the row info;
                        // the row itself goes into mAdapter.
                        mAdapter.addItem(lastPosition, new Pair<>(new ConversationAdapter(getNavDoc()).preCalculateRow(rv), rv));
                        mView.getViewHolder().getRecyclerView().smoothScrollToPosition(lastPosition);
                    }
                });
            }

    }

    @Override
    public void setNavMenu() {}



    protected void onNotify() {
        reloadPostsList();
    }

    /**
     * Skips documents that lack fp_owner or whose type is not "conversationmessage". display_photo
     * is true only for the first message in each run from one sender; for owners A, A, B, A the
     * flags are true, false, true, true.
     */
    protected void displayPosts(List<Map<String, Object>> postSources) {
        final List<Pair<ConversationAdapter.ConversationRowInfo, RenderValues>> displayList = new ArrayList<>();
        String previousPostSender = "";

        for (Map<String, Object> postSource : postSources) {
            if (postSource.get("fp_owner") == null ||
                    postSource.get("type") == null || ! postSource.get("type").equals("conversationmessage")) {
                continue;
            } else {
                String postSender = (String) postSource.get("fp_owner");
                boolean display = previousPostSender.equals(postSender) ? false : true;
                if (display) {
                    previousPostSender = postSender;
                }
                RenderValues rv = new RenderValues();
                rv.putAll(postSource);
                rv.put("display_photo", display);
                displayList.add(new Pair<>(
                        new ConversationAdapter(getNavDoc()).preCalculateRow(rv), rv));
            }
        }

        // The list is built on the calling thread and replaced on the UI thread, then scrolled to
        // its last row; an empty result just empties the list.
        getPrireRoActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.setList(displayList);
                if (mAdapter.getItemCount() > 0) {
                    mView.getViewHolder().getRecyclerView().smoothScrollToPosition(mAdapter.getItemCount() - 1);
                }
            }
        });

    }

    /**
     * Reloads without a spinner; on error only the dialog appears and the current list stays.
     */
    public void reloadPostsList() {
        getNavDoc().getSourceLoader().loadSource(new SourceConsumer() {
                @Override
                public void onSourceLoaded(List<Map<String, Object>> postSources) {
                    displayPosts(postSources);
                }

                @Override
                protected void onError() {
                    super.onError();
                    ErrorUiNotifier.showDialog(1280, "conversation_nav.load_messages_failed");
                }
            });
    }
}
