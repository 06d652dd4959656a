/*
 * Runs a search screen: text typed into the toolbar search view is sent through a Handler that
 * starts a search one second after the last change, or at once on submit. The handler calls
 * performSearch only while the fragment is active. performSearch cancels any running
 * SearchExecutor and starts a new one on the nav document's data source. Its results go through
 * PreCalculateFields before they replace the adapter's rows. The query listener is detached
 * whenever the menu is rebuilt or destroyed, so a stale search view cannot schedule searches.
 */
package com.prirero.android.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;
import com.prirero.android.R;
import com.prirero.android.adapters.ModelAdapter;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.tasks.PreCalculateFields;
import com.prirero.android.tasks.SearchExecutor;
import com.prirero.android.ui.inflaters.BaseRowInflater;
import com.prirero.android.ui.views.SearchFragmentView;
import com.prirero.android.utils.ObjectMapperFactory;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SearchNavFragment extends NavFragment<SearchFragmentView> {
    protected static final String TAG = SearchNavFragment.class.getSimpleName();

    /**
     * Debounce delay of 1000 ms between the last keystroke and the search it triggers.
     */
    protected static final long SEARCH_DELAY = TimeUnit.SECONDS.toMillis(1);

    protected SearchFragmentView mView;
    protected ModelAdapter mAdapter;

    protected SearchExecutor mCurrentTask;

    protected ObjectMapper mMapper = ObjectMapperFactory.getObjectMapper();

    /**
     * Built with no Looper argument, so it runs on the looper of the thread that creates the
     * fragment. Each message carries the query string in obj; any exception from the search is
     * dropped here so it never reaches the looper.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String token = (String) msg.obj;
            try {
                // A delayed message can arrive after the fragment has stopped being active; such
                // searches are skipped.
                if (isActive()) {
                    performSearch(token);
                }
            } catch (Exception ignored) {

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        mAdapter = new ModelAdapter(getActivity(), getNavDoc());
    }

    private MenuItem searchItem;

    @Override
    public void setNavMenu() {
        // Detaches the listener of any earlier search view first, so only the view inflated below
        // can post searches.
        clearQueryTextListener();

        Menu menu = inflateMenu(R.menu.list_nav_options);
        searchItem = menu.findItem(R.id.menu_search);

        searchItem.setTitle(getTrHelper().find("general.search"));

        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setIconifiedByDefault(false);
        searchView.requestFocus();
        // The keyboard is shown 400 ms later through the view's own message queue, after the focus
        // request above has been handled.
        searchView.postDelayed(new Runnable() {
            @Override
            public void run() {
                DeviceHelper.showKeyboard(searchView.getContext(), searchView.findFocus());
            }
        }, 400);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                if (mView != null && query != null && query.length() > 0) {
                    // All searches use message code 0, so removing it drops any pending search.
                    // Typing "a" then "ab" within a second leaves only "ab", which runs 1000 ms
                    // after the second keystroke. An empty query neither cancels nor schedules a
                    // search.
                    mHandler.removeMessages(0);
                    Message msg = mHandler.obtainMessage(0, query);
                    mHandler.sendMessageDelayed(msg, SEARCH_DELAY);
                }
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                if (mView != null && query != null && query.length() > 0) {
                    // A submit still goes through the handler, with zero delay, so it replaces a
                    // pending delayed search and keeps the isActive check.
                    mHandler.removeMessages(0);
                    Message msg = mHandler.obtainMessage(0, query);
                    mHandler.sendMessageDelayed(msg, 0);
                }
                return true;
            }
        });

        MenuItem filterMenuItem =  menu.findItem(R.id.menu_filtering_trigger);
        if (filterMenuItem != null) {
            filterMenuItem.setVisible(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragment = inflateFragmentView(inflater, container, R.layout.fragment_search_nav);
        // mView stays null until this point, and the query listener ignores input until then.
        mView = new SearchFragmentView(this, getNavDoc(), fragment);
        mView.setAdapter(mAdapter);
        mView.setupViews();

        return mView.getView();
    }

    @Override
    protected void onReloadTriggered() {

    }

    @Override
    public void onDestroyOptionsMenu() {
        clearQueryTextListener();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Detaches the query listener from the current search item and forgets the item.
     */
    private void clearQueryTextListener() {
        if (searchItem != null) {
            SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
            searchView.setOnQueryTextListener(null);
            searchItem = null;
        }

    }

    protected void performSearch(String token) {
        // Cancels the previous search with interruption, so only the newest token's results reach
        // the adapter.
        if (mCurrentTask != null) {
            mCurrentTask.cancel(true);
            mCurrentTask = null;
        }

        // With a null or empty token, the earlier task is still cancelled, but the current results
        // and spinner are left as they are.
        if (!Strings.isNullOrEmpty(token)) {

            if (mView.getViewHolder().getSpinner() != null) {
                mView.getViewHolder().getSpinner().setVisibility(View.VISIBLE);
            }

            // Two steps run in sequence: the executor queries the data source with the token, and
            // onDone hands the raw maps to PreCalculateFields to build inflated rows. onSuccess
            // then swaps the rows in and hides the spinner and keyboard.
            mCurrentTask = new SearchExecutor(getNavDoc().getDataSource()) {
                @Override
                protected void onDone(List<Map<String, Object>> results) {

                    new PreCalculateFields(getNavDoc(), results){
                        @Override
                        protected void onSuccess(List<Pair<? extends BaseRowInflater.BaseRowInfo, Map<String, Object>>> inflatedRows) {
                            // Clearing before addAll replaces the previous result set instead of
                            // appending to it.
                            mAdapter.clear();
                            mAdapter.addAll(inflatedRows);
                            mAdapter.notifyDataSetChanged();
                            if (mView.getViewHolder().getSpinner() != null) {
                                mView.getViewHolder().getSpinner().setVisibility(View.GONE);
                            }

                            DeviceHelper.hideKeyboard(mView.getView().getContext(), mView.getView());

                        }
                    }.execute();

                }
            };

            mCurrentTask.execute(token);
        }
    }
}
