/*
 * Drives a list screen inside a nav fragment: it binds a sticky-header list to a ModelAdapter,
 * turns row taps into nav events, and waits for typing to pause before filtering on search text.
 * When the list is empty, it fills one shared title, description and button placeholder for either
 * the "nothing found" or the "nothing matches" case. Texts come from the nav document first and
 * fall back to translated defaults. resetSearch and setSearchTemplate use the adapter without a
 * null check, so setAdapter must come first. The remove-filters listener must be set before
 * showNothingMatchPlaceholder for that button to act.
 */
package com.prirero.android.ui.views;

import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Strings;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.prirero.android.R;
import com.prirero.android.adapters.ModelAdapter;
import com.prirero.android.fragments.NavFragment;
import com.prirero.android.helpers.Themer;
import com.prirero.android.models.FiltersDocument;
import com.prirero.android.models.NavDocument;
import com.prirero.android.models.NoDataPlaceholder;
import com.prirero.android.ui.inflaters.BaseRowInflater;
import com.prirero.android.utils.RenderValues;
import com.prirero.android.utils.PrireRoLog;

import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ListFragmentView<F extends NavFragment> extends NavFragmentView {
    protected static final String TAG = ListFragmentView.class.getSimpleName();
    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs this view, and the delayed filter runs on that thread.
     */
    protected final SearchHandler mSearchHandler = new SearchHandler();
    protected ListViewHolder mHolder;
    protected ModelAdapter mAdapter;
    protected Map<String, List<String>> mFilterValuesByTitle;
    /**
     * Null until setSearchedText or resetSearch runs; setSearchedText turns a null argument into
     * "".
     */
    private String mSearchedText;
    private View.OnClickListener mOnRemoveFiltersButtonClickListener;

    public ListFragmentView(NavFragment frg, NavDocument navDoc, View view) {
        super(frg, navDoc, view);
        mHolder = new ListViewHolder(view);
    }

    @Override
    public void setupViews() {
        ImageLoader il = ImageLoader.getInstance();
        mHolder.listView.setOnScrollListener(new PauseOnScrollListener(il, false, true));
        mHolder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each adapter item is expected to be a Pair whose second element is the row's
                // value map, which becomes the RenderValues for the fragment's events. A wrong
                // item type, a missing adapter or a failing event is logged here instead of
                // crashing the click.
                try {
                    @SuppressWarnings("unchecked")
                    Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>> item = (Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>>) mAdapter.getItem(position);
                    final RenderValues rv = new RenderValues(item.second);
                    getNavFragment().executeEvents(rv);
                } catch (Exception e) {
                    PrireRoLog.e(TAG, "Unable to process event specs", e);
                }
            }
        });
        setupToolBar();
        themeViews();
    }

    /**
     * Each of the three texts uses the nothing-found placeholder's value only when the placeholder
     * exists and that value is non-null, and otherwise uses the translation for the key. The
     * button gets a new listener only when the placeholder defines nav events; otherwise its
     * current listener is left unchanged.
     */
    protected void setNothingFoundData() {
        final String defaultNoDataTitle = getTrHelper().find("list_nav.nocontents.title");
        final String defaultNoDataDescription = getTrHelper().find("list_nav.nocontents.subtitle");
        final String defaultButtonCaption = getTrHelper().find("list_nav.nocontents.button");

        NoDataPlaceholder nothingFoundPlaceholder = getNavDoc().getNothingFoundPlaceholder();

        String noDataTitle;
        if (nothingFoundPlaceholder != null && nothingFoundPlaceholder.getTitle() != null) {
            noDataTitle = nothingFoundPlaceholder.getTitle();
        } else {
            noDataTitle = defaultNoDataTitle;
        }

        mHolder.noDataTitle.setText(noDataTitle);

        String noDataDescription;
        if (nothingFoundPlaceholder != null && nothingFoundPlaceholder.getDescription() != null) {
            noDataDescription = nothingFoundPlaceholder.getDescription();
        } else {
            noDataDescription = defaultNoDataDescription;
        }
        mHolder.noDataDescription.setText(noDataDescription);

        String buttonCaption;
        if (nothingFoundPlaceholder != null && nothingFoundPlaceholder.getButtonCaption() != null) {
            buttonCaption = nothingFoundPlaceholder.getButtonCaption();
        } else {
            buttonCaption = defaultButtonCaption;
        }
        mHolder.noDataButton.setText(buttonCaption);

        if (nothingFoundPlaceholder != null && !nothingFoundPlaceholder.getNavEventSpecs().isEmpty()) {
            mHolder.noDataButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    executeNavEvents(nothingFoundPlaceholder.getNavEventSpecs(), new RenderValues());
                }
            });
        }
    }

    /**
     * Uses the same fallback rule as setNothingFoundData with the no-results keys. The button
     * always gets mOnRemoveFiltersButtonClickListener, so if that was never set, click handling is
     * cleared.
     */
    protected void setNothingMatchData() {
        final String defaultNothingMatchTitle = getTrHelper().find("list_nav.noresults.title");
        final String defaultNothingMatchDescription = getTrHelper().find("list_nav.noresults.subtitle");
        final String defaultButtonCaption = getTrHelper().find("list_nav.noresults.button");

        NoDataPlaceholder nothingMatchPlaceholder = getNavDoc().getNothingMatchPlaceholder();

        String nothingMatchTitle;
        if (nothingMatchPlaceholder != null && nothingMatchPlaceholder.getTitle() != null) {
            nothingMatchTitle = nothingMatchPlaceholder.getTitle();
        } else {
            nothingMatchTitle = defaultNothingMatchTitle;
        }

        mHolder.noDataTitle.setText(nothingMatchTitle);

        String nothingMatchDescription;
        if (nothingMatchPlaceholder != null && nothingMatchPlaceholder.getDescription() != null) {
            nothingMatchDescription = nothingMatchPlaceholder.getDescription();
        } else {
            nothingMatchDescription = defaultNothingMatchDescription;
        }
        mHolder.noDataDescription.setText(nothingMatchDescription);

        String buttonCaption;
        if (nothingMatchPlaceholder != null && nothingMatchPlaceholder.getButtonCaption() != null) {
            buttonCaption = nothingMatchPlaceholder.getButtonCaption();
        } else {
            buttonCaption = defaultButtonCaption;
        }

        mHolder.noDataButton.setText(buttonCaption);

        mHolder.noDataButton.setOnClickListener(mOnRemoveFiltersButtonClickListener);
    }

    public void setOnRemoveFiltersButtonClickListener(View.OnClickListener listener) {
        mOnRemoveFiltersButtonClickListener = listener;
    }

    @Override
    protected void themeViews() {
        super.themeViews();

        final JsonNode navDirectives = getNavThemeDirectives();
        Themer.themeList("list", mHolder.listView.getWrappedList(), navDirectives, true);

        themeToolBar();

        // Jackson's path returns a missing node rather than null when "empty_view" is absent, so
        // the calls below always receive a node.
        final JsonNode noResultsViewDirectives = navDirectives.path("empty_view");
        // findViewById returns null when the layout has no no_data_title view, and in that case
        // placeholder theming is skipped.
        if(mHolder.noDataTitle != null) {
            Themer.themeTextView("title", mHolder.noDataTitle, noResultsViewDirectives);
            Themer.themeTextView("subtitle", mHolder.noDataDescription, noResultsViewDirectives);
            Themer.themeButton("button", mHolder.noDataButton, noResultsViewDirectives);
        }
    }

    @Override
    public void reThemeViews() {
        super.reThemeViews();
        themeViews();
    }

    public void setSearchTemplate(String searchTemplate) {
        getAdapter().getFilter().setSearchTemplate(searchTemplate);
    }

    public void setSearchedText(String searchedText) {
        mSearchedText = Strings.nullToEmpty(searchedText);
    }

    public String getSearchedText() {
        return mSearchedText;
    }

    public ModelAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public ListViewHolder getViewHolder() {
        return mHolder;
    }

    @Override
    public void showSpinner() {
        super.showSpinner();
    }

    public void resetSearch() {
        mSearchedText = "";
        mAdapter.resetSearch();
    }

    /**
     * The text is stored on the filter at once, but filtering is debounced. Each call drops any
     * pending message with what 0 and posts a new one 500 ms later. For example, typing "a", "ab",
     * "abc" within 500 ms runs one filter pass with "abc". Without an adapter, only the searched
     * text is stored.
     */
    public void onSearch(String text) {
        PrireRoLog.v(TAG, "Searching for: " + text);
        setSearchedText(text);
        if (getAdapter() != null) {
            ModelAdapter.ModelFilter filter = getAdapter().getFilter();
            filter.setSearchText(text);

            mSearchHandler.removeMessages(0);
            mSearchHandler.sendMessageDelayed(mSearchHandler.obtainMessage(0, text), 500);
        }
    }

    /**
     * The selected filters are stored on the adapter's filter first, and then filtering is started
     * with a null constraint.
     */
    public void filter(FiltersDocument document) {
        if (getAdapter() == null) {
            return;
        }
        ModelAdapter.ModelFilter filter = getAdapter().getFilter();
        filter.setSelectedFilters(document);
        filter.filter(null);
    }

    /**
     * The same adapter is also handed to the list view, replacing any earlier one.
     */
    public void setAdapter(ModelAdapter adapter) {
        mAdapter = adapter;
        mHolder.listView.setAdapter(mAdapter);
    }

    /**
     * Replaces the row-click listener that setupViews installs.
     */
    public void setListViewOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mHolder.listView.setOnItemClickListener(listener);
    }

    public void showNothingFoundPlaceholder() {
        setNothingFoundData();
        mHolder.noDataTitle.setVisibility(View.VISIBLE);
        mHolder.noDataDescription.setVisibility(View.VISIBLE);

        NoDataPlaceholder nothingFoundPlaceholder = getNavDoc().getNothingFoundPlaceholder();
        // The button is shown only if the placeholder defines nav events. INVISIBLE, unlike GONE,
        // keeps its layout space.
        if(nothingFoundPlaceholder != null && !nothingFoundPlaceholder.getNavEventSpecs().isEmpty()) {
            mHolder.noDataButton.setVisibility(View.VISIBLE);
        } else {
            mHolder.noDataButton.setVisibility(View.INVISIBLE);
        }
    }

    public void showNothingMatchPlaceholder() {
        setNothingMatchData();
        mHolder.noDataTitle.setVisibility(View.VISIBLE);
        mHolder.noDataDescription.setVisibility(View.VISIBLE);
        // The remove-filters button is always shown here, even if no listener was set.
        mHolder.noDataButton.setVisibility(View.VISIBLE);
    }

    public void hideNoDataPlaceholder() {
        // GONE removes the placeholder views from layout so the list can take their space.
        mHolder.noDataTitle.setVisibility(View.GONE);
        mHolder.noDataDescription.setVisibility(View.GONE);
        mHolder.noDataButton.setVisibility(View.GONE);
    }

    /**
     * Receives the debounced message from onSearch; msg.obj is the text passed there, possibly
     * null, and is used as the filter constraint.
     */
    class SearchHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (getAdapter() != null) {
                getAdapter().getFilter().filter((CharSequence) msg.obj);
            }
        }
    }

    public static class ListViewHolder extends NavFragmentViewHolder {
        protected final StickyListHeadersListView listView;
        protected final ViewGroup mainContent;
        private final TextView noDataTitle;
        private final TextView noDataDescription;
        private final Button noDataButton;

        public ListViewHolder(View view) {
            super(view);
            // listView is dereferenced in this constructor, so a layout without R.id.list fails
            // here. The placeholder views are looked up but not checked.
            listView = (StickyListHeadersListView) view.findViewById(R.id.list);
            mainContent = (ViewGroup) view.findViewById(R.id.content);
            noDataTitle = (TextView)view.findViewById(R.id.no_data_title);
            noDataDescription = (TextView)view.findViewById(R.id.no_data_description);
            noDataButton = (Button)view.findViewById(R.id.no_data_button);

            // Clears the overscroll footer drawable and the row divider.
            listView.getWrappedList().setOverscrollFooter(null);
            listView.setDivider(null);
        }
    }
}
