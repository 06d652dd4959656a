/*
 * Collects a comment: the question text, the anonymous flag and, optionally, a replier picked from
 * a dialog that lists the repliers. mReplier is the shared state. The picker sets it, clearReplier
 * resets it, and setupViews writes the placeholder label only while it is null. The replier label
 * is rendered from mRepliersNavDoc's "title" row template, so setReplierRenderingTemplate has to
 * be called before a replier is picked. Colours follow the parent nav's theme when a parent nav
 * doc is set.
 */
package com.prirero.android.ui.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.adapters.ModelAdapter;
import com.prirero.android.fragments.CommentFragment;
import com.prirero.android.helpers.MustacheHelper;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.NavDocument;
import com.prirero.android.utils.RenderValues;

import java.util.Map;

/**
 * View of the comment screen: the comment field, the anonymous toggle, an optional replier
 * picker and the send button.
 */
public class CommentFragmentView extends NavFragmentView<CommentFragment> {

    private final CommentViewHolder mHolder;
    private NavDocument mParentNavDoc;
    private NavDocument mRepliersNavDoc;
    private Map<String, Object> mReplier;

    public CommentFragmentView(CommentFragment fragment, NavDocument navDoc, View view) {
        super(fragment, navDoc, view);
        mHolder = new CommentViewHolder(view);
    }

    @Override
    public CommentViewHolder getViewHolder() {
        return mHolder;
    }

    public CommentViewHolder getHolder() {
        return mHolder;
    }

    @Override
    public void setupViews() {
        mHolder.questionEdit.setHint(getTrHelper().find("comment.hint"));
        mHolder.anonymousToggle.setText(getTrHelper().find("comment.anonymous"));
        mHolder.sendButton.setText(getTrHelper().find("comment.send"));
        // Skipping this when a replier is chosen keeps that replier's rendered label if setupViews
        // runs again.
        if (mReplier == null) {
            mHolder.replier.setText(getTrHelper().find("comment.replier"));
        }
    }

    /**
     * Themed as the parent nav (the screen this one is shown for) when there is one.
     */
    @Override
    public void themeViews() {
        // When there is a parent nav doc, the directives come from the event theme's entry for the
        // parent's id, not from this nav's own directives.
        JsonNode directives = mParentNavDoc == null ? getNavThemeDirectives()
                : ThemeHelper.getInstance().getEventTheme().getNav(mParentNavDoc.getId());
        Themer.themeBackgroundView("content_view", getView(), directives);
        Themer.themeTextView("input", mHolder.questionEdit, directives);
        Themer.themeTextView("text", mHolder.anonymousToggle, directives);
        Themer.themeTextView("text", mHolder.replier, directives);
        Themer.themeButton("button", mHolder.sendButton, directives);
    }

    public void setParentNavDoc(NavDocument parentNavDoc) {
        mParentNavDoc = parentNavDoc;
    }

    public void setSendQuestionClickListener(View.OnClickListener listener) {
        mHolder.sendButton.setOnClickListener(listener);
    }

    public void selectAnonButton(boolean checked) {
        mHolder.anonymousToggle.setChecked(checked);
    }

    public void setInitialText(String text) {
        mHolder.questionEdit.setText(text);
    }

    public void showReplier() {
        mHolder.replier.setVisibility(View.VISIBLE);
    }

    /**
     * The repliers nav document, whose row templates render the replier label.
     */
    public void setReplierRenderingTemplate(NavDocument repliersNavDoc) {
        mRepliersNavDoc = repliersNavDoc;
    }

    /**
     * A click on the replier field lists the repliers; the one picked is the replier.
     */
    public void setupReplierPicker(final ModelAdapter repliersAdapter) {
        mHolder.replier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(v.getContext()).setAdapter(repliersAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The adapter item is a pair whose second element is the row's value map;
                        // that map becomes the chosen replier.
                        mReplier = repliersAdapter.getItem(which).second;
                        // String.valueOf turns a null render result into the text "null" instead
                        // of failing.
                        mHolder.replier.setText(String.valueOf(getReplierLabel()));
                    }
                }).show();
            }
        });
    }

    public boolean hasQuestion() {
        // Uses the trimmed text, so input that is only whitespace counts as no question.
        return getQuestion().length() > 0;
    }

    public boolean isReplierChosen() {
        return mReplier != null;
    }

    /**
     * The toggle's checked state, boxed to an Boolean and returned as Object.
     */
    public Object getAnonymousStatus() {
        return mHolder.anonymousToggle.isChecked();
    }

    public String getQuestion() {
        return mHolder.questionEdit.getText().toString().trim();
    }

    /**
     * The chosen replier rendered with the repliers nav document's "title" row template.
     */
    public Object getReplierLabel() {
        return MustacheHelper.execute(mRepliersNavDoc.getRowTemplates().get("title"), new RenderValues(mReplier));
    }

    public Object getReplierPid() {
        // Only meaningful once isReplierChosen is true; while mReplier is null this call throws
        // NullPointerException.
        return mReplier.get("_id");
    }

    public void clearComment() {
        mHolder.questionEdit.setText("");
    }

    public void clearReplier() {
        // Resets the state and the label together, back to what setupViews shows when no replier
        // is chosen.
        mReplier = null;
        mHolder.replier.setText(getTrHelper().find("comment.replier"));
    }

    /**
     * Shows the translation of the given key.
     */
    public void displayToast(String key) {
        displayShortToast(getTrHelper().find(key));
    }

    public static class CommentViewHolder extends NavFragmentViewHolder {
        public final CompoundButton anonymousToggle;
        public final EditText questionEdit;
        /**
         * replier and sendButton are package-private, so code outside this package reaches them
         * only through this view's methods.
         */
        final TextView replier;
        final Button sendButton;

        public CommentViewHolder(View view) {
            super(view);
            anonymousToggle = (CompoundButton) view.findViewById(R.id.anonymous_toggle);
            questionEdit = (EditText) view.findViewById(R.id.question_edit);
            replier = (TextView) view.findViewById(R.id.replier);
            sendButton = (Button) view.findViewById(R.id.send_button);
        }
    }
}
