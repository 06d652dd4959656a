/*
 * Shows two lists on one screen: events installed on the device, and invitations fetched for each
 * stored account. onCreateView builds the view through EventsInvitationsPagerFragmentView and
 * calls loadEventInvitationList. That method redraws from the cached row lists when they are
 * non-empty, and otherwise starts LoadInstalledEventsTask plus one invitation task per email or
 * third-party account. Each result is turned into EventRowInfo objects on a background task, which
 * also fills the cache. The cached lists outlive the view, so returning to this screen redraws
 * without fetching, while reloadEventInvitationList clears them to force a fresh load. setNavMenu
 * wires the add-event, accounts and search items; search filters the view as the user types, and
 * back closes search first.
 */
package com.prirero.android.fragments;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.prirero.android.R;
import com.prirero.android.adapters.recyclerviews.EventAdapter;
import com.prirero.android.adapters.recyclerviews.EventAdapter.EventRowInfo;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.models.Invitation;
import com.prirero.android.models.MeDocument;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.tasks.LoadInstalledEventsTask;
import com.prirero.android.tasks.LoadInvitationsFromThirdPartyLoginTask;
import com.prirero.android.tasks.LoadInvitationsTask;
import com.prirero.android.tasks.LocalDbTask;
import com.prirero.android.ui.views.EventsInvitationsPagerFragmentView;
import com.prirero.android.utils.PrireRoLog;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class EventsInvitationsPagerFragment extends CoreFragment {
    protected EventsInvitationsPagerFragmentView mView;

    /**
     * Set in onCreateView: true only when an active event exists and its initial load has
     * completed. onResume and onPause read it to decide whether to touch the back button.
     */
    protected boolean mActivatedActiveEventAtStart;
    /**
     * Row infos for installed events, appended by EventToEventRowInfo.onSuccess and emptied only
     * by reloadEventInvitationList. While non-empty, loadEventInvitationList shows these rows
     * instead of querying again.
     */
    protected List<EventRowInfo> mEventRowInfosForEvents = new ArrayList<>();
    /**
     * Row infos for invitations, appended by every account's InvitationToEventRowInfo. With two
     * accounts it ends up holding both accounts' rows, in whatever order their tasks finished.
     */
    protected List<EventRowInfo> mEventRowInfosForInvitations = new ArrayList<>();

    /**
     * Set by onDestroyView and consumed, then reset, by the next onCreateAnimator.
     */
    private boolean viewsHaveBeenDestroyed;

    /**
     * The three menu items and the search view are assigned in setNavMenu; showSearchView and
     * hideSearchView dereference them, so they need setNavMenu to have run first.
     */
    private MenuItem searchButton;
    private MenuItem accountsButton;
    private MenuItem addEventButton;
    private SearchView searchView;

    public static final String SHOW_INVITATIONS = "show_invitations";
    /**
     * Argument key holding an account id. When that account's load returns exactly one invitation,
     * the invitation is installed and the key is removed, so the auto-install happens only once.
     */
    public static final String NEW_ACCOUNT = "new_account";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setOwnToolbar(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        registerBackPressedListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Evaluated every time the view is created, so onResume and onPause see the state for the
        // current view.
        mActivatedActiveEventAtStart = mApp.getActiveEvent() != null
                && mApp.getActiveEvent().getInitialLoadCompleted();

        getPrireRoActivity().themeActionBar(
                mThemeHelper.getContainerTheme().getNav("eventslist_nav"));
        View eventsFragment = inflateFragmentView(inflater, container, R.layout.fragment_events);
        mView = new EventsInvitationsPagerFragmentView(this, eventsFragment);
        mView.setupViews();
        // Loading here means each re-creation of the view redraws both lists; the cached row infos
        // make that redraw immediate.
        loadEventInvitationList();
        return mView.getView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The back button is hidden only while this screen is resumed; onPause shows it again so
        // the next screen does not inherit the hidden state.
        if (!isActivatedActiveEventAtStart()) {
            getPrireRoActivity().hideBackButton();
        }
    }

    public void onPause() {
        super.onPause();
        if (!isActivatedActiveEventAtStart()) {
            getPrireRoActivity().showBackButton();
        }
    }

    @Override
    public void setTitle() {
        setTitle(getTrHelper().findBundled("eventslist.title"));
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // When re-entering after the view was destroyed, freeze instead of animating
        boolean shouldNotAnimate = enter && viewsHaveBeenDestroyed;
        // Reset right away, so the freeze applies only to the first enter animation after a
        // destroy and later transitions animate normally.
        viewsHaveBeenDestroyed = false;

        return shouldNotAnimate
                ? AnimatorInflater.loadAnimator(getActivity(), R.animator.freeze)
                : super.onCreateAnimator(transit, enter, nextAnim);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewsHaveBeenDestroyed = true;
    }

    @Override
    public void setNavMenu() {
        getActionBar().show();
        Menu menu = inflateMenu(R.menu.add_event_menu);
        addEventButton = menu.findItem(R.id.menu_add_event);
        addEventButton.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Fragment loginFragment = new LoginFragment();
                Bundle b = new Bundle();
                b.putBoolean(LoginFragment.FROM_EVENT_LIST, true);
                loginFragment.setArguments(b);
                // Pops the whole back stack, including entry 0, before swapping in the login
                // screen. The transaction is not added to the back stack, so back does not return
                // here through the fragment manager.
                getFragmentManager().popBackStack(0, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .remove(EventsInvitationsPagerFragment.this)
                        .add(R.id.fullscreen_container, loginFragment, "login")
                        .commit();
                return true;
            }
        });
        accountsButton = menu.findItem(R.id.menu_accounts);
        accountsButton.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The accounts screen calls reloadEventList after account changes, and this
                // override routes that call to this fragment's reload. Meanwhile this fragment has
                // been removed and has no view, a case that reloadEventInvitationList handles.
                Fragment accountsFragment = new AccountsFragment() {
                    @Override
                    public void reloadEventList() {
                        EventsInvitationsPagerFragment.this.reloadEventInvitationList();
                    }

                };

                // Unlike the login transaction, this one is added to the back stack, so popping it
                // restores this fragment and runs onCreateView again.
                getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .remove(EventsInvitationsPagerFragment.this)
                        .add(R.id.fullscreen_container, accountsFragment, "accounts")
                        .addToBackStack("accounts")
                        .commit();


                return false;
            }
        });
        // The accounts item is made visible here only when at least one account is cached.
        // hideSearchView shows it regardless of the account count.
        if (MeDocument.getCachedMeDocument().getAccounts().size() > 0) {
            accountsButton.setVisible(true);
        }

        searchButton = menu.findItem(R.id.search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchButton);
        // Plain text with no suggestions. Filtering happens on every keystroke through
        // onQueryTextChange, and submit is consumed without any extra action.
        searchView.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                mView.filter(newText);
                return true;
            }
        });

    }

    @Override
    public boolean onBackPressed() {
        boolean stopOnBackPressOnActivity = false;
        Fragment homeFragment = getFragmentManager().findFragmentByTag("home");
        if (searchButton != null && searchButton.isVisible()) {
            hideSearchView();
            stopOnBackPressOnActivity = true;
        } else if (homeFragment != null) {
            getPrireRoActivity().themeActionBar();

            int fragmentsStackSize = getFragmentManager().getBackStackEntryCount();
            if (fragmentsStackSize == 0) {
                getFragmentManager().beginTransaction().remove(this).commit();
                stopOnBackPressOnActivity = true;
            }
        } else {
            getActivity().moveTaskToBack(true);
            stopOnBackPressOnActivity = true;
        }

        return stopOnBackPressOnActivity;
    }

    public boolean isActivatedActiveEventAtStart() {
        return mActivatedActiveEventAtStart;
    }

    /**
     * Hides the other two items and expands the search action view so the field is focused and
     * ready for typing.
     */
    public void showSearchView() {
        accountsButton.setVisible(false);
        addEventButton.setVisible(false);
        searchButton.setVisible(true);
        MenuItemCompat.expandActionView(searchButton);
        searchView.setIconified(false);
    }

    public void hideSearchView() {
        mView.showFabSearchButton();
        // Clearing the query goes through the text-change listener and so resets the view's filter
        // before the other items reappear.
        searchView.setQuery("", false);
        accountsButton.setVisible(true);
        addEventButton.setVisible(true);
        searchButton.setVisible(false);
    }

    public void reloadEventInvitationList(){
        // Both caches are cleared first; otherwise loadEventInvitationList would redraw the old
        // rows instead of fetching.
        mEventRowInfosForEvents.clear();
        mEventRowInfosForInvitations.clear();
        // Without a view (the accounts screen is on top), onCreateView loads the lists when this
        // screen comes back; loading here as well would append every row twice.
        if (getView() == null) {
            return;
        }
        // Empties the rows already on screen before the fresh load delivers new ones.
        mView.cleanLists();
        loadEventInvitationList();
    }

    public void loadEventInvitationList() {
        // The installed-events half and the invitations half are independent: each either redraws
        // its cache or starts its own fetch. For example, one email account and one third-party
        // account start three tasks, whose callbacks arrive in any order.
        if (mEventRowInfosForEvents.size() > 0) {
            mView.showEventRowInfosInInstalledEvents(mEventRowInfosForEvents);
        } else {

            final Date installedStartTime = new Date();
            new LoadInstalledEventsTask() {
                @Override
                protected void onSuccess(Collection<PrireRoEvent> prireRoEvents) {
                    // Null or empty results show the no-installed-event state; row conversion runs
                    // only for a non-empty collection.
                    if (prireRoEvents == null || prireRoEvents.isEmpty()) {
                        mView.noInstalledEvent();
                    } else {
                        final Date installedEndTime = new Date();
                        PrireRoLog.i(CoreFragment.TAG, "Load installed event took "+ (installedEndTime.getTime() - installedStartTime.getTime())  +" ms");

                        // Conversion runs off the main thread; its onSuccess fills
                        // mEventRowInfosForEvents.
                        new EventToEventRowInfo(prireRoEvents).execute();
                    }
                }
            }.execute();
        }

        if (mEventRowInfosForInvitations.size() > 0) {
            mView.showEventRowInfosInInvitations(mEventRowInfosForInvitations);
        } else {
            // With no accounts, the view shows the no-account error and no network request is
            // made.
            if (MeDocument.getCachedMeDocument().getAccounts().size() == 0) {
                mView.noAccountError();
            } else {
                for (final MeDocument.AccountType accountType : MeDocument.getCachedMeDocument().getAccounts().values()) {

                    if (accountType.getType() == MeDocument.AccountType.Type.Email) {
                        // An expired email account gets an error state and no request, while the
                        // loop still loads the remaining accounts.
                        if (accountType.expired) {
                            mView.noInvitationError();
                        } else {

                            final Date emailStartTime = new Date();
                            new LoadInvitationsTask(accountType.id, accountType.token) {
                                @Override
                                public void accountExpired() {
                                    // Posted to the main looper so the view is touched on the UI
                                    // thread.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mView.noInvitationError();
                                        }
                                    });
                                }

                                @Override
                                public void noInternet() {
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            mView.noInternetConnection();
                                        }
                                    });
                                }

                                @Override
                                protected void onSuccess(final List<Invitation> invitations) {
                                    // A null list shows nothing and leaves the invitation cache
                                    // unchanged.
                                    if (invitations != null) {

                                        // Example: arguments hold NEW_ACCOUNT="a1" and account a1
                                        // returns exactly one invitation, so that invitation is
                                        // installed at once. Two invitations install nothing and
                                        // are only listed.
                                        if (invitations.size() == 1) {
                                            if (getArguments() != null && getArguments().getString(NEW_ACCOUNT) != null && getArguments().getString(NEW_ACCOUNT).equals(accountType.id)) {
                                                installInvitation(invitations.get(0).actcode);
                                                getArguments().remove(NEW_ACCOUNT);
                                            }
                                        }

                                        final Date emailEndTime = new Date();
                                        PrireRoLog.i(CoreFragment.TAG, "Load email invitations took "+ (emailEndTime.getTime() - emailStartTime.getTime()) +" ms");

                                        // Rows are still built and cached even when the single
                                        // invitation was auto-installed.
                                        new InvitationToEventRowInfo(invitations).execute();
                                    }
                                }
                            }.execute();
                        }

                    } else if (accountType.getType() == MeDocument.AccountType.Type.ThirdPartyClient) {
                        final Date thirdPartyLoginStartTime = new Date();
                        new LoadInvitationsFromThirdPartyLoginTask(accountType.endpoint, accountType.credentials) {
                            @Override
                            public void authFailed(int statusCode) {
                                // A 401 shows the unauthorized dialog, removes the account from
                                // the cached MeDocument and saves it; a failed save is only
                                // printed. Any other status shows the generic failure dialog and
                                // keeps the account.
                                if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                    ErrorUiNotifier.showDialogBundled(1704, "account.tpl.unauthorized");

                                    try {
                                        MeDocument.getCachedMeDocument().getAccounts().remove(accountType.id);
                                        MeDocument.getCachedMeDocument().saveMeDocument();
                                    } catch (LocalDbTask.LocalDbException e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    ErrorUiNotifier.showDialogBundled(1703, "account.tpl.invitations_failed");
                                }
                            }

                            @Override
                            protected void onSuccess(ThirdPartyLoginResponse loginResponse) {
                                if (loginResponse != null && loginResponse.invitations != null) {

                                    // Same single-invitation auto-install rule as for email
                                    // accounts, keyed on this account's id.
                                    if (loginResponse.invitations.size() == 1) {
                                        if (getArguments() != null && getArguments().getString(NEW_ACCOUNT) != null && getArguments().getString(NEW_ACCOUNT).equals(accountType.id)) {
                                            installInvitation(loginResponse.invitations.get(0).actcode);
                                            getArguments().remove(NEW_ACCOUNT);
                                        }
                                    }

                                    final Date thirdPartyLoginEndTime = new Date();
                                    PrireRoLog.i(TAG, "Load third party login invitations took "+ (thirdPartyLoginEndTime.getTime() - thirdPartyLoginStartTime.getTime()) +" ms");

                                    new InvitationToEventRowInfo(loginResponse.invitations).execute();
                                }
                            }
                        }.execute();
                    }
                }
            }
        }
    }


    /**
     * Clears the active event before starting the sync screen with the activation code.
     */
    private void installInvitation(String actcode) {
        mApp.setActiveEvent(null);
        SyncFragment.startSyncFragmentWithActCode(actcode, getActivity().getFragmentManager(), false);
    }

    /**
     * Turns installed events into row infos in the background, in the collection's iteration
     * order, then caches and shows them on success. It times the conversion from onPreExecute to
     * onSuccess.
     */
    public class EventToEventRowInfo extends AsyncTask<Object, Void, List<EventRowInfo>> {
        private Collection<PrireRoEvent> prireRoEvents;
        private Date start;
        private Date end;

        public EventToEventRowInfo(Collection<PrireRoEvent> prireRoEvents) {
            this.prireRoEvents = prireRoEvents;
        }

        @Override
        protected void onPreExecute() {
            start = new Date();
        }

        @Override
        protected List<EventRowInfo> doInBackground(Object... params) throws Exception {
            List<EventRowInfo> res = new ArrayList<>();
            for (PrireRoEvent event : prireRoEvents) {
                res.add(EventAdapter.preCalculateRowInfoForEvent(event));
            }
            return res;
        }

        @Override
        protected void onSuccess(List<EventRowInfo> eventRowInfos) {
            end = new Date();
            PrireRoLog.i(CoreFragment.TAG, "Events to event info took "+ (end.getTime() - start.getTime()) +" ms");
            // Appended, not replaced; only reloadEventInvitationList empties this cache.
            mEventRowInfosForEvents.addAll(eventRowInfos);
            mView.showEventRowInfosInInstalledEvents(eventRowInfos);
        }
    }

    /**
     * Same conversion for invitations, with one instance per account result, so its onSuccess may
     * run several times per load.
     */
    public class InvitationToEventRowInfo extends AsyncTask<Object, Void, List<EventRowInfo>> {
        private List<Invitation> invitations;
        private Date start;
        private Date end;

        public InvitationToEventRowInfo(List<Invitation> invitations) {
            this.invitations = invitations;
        }

        @Override
        protected void onPreExecute() {
            start = new Date();
        }

        @Override
        protected List<EventRowInfo> doInBackground(Object... params) throws Exception {
            List<EventRowInfo> res = new ArrayList<>();
            for (Invitation invitation : invitations) {
                res.add(EventAdapter.preCalculateRowInfoForInvitation(invitation));
            }
            return res;
        }

        @Override
        protected void onSuccess(List<EventRowInfo> eventRowInfos) {
            end = new Date();
            PrireRoLog.i(CoreFragment.TAG, "Invitation to event info took "+ (end.getTime() - start.getTime()) +" ms");
            mView.showEventRowInfosInInvitations(eventRowInfos);
            // Accumulates across accounts; the view receives only this batch.
            mEventRowInfosForInvitations.addAll(eventRowInfos);
        }
    }
}
