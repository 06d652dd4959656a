/*
 * Shows download progress for a LoadingFragment with either an indeterminate spinner or a
 * determinate bar, plus a title, a "downloaded X of Y MB" line and a cancel button. The
 * constructor builds the holder and themes it immediately. setupViews then chooses spinner or bar
 * from the fragment and wires the cancel button. Cancel requests cancellation, pops the back stack
 * and opens the sliding panes, in that order. Callers push updates through setProgress and
 * setTextProgress.
 */
package com.prirero.android.ui.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.fragments.LoadingFragment;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.NavDocument;

import java.text.NumberFormat;

public class LoadingFragmentView extends NavFragmentView<LoadingFragment> {
    protected final static PrireRoApplication mApp = PrireRoApplication.getInstance();

    TrHelper trHelper = TrHelper.getInstance();

    /**
     * These translations are looked up once, when the instance is created, and reused for every
     * progress update.
     */
    private String mLoadedText = trHelper.find("downloading_nav.downloaded");
    private String mOfText = trHelper.find("downloading_nav.of");
    private final NumberFormat mFormatter = NumberFormat.getInstance();
    final LoadingFragmentHolder mHolder;

    public LoadingFragmentView(LoadingFragment loadingFragment, NavDocument navDoc, ViewGroup viewContainer) {
        super(loadingFragment, navDoc, viewContainer);
        // With the minimum and maximum fraction digits both set to 1, every value shows exactly
        // one decimal: 2 becomes "2.0" and 1.25 is rounded to one digit. The decimal separator
        // follows the default locale.
        mFormatter.setMaximumFractionDigits(1);
        mFormatter.setMinimumFractionDigits(1);

        // The holder must exist before themeViews runs, because theming reads its views.
        mHolder = new LoadingFragmentHolder(viewContainer);
        themeViews();
    }

    @Override
    public LoadingFragmentHolder getViewHolder() {
        return mHolder;
    }

    @Override
    public void setupViews() {
        setIndeterminate(getNavFragment().isIndeterminate());

        mHolder.loadingTitle.setText(getNavFragment().getLoadingTitle());
        mHolder.cancelButton.setText(TrHelper.getInstance().find("general.cancel"));
        mHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNavFragment().requestDownloadingCancellation();
                getNavFragment().getFragmentManager().popBackStack();
                getNavFragment().getPrireRoActivity().openSlidingPanes();
            }
        });
    }

    @Override
    protected void themeViews() {
        final JsonNode navDirectives = getNavThemeDirectives();
        Themer.themeBackgroundView("content_view", mHolder.getView(), navDirectives);
        Themer.themeTextView("title", mHolder.loadingTitle, navDirectives);
        Themer.themeTextView("subtitle", mHolder.progressText, navDirectives);
        Themer.themeButton("button", mHolder.cancelButton, navDirectives);
        // The endless wheel is themed only in indeterminate mode, and it uses the default event
        // theme instead of the nav directives.
        if(getNavFragment().isIndeterminate()) {
            JsonNode loadingEventDirectives = ThemeHelper.getInstance().getEventTheme().getDefault();
            Themer.themeEndlessProgressWheel("navigation_bar", mHolder.loadingSpinner, loadingEventDirectives);
        }
    }

    /**
     * Shows exactly one progress indicator and hides the other; the spinner methods come from the
     * base view.
     */
    private void setIndeterminate(boolean isIndeterminate) {
        if (isIndeterminate) {
            showSpinner();
            hideDefiniteBar();
        } else {
            showDefiniteBar();
            hideSpinner();
        }
    }

    protected void showDefiniteBar() {
        mHolder.definiteBar.setVisibility(View.VISIBLE);
    }

    protected void hideDefiniteBar() {
        mHolder.definiteBar.setVisibility(View.GONE);
    }

    /**
     * The value is passed straight to the bar, so it must be in the bar's own range, which is not
     * set here.
     */
    public void setProgress(int progress) {
        mHolder.definiteBar.setProgress(progress);
    }

    /**
     * Converts byte counts to mebibytes by dividing by 1024 × 1024. For example, progress 1572864
     * and max 10485760 give 1.5 and 10.0, so the text reads "<downloaded> 1.5 <of> 10.0 MB".
     * Because both arguments are ints, sizes are limited to about 2 GiB.
     */
    public void setTextProgress(int progress, int max) {
        float progressInMB = progress / (1024f * 1024f);
        float maxInMB = max / (1024f * 1024f);
        mHolder.progressText.setText(mLoadedText + " " +
                                     mFormatter.format(progressInMB) + " " +
                                     mOfText + " " +
                                     mFormatter.format(maxInMB) + " MB");
    }

    public class LoadingFragmentHolder extends  NavFragmentViewHolder {
        protected final ProgressBar definiteBar;
        private final TextView loadingTitle;
        private final TextView progressText;
        private final Button cancelButton;

        public LoadingFragmentHolder(ViewGroup viewContainer) {
            super(viewContainer);
            definiteBar = (ProgressBar) viewContainer.findViewById(R.id.definite_circle_bar);
            // Starts the determinate bar empty before any progress arrives.
            definiteBar.setProgress(0);
            loadingTitle = (TextView)viewContainer.findViewById(R.id.loading_title);
            progressText = (TextView)viewContainer.findViewById(R.id.progress_text);
            cancelButton = (Button)viewContainer.findViewById(R.id.cancel_button);
        }
    }
}
