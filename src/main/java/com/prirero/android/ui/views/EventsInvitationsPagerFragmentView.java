/*
 * Builds a two-page pager of EventInvitationListFragment children: installed events first, then
 * invitations. Pages the child fragment manager still holds under the same tags are reused. Calls
 * that fill pages are queued in mPending as runnables and run in arrival order once both pages
 * have views, and instantiateItem flushes the queue each time it runs. Invitation rows build up in
 * mInvitations across calls until cleanLists empties it.
 */
package com.prirero.android.ui.views;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.prirero.android.R;
import com.prirero.android.adapters.recyclerviews.EventAdapter;
import com.prirero.android.fragments.EventInvitationListFragment;
import com.prirero.android.fragments.EventsInvitationsPagerFragment;
import com.prirero.android.helpers.TrHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * View of the events screen: a pager with the installed events and the invitations, and a search
 * button. What arrives before both pages have their views waits for them.
 */
public class EventsInvitationsPagerFragmentView extends CoreFragmentView {

    private final EventsInvitationsPagerFragment mFragment;
    private final ViewPager mPager;
    private final View mSearchButton;
    private final EventInvitationListFragment[] mPages = new EventInvitationListFragment[2];
    private final List<Runnable> mPending = new ArrayList<>();
    /** The invitations of every account loaded so far. */
    private final List<EventAdapter.EventRowInfo> mInvitations = new ArrayList<>();

    public EventsInvitationsPagerFragmentView(EventsInvitationsPagerFragment fragment, View view) {
        super(view);
        mFragment = fragment;
        mPager = (ViewPager) view.findViewById(R.id.pager);
        mSearchButton = view.findViewById(R.id.search_button);
    }

    public void setupViews() {
        final FragmentManager pages = mFragment.getChildFragmentManager();
        for (int i = 0; i < 2; i++) {
            // Looking a page up by the same "page"+i tag used when adding it means a page restored
            // by the fragment manager is reused instead of added twice.
            Fragment page = pages.findFragmentByTag("page" + i);
            mPages[i] = page != null ? (EventInvitationListFragment) page : EventInvitationListFragment.newInstance();
        }
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TrHelper.getInstance().findBundled(position == 0 ? "eventslist.installed" : "eventslist.invitations");
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A page kept while this screen's view was away has its new view already.
                if (!mPages[position].isAdded()) {
                    // executePendingTransactions runs the add right away, so the page has its view
                    // before the flush below checks for it.
                    pages.beginTransaction().add(container.getId(), mPages[position], "page" + position).commitAllowingStateLoss();
                    pages.executePendingTransactions();
                }
                // With null nothing is queued; the call only runs the waiting actions if both
                // pages now have views.
                later(null);
                return mPages[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object page) {
            }

            @Override
            public boolean isViewFromObject(View view, Object page) {
                return ((Fragment) page).getView() == view;
            }
        });
        if (mFragment.getArguments() != null && mFragment.getArguments().getBoolean(EventsInvitationsPagerFragment.SHOW_INVITATIONS)) {
            // The SHOW_INVITATIONS argument opens the screen on the invitations page.
            mPager.setCurrentItem(1);
        }
        mSearchButton.setOnClickListener(v -> {
            v.setVisibility(View.GONE);
            // The button hides itself while the search view is shown; showFabSearchButton brings
            // it back.
            mFragment.showSearchView();
        });
    }

    /**
     * Runs the action, and any waiting, once both pages have their views.
     */
    private void later(Runnable action) {
        if (action != null) {
            mPending.add(action);
        }
        if (mPages[0].getView() != null && mPages[1].getView() != null) {
            while (!mPending.isEmpty()) {
                // Taking from the front runs actions in the order they were queued.
                mPending.remove(0).run();
            }
        }
    }

    public void showEventRowInfosInInstalledEvents(final List<EventAdapter.EventRowInfo> eventRowInfos) {
        later(() -> mPages[0].showEventRowInfos(eventRowInfos));
    }

    public void showEventRowInfosInInvitations(List<EventAdapter.EventRowInfo> eventRowInfos) {
        // Each call adds to the rows gathered so far. Two invitations from one account and three
        // from another give the page all five.
        mInvitations.addAll(eventRowInfos);
        // The lambda uses the mInvitations list itself, so a queued run sees every row added up to
        // the moment it runs.
        later(() -> mPages[1].showEventRowInfosForInvitations(mInvitations));
    }

    public void cleanLists() {
        mInvitations.clear();
        later(() -> {
            mPages[0].cleanList();
            mPages[1].cleanList();
        });
    }

    public void filter(String query) {
        // Not queued: it uses mPages straight away, so it only works once setupViews has filled
        // them.
        mPages[0].filter(query);
        mPages[1].filter(query);
    }

    public void showFabSearchButton() {
        mSearchButton.setVisibility(View.VISIBLE);
    }

    public void noInstalledEvent() {
        later(() -> mPages[0].noInstalledEvent());
    }

    public void noAccountError() {
        later(() -> mPages[1].noAccountError());
    }

    public void noInvitationError() {
        later(() -> mPages[1].noInvitationError());
    }

    public void noInternetConnection() {
        later(() -> mPages[1].noInternetConnection());
    }
}
