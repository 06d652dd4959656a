/*
 * Lets the user pick filter choices for a FiltersDocument passed in the arguments, shown in an
 * expandable list whose adapter tracks the checked positions. Both Done and back run
 * saveFiltersAndPopBack. That method writes the choices into the active event's settings database
 * on a background SimpleTask, creating or updating the document, and pops the back stack only
 * after the write succeeds. A failed save hides the spinner, shows an error dialog and allows
 * another attempt.
 */
package com.prirero.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.FiltersDocument;
import com.prirero.android.ui.elements.FilterExpandableAdapter;
import com.prirero.android.ui.views.FilterFragmentView;
import com.prirero.android.utils.PrireRoLog;

import java.io.IOException;
import java.util.Arrays;

public class FilterFragment extends CoreFragment {
    FilterFragmentView mView;
    FiltersDocument filtersDoc;
    private FilterExpandableAdapter mFiltersAdapter;
    /**
     * True from the start of a save until it fails. Success never resets it, because the fragment
     * is popped.
     */
    private boolean mSaving;

    /**
     * Fetched once, when the class loads.
     */
    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();

    private static final String TAG = FilterFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Retains the fragment object across activity re-creation, so its fields persist, although
        // onCreateView rebuilds the adapter from the document each time.
        this.setRetainInstance(true);
        this.setHasOptionsMenu(true);
        PrireRoLog.e(TAG, "Previous ID: " + getPreviousFragmentId()
                + "; filtering id: " + getFilteringFragmentId());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        registerBackPressedListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup filtersListContainer = (ViewGroup) inflateFragmentView(inflater, container, R.layout.fragment_filter);
        mView = new FilterFragmentView(this, filtersListContainer);
        // Precondition: newInstance stores the document only when it is non-null, and the adapter
        // here dereferences it immediately, so a document must be supplied.
        filtersDoc = getFiltersDoc();
        mFiltersAdapter = new FilterExpandableAdapter(getActivity(),
                filtersDoc.getAvailableFilters(),
                filtersDoc.getSelectedFilterChoices());
        mView.setAdapter(mFiltersAdapter);
        mView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The adapter records the selection, and saving reads it back later; returning
                // false keeps the list's default click handling.
                mFiltersAdapter.setClicked(groupPosition, childPosition);
                return false;
            }
        });
        mView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Logging only; returning false leaves the default expand and collapse behaviour.
                PrireRoLog.v(TAG, groupPosition + " : " + groupPosition
                        + " ids: " + Arrays.toString(mView.getCheckedItemIds())
                        + "\n id: " + id);
                return false;
            }
        });
        return filtersListContainer;
    }

    @Override
    public void setNavMenu() {
        Menu menu = inflateMenu(R.menu.filters_menu);
        MenuItem doneBtn = menu.findItem(R.id.menu_done);
        doneBtn.setTitle(TrHelper.getInstance().find("general.done"));
        doneBtn.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                saveFiltersAndPopBack();
                return true;
            }
        });
        MenuItem clearAll = menu.findItem(R.id.menu_clear_all);
        clearAll.setTitle(TrHelper.getInstance().find("filters.clear_all"));
        clearAll.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Clears only the adapter's selection; nothing is persisted until Done or back.
                mFiltersAdapter.clear();
                return true;
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        saveFiltersAndPopBack();
        // Back always saves before leaving, and returning true keeps the activity from popping on
        // its own.
        return true;
    }

    private void saveFiltersAndPopBack() {
        // One save at a time: a second Done or back while saving would save and pop again.
        if (mSaving) {
            return;
        }
        mSaving = true;
        mView.showSpinner();

        new SimpleTask() {
            @Override
            protected void doInBackground() throws IOException {
                // Runs off the main thread and requires an active event that has a settings
                // database.
                PrireRoDatabase database = mApp.getActiveEvent().getEventSettingsDb();
                // Copies the adapter's checked positions into the document just before writing it.
                filtersDoc.setSelectedFilterChoices(mFiltersAdapter.getCheckedPositions());
                // isNew chooses between create and update.
                if (filtersDoc.isNew()) {
                    database.create(filtersDoc);
                } else {
                    database.update(filtersDoc);
                }
            }

            @Override
            protected void onError(Throwable e) {
                // Reset so that Done or back can retry the save.
                mSaving = false;
                mView.hideSpinner();
                super.onError(e);
                ErrorUiNotifier.showDialog(1600, "general.operation_failed");
            }

            @Override
            protected void onSuccess() {
                // Popped only after a successful write; the spinner is left showing because the
                // screen is leaving.
                getFragmentManager().popBackStack();
            }
        }.execute();
    }

    /**
     * Stores the id of the screen being filtered, and the document only when it is non-null.
     */
    public static FilterFragment newInstance(String navFragmentUnderFilteringId,
                                             FiltersDocument filtersDoc) {
        FilterFragment fragment = new FilterFragment();
        Bundle arguments = new Bundle();
        arguments.putString("nav_fragment_under_filtering_id",
                navFragmentUnderFilteringId);
        if (filtersDoc!=null) {
            arguments.putSerializable("doc_of_filters_with_choices", filtersDoc);
        }
        fragment.setArguments(arguments);
        return fragment;
    }

    protected FiltersDocument getFiltersDoc() {
        return (FiltersDocument) getArguments().getSerializable("doc_of_filters_with_choices");
    }

    protected String getFilteringFragmentId() {
        return getArguments().getString("nav_fragment_under_filtering_id");
    }

    protected String getPreviousFragmentId() {
        // newInstance does not store this key, so the value is null unless the caller adds it to
        // the arguments itself.
        return getArguments().getString("previous_nav_fragment_id");
    }

}
