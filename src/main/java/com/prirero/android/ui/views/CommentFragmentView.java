package com.prirero.android.ui.views;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.prirero.android.adapters.ModelAdapter;
import com.prirero.android.fragments.CommentFragment;
import com.prirero.android.models.NavDocument;

/**
 * View of the comment screen: the comment field, the anonymous toggle, an optional replier
 * picker and the send button.
 */
public class CommentFragmentView extends NavFragmentView<CommentFragment> {

    public CommentFragmentView(CommentFragment fragment, NavDocument navDoc, View view) {
        super(fragment, navDoc, view);
        throw new UnsupportedOperationException("gap");
    }

    @Override
    public CommentViewHolder getViewHolder() {
        throw new UnsupportedOperationException("gap");
    }

    public CommentViewHolder getHolder() {
        throw new UnsupportedOperationException("gap");
    }

    @Override
    public void setupViews() {
        throw new UnsupportedOperationException("gap");
    }

    @Override
    public void themeViews() {
        throw new UnsupportedOperationException("gap");
    }

    public void setParentNavDoc(NavDocument parentNavDoc) {
        throw new UnsupportedOperationException("gap");
    }

    public void setSendQuestionClickListener(View.OnClickListener listener) {
        throw new UnsupportedOperationException("gap");
    }

    public void selectAnonButton(boolean checked) {
        throw new UnsupportedOperationException("gap");
    }

    public void setInitalText(String text) {
        throw new UnsupportedOperationException("gap");
    }

    public void showReplier() {
        throw new UnsupportedOperationException("gap");
    }

    public void setReplierRenderingTemplate(NavDocument repliersNavDoc) {
        throw new UnsupportedOperationException("gap");
    }

    public void setupReplierPicker(ModelAdapter repliersAdapter) {
        throw new UnsupportedOperationException("gap");
    }

    public boolean hasQuestion() {
        throw new UnsupportedOperationException("gap");
    }

    public boolean isReplierChosen() {
        throw new UnsupportedOperationException("gap");
    }

    public Object getAnonymousStatus() {
        throw new UnsupportedOperationException("gap");
    }

    public Object getQuestion() {
        throw new UnsupportedOperationException("gap");
    }

    public Object getReplierLabel() {
        throw new UnsupportedOperationException("gap");
    }

    public Object getReplierPid() {
        throw new UnsupportedOperationException("gap");
    }

    public void clearComment() {
        throw new UnsupportedOperationException("gap");
    }

    public void clearReplier() {
        throw new UnsupportedOperationException("gap");
    }

    /**
     * Shows the translation of the given key.
     */
    public void displayToast(String key) {
        throw new UnsupportedOperationException("gap");
    }

    public static class CommentViewHolder extends NavFragmentViewHolder {
        public final CompoundButton anonymousToggle;
        public final EditText questionEdit;

        public CommentViewHolder(View view) {
            super(view);
            throw new UnsupportedOperationException("gap");
        }
    }
}
