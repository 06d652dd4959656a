/*
 * Lists events or invitations through a view wrapper. Callers push rows in, which are sorted
 * before display, and invitation lists that end up empty show an error screen. Each error screen
 * (no accounts, no invitations, no internet, no installed events) has a button that opens login,
 * accounts or Wi-Fi settings. Opening an event either re-themes the action bar when that event is
 * already active and loaded, or starts a sync fragment and clears the back stack. RemoveEventTask
 * stops syncing, drops the active event and its fragments when needed, and removes the event from
 * the cached user document.
 */
package com.prirero.android.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.prirero.android.R;
import com.prirero.android.adapters.recyclerviews.EventAdapter;
import com.prirero.android.concurrent.AsyncTask;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.MeDocument;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.ui.views.EventInvitationListFragmentView;
import com.prirero.android.utils.PrireRoLog;

import java.util.Collections;
import java.util.List;

public class EventInvitationListFragment extends CoreFragment {
    protected static final String TAG = EventInvitationListFragment.class.getSimpleName();

    protected EventInvitationListFragmentView mView;

    /**
     * Kept so callbacks set before onCreateView are applied once the view exists.
     */
    private ObservableScrollViewCallbacks mObservableScrollViewCallbacks;

    public static EventInvitationListFragment newInstance() {
        EventInvitationListFragment eventInvitationListFragment = new EventInvitationListFragment();

        // An empty argument bundle; the fragment takes no parameters.
        Bundle args = new Bundle();

        eventInvitationListFragment.setArguments(args);

        return eventInvitationListFragment;
    }

    public EventInvitationListFragment() {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, false);
        setOwnToolbar(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateFragmentView(inflater, container, R.layout.fragment_events_list);
        mView = new EventInvitationListFragmentView(this, view);
        mView.setupViews();
        if (mObservableScrollViewCallbacks != null) {
            mView.setScrollViewCallbacks(mObservableScrollViewCallbacks);
        }

        return mView.getView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void setNavMenu() {
    }

    @Override
    public void setTitle() {
        setTitle(getTrHelper().findBundled("eventslist.title"));
    }

    public void cleanList() {
        mView.cleanList();
    }

    public void showEventRowInfos(List<EventAdapter.EventRowInfo> eventRowInfos) {
        // Sorts the caller's list in place before handing it to the view.
        Collections.sort(eventRowInfos, new EventAdapter.EventRowComparator());
        mView.setEventRowInfos(eventRowInfos);
    }

    public void showEventRowInfosForInvitations(List<EventAdapter.EventRowInfo> eventRowInfos) {
        showEventRowInfos(eventRowInfos);
        // Checked after the rows are set, so the count reflects what the view now holds.
        if (mView.getInvitationsCount() == 0) {
            noInvitationError();
        }
    }

    public void openEvent(PrireRoEvent event) {
        FragmentManager fragmentManager = getActivityFragmentManager();
        Fragment home = fragmentManager.findFragmentByTag("home");

        // When the top back stack entry is not "events", the fragment in the fullscreen container
        // is removed first.
        if (!backStackContainsEventList(fragmentManager)) {
            Fragment fullScreenFragment = fragmentManager.findFragmentById(R.id.fullscreen_container);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(fullScreenFragment);
            fragmentTransaction.commit();
        }

        // The reuse path needs the same event active, its initial load completed and a "home"
        // fragment present; otherwise a sync is started for the event.
        if (mApp.getActiveEvent() != null && mApp.getActiveEvent().equals(event) && mApp.getActiveEvent().getInitialLoadCompleted() && home != null) {
            getPrireRoActivity().themeActionBar();
        } else {
            SyncFragment.startSyncFragmentWithPendingEvent(event, fragmentManager);
            // Pops the back stack entry with id 0 and everything above it.
            fragmentManager.popBackStack(0, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    private boolean backStackContainsEventList(FragmentManager fragmentManager) {
        // False on an empty back stack; only the topmost entry's name is compared.
        return ((fragmentManager.getBackStackEntryCount() > 0) && fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName().equals("events"));
    }

    public void installInvitation(String actcode) {
        // The active event is cleared before the sync for the activation code starts.
        mApp.setActiveEvent(null);
        SyncFragment.startSyncFragmentWithActCode(actcode, getActivity().getFragmentManager(), false);
    }

    public void noAccountError() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLoginFragment();
            }
        };

        mView.showError(TrHelper.getInstance().findBundled("eventslist.invitations.noaccounts.title"), TrHelper.getInstance().findBundled("eventslist.invitations.noaccounts.subtitle"), TrHelper.getInstance().findBundled("eventslist.invitations.noaccounts.button"), onClickListener);
    }

    public void noInvitationError() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the parent pager with an accounts screen whose reloadEventList reloads
                // the parent's invitation list; the cast requires the parent to be an
                // EventsInvitationsPagerFragment.
                getActivity().getFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).remove(getParentFragment())
                        .add(R.id.fullscreen_container, new AccountsFragment() {
                            @Override
                            public void reloadEventList() {
                                ((EventsInvitationsPagerFragment) EventInvitationListFragment.this.getParentFragment()).reloadEventInvitationList();
                            }
                        }, "accounts").addToBackStack("accounts").commit();
            }
        };

        mView.showError(TrHelper.getInstance().findBundled("eventslist.invitations.noevents.title"), TrHelper.getInstance().findBundled("eventslist.invitations.noevents.subtitle"), TrHelper.getInstance().findBundled("eventslist.invitations.noevents.button"), onClickListener);
    }

    public void noInternetConnection() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent wiFiIntent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                wiFiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Settings are only opened if some activity can handle the intent; otherwise the
                // button does nothing.
                if (wiFiIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(wiFiIntent);
                }
            }
        };

        mView.showError(TrHelper.getInstance().findBundled("eventslist.invitations.nointernet.title"), TrHelper.getInstance().findBundled("eventslist.invitations.nointernet.subtitle"), TrHelper.getInstance().findBundled("eventslist.invitations.nointernet.button"), onClickListener);
    }

    public void noInstalledEvent() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLoginFragment();
            }
        };

        mView.showError(TrHelper.getInstance().findBundled("eventslist.installed.noevents.title"), TrHelper.getInstance().findBundled("eventslist.installed.noevents.subtitle"), TrHelper.getInstance().findBundled("eventslist.installed.noevents.button"), onClickListener);
    }

    private void openLoginFragment() {
        FragmentManager fragmentManager = getActivity().getFragmentManager();
        Fragment parentFragment = fragmentManager.findFragmentById(R.id.fullscreen_container);
        LoginFragment loginFragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putBoolean(LoginFragment.FROM_EVENT_LIST, true);
        loginFragment.setArguments(args);
        // The back stack is popped before the fullscreen fragment is replaced by a login fragment
        // flagged as coming from the event list.
        fragmentManager.popBackStack(0, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentManager.beginTransaction().remove(parentFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).add(R.id.fullscreen_container, loginFragment, "login").commit();

    }

    public void setScrollViewCallbacks(ObservableScrollViewCallbacks observableScrollViewCallbacks) {
        mObservableScrollViewCallbacks = observableScrollViewCallbacks;
        // Before the view exists the callbacks are only stored; onCreateView applies them.
        if (mView != null) {
            mView.setScrollViewCallbacks(observableScrollViewCallbacks);
        }
    }

    public void filter(String query) {
        // Unlike scroll callbacks, a query given before the view exists is not stored.
        if (mView != null) {
            mView.filter(query);
        }
    }

    /**
     * Removes an event from the device: the sync manager is put to sleep and its changes feed
     * stopped, then the event is dropped from the cached user document and saved.
     */
    public static class RemoveEventTask extends AsyncTask<Object, Void, Boolean> {
        protected Boolean mIsActiveEvent;
        private PrireRoEvent mEvent;
        private FragmentManager mFragmentManager;

        public RemoveEventTask(PrireRoEvent event, FragmentManager fragmentManager) {
            mEvent = event;
            mFragmentManager = fragmentManager;
            PrireRoEvent activeEvent = CoreFragment.mApp.getActiveEvent();
            // Decided once on the creating thread, before any background work changes the active
            // event.
            mIsActiveEvent = (activeEvent != null && activeEvent.equals(mEvent));
        }

        @Override
        protected Boolean doInBackground(Object... params) throws Exception {
            CoreFragment.mSmgr.sleep();
            CoreFragment.mSmgr.stopChangesFeed();

            if (mIsActiveEvent) {
                CoreFragment.mApp.setActiveEvent(null);
                // On the main thread, removing those of the two that are there.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        FragmentTransaction transaction = mFragmentManager.beginTransaction();
                        // The "spotman" and "home" fragments belong to the active event, so they
                        // are removed with it when present.
                        for (String tag : new String[] {"spotman", "home"}) {
                            Fragment fragment = mFragmentManager.findFragmentByTag(tag);
                            if (fragment != null) {
                                transaction.remove(fragment);
                            }
                        }
                        transaction.commitAllowingStateLoss();
                    }
                });

            }

            MeDocument me = MeDocument.getCachedMeDocument();
            me.removeEvent(mEvent);
            me.saveMeDocument();
            return true;
        }

        @Override
        protected void onError(Throwable t) {
            PrireRoLog.e(EventInvitationListFragment.TAG, "Unable to delete event", t);
            // Removal failures are logged and shown with error code 1200.
            ErrorUiNotifier.showDialogBundled(1200, "general.deletion_failed");
        }
    }
}
