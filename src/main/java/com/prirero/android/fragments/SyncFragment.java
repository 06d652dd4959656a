/*
 * Runs an activation as a chain of background tasks, where each success starts the next step and
 * each error goes to fail. A code starts at findNode, then activateCode, which may stop for the
 * blockers dialog. A pending event skips straight to activateEvent, then loadKickbacks,
 * loadDatabase and showHome. The fragment is retained, so the task callbacks still reach the same
 * instance across activity re-creation. mProgress, once the view exists, shows code progress, and
 * mBackStack decides how close removes the screen.
 */
package com.prirero.android.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.couchbase.lite.replicator.Replication;
import com.prirero.android.PrireRoActivity;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.R;
import com.prirero.android.dto.BlockersInfo;
import com.prirero.android.dto.NodeInfo;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.helpers.FragmentHelper;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.MeDocument;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.tasks.ActivateByCodeTask;
import com.prirero.android.tasks.ActivateEventTask;
import com.prirero.android.tasks.BackEndTask;
import com.prirero.android.tasks.FindNodeTask;
import com.prirero.android.tasks.LoadKickbackTask;

import java.util.Map;

/**
 * The progress screen of an event's activation, over the screen it was started from: the code's
 * node is found, the code activated there (its blockers agreed first), the event made active,
 * its kickbacks and then its database loaded, and its home shown. A failure shows its error and
 * closes the screen, so the one below stays usable.
 */
public class SyncFragment extends Fragment {

    /**
     * Serves as both the fragment tag and the back stack entry name; showHome and close look the
     * screen up by it.
     */
    private static final String TAG = "sync";

    /**
     * Null until onCreateView has run, which can be after the first task has already started.
     */
    private ProgressBar mProgress;
    /**
     * Set by show before the commit; close uses it to choose between popping the entry and
     * removing the fragment.
     */
    private boolean mBackStack;

    /**
     * With flag, the screen goes on the back stack (from the login screen).
     */
    public static void startSyncFragmentWithActCode(String actCode, FragmentManager fragmentManager, boolean flag) {
        show(fragmentManager, flag).findNode(actCode);
    }

    /**
     * Opens an installed event, loading what its activation left unloaded.
     */
    public static void startSyncFragmentWithPendingEvent(PrireRoEvent event, FragmentManager fragmentManager) {
        show(fragmentManager, false).activateEvent(event);
    }

    private static SyncFragment show(FragmentManager fragmentManager, boolean backStack) {
        SyncFragment fragment = new SyncFragment();
        fragment.mBackStack = backStack;
        // Keeps this instance, with its running task chain, across activity re-creation;
        // onCreateView then sets mProgress again.
        fragment.setRetainInstance(true);
        FragmentTransaction transaction = fragmentManager.beginTransaction().add(R.id.fullscreen_container, fragment, TAG);
        if (backStack) {
            transaction.addToBackStack(TAG);
        }
        // The commit is only scheduled, so the caller's findNode or activateEvent starts its task
        // before the view exists.
        transaction.commitAllowingStateLoss();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sync, container, false);
        ((TextView) view.findViewById(R.id.sync_text)).setText(TrHelper.getInstance().findBundled("general.loading_data"));
        mProgress = (ProgressBar) view.findViewById(R.id.sync_progress);
        return view;
    }

    private void findNode(String actCode) {
        new FindNodeTask() {
            @Override
            protected void onSuccess(NodeInfo nodeInfo) {
                // The node found for the code is passed on and reused if the blockers are agreed
                // and the code is activated again.
                activateCode(nodeInfo);
            }

            @Override
            protected void onError(Throwable t) {
                super.onError(t);
                // Not a service error: a code too short to hold an event code.
                fail(t, 1117, "instantiation.invalid_activation_code");
            }
        }.execute(actCode);
    }

    private void activateCode(final NodeInfo nodeInfo) {
        new ActivateByCodeTask() {
            private BlockersInfo mBlockers;

            @Override
            protected void onBlockersReceived(BlockersInfo blockersInfo) {
                // Kept in the task so onSuccess can show them when no event comes back.
                mBlockers = blockersInfo;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                // The first progress value turns the bar determinate; values that arrive before
                // the view exists are dropped.
                if (mProgress != null) {
                    mProgress.setIndeterminate(false);
                    mProgress.setProgress(values[0]);
                }
            }

            @Override
            protected void onSuccess(PrireRoEvent event) {
                // A null event means the node wants the blockers agreed first, so the dialog is
                // shown instead of failing.
                if (event != null) {
                    activateEvent(event);
                } else {
                    showBlockers(nodeInfo, mBlockers);
                }
            }

            @Override
            protected void onError(Throwable t) {
                super.onError(t);
                fail(t);
            }
        }.execute(nodeInfo);
    }

    /**
     * Agreeing activates the code again with the blockers agreed; cancelling ends the activation.
     */
    private void showBlockers(final NodeInfo nodeInfo, BlockersInfo blockersInfo) {
        StringBuilder text = new StringBuilder();
        // Each blocker adds its title and text followed by a blank line. For blockers A/a and B/b
        // the message becomes "A\na\n\nB\nb" once trim removes the trailing newlines.
        for (Map<String, String> blocker : blockersInfo.blockers) {
            text.append(blocker.get("title")).append("\n").append(blocker.get("text")).append("\n\n");
        }
        TrHelper tr = TrHelper.getInstance();
        // The dialog cannot be cancelled, so the chain only continues through one of the two
        // buttons: a new activation or close.
        new AlertDialog.Builder(getActivity()).setMessage(text.toString().trim()).setCancelable(false)
                .setPositiveButton(tr.findBundled("instantiation.button.ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The same node info is marked agreed and a fresh ActivateByCodeTask is
                        // run with it.
                        nodeInfo.setBlockersAgreed(true);
                        activateCode(nodeInfo);
                    }
                })
                .setNegativeButton(tr.findBundled("instantiation.button.cancel"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        close();
                    }
                }).show();
    }

    private void activateEvent(PrireRoEvent event) {
        new ActivateEventTask() {
            @Override
            protected void onSuccess(Void result) {
                // The task's own success handling runs before the chain goes on to the kickbacks.
                super.onSuccess(result);
                loadKickbacks();
            }

            @Override
            protected void onError(Throwable t) {
                super.onError(t);
                fail(t);
            }
        }.execute(event);
    }

    private void loadKickbacks() {
        new LoadKickbackTask() {
            @Override
            protected void onSuccess(Void result) {
                loadDatabase();
            }

            @Override
            protected void onError(Throwable t) {
                super.onError(t);
                // The task's removeEventToLoad runs before fail closes the screen.
                removeEventToLoad();
                fail(t);
            }
        }.execute();
    }

    /**
     * Pulls the node's database once, then marks the event's initial load completed in the me
     * document. A failure leaves the event installed, to be resumed as a pending one.
     */
    private void loadDatabase() {
        new BackEndTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) throws Exception {
                PrireRoEvent event = PrireRoApplication.getInstance().getActiveEvent();
                Replication pull = ServiceManager.getInstance().startDocsReplication(null);
                // Blocks this background thread, polling every 100 ms until the pull replication
                // stops.
                while (pull.isRunning()) {
                    Thread.sleep(100);
                }
                if (pull.getLastError() != null) {
                    // A service exception here makes fail skip its own dialog and just close the
                    // screen.
                    throw new BackEndException(1195, "instantiation.activation_connectivity_problem", pull.getLastError());
                }
                // The flag is saved into the me document only after a pull without error, so a
                // failed pull never marks the load completed.
                event.setInitialLoadCompleted(true);
                MeDocument me = MeDocument.getMeDocument();
                me.putEvent(event);
                me.saveMeDocument();
                return null;
            }

            @Override
            protected void onSuccess(Void result) {
                showHome();
            }

            @Override
            protected void onError(Throwable t) {
                super.onError(t);
                fail(t);
            }
        }.execute();
    }

    /**
     * Clears the screens of the previous event and of the activation, then shows the event's
     * home and drawer.
     */
    private void showHome() {
        // Callbacks can arrive after the screen was closed or detached; then nothing is torn down
        // or shown.
        if (!isAdded()) {
            return;
        }
        PrireRoActivity activity = (PrireRoActivity) getActivity();
        FragmentManager fragmentManager = getFragmentManager();
        // Pops every back stack entry at once, including this screen's own entry when it was
        // started with the back stack flag.
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Whatever is still added under these tags, including a sync screen that was not on the
        // back stack, is removed in one transaction.
        for (String tag : new String[] {TAG, "events", FragmentHelper.HOME_TAG}) {
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment != null) {
                transaction.remove(fragment);
            }
        }
        transaction.commitAllowingStateLoss();
        // Needs the host activity to be a PrireRoActivity; it is read before the transaction
        // clears this screen.
        activity.showEventHome();
    }

    private void fail(Throwable t) {
        // The default code and message for failures after the node lookup.
        fail(t, 1209, "instantiation.activation_assistance");
    }

    /**
     * A service error has shown its dialog already; any other failure shows the given one.
     */
    private void fail(Throwable t, int uiErrorCode, String messageKey) {
        // Example: an ActivateEventTask failure that is a service exception shows no dialog here;
        // any other throwable shows 1209 with the assistance message. Either way the screen
        // closes.
        if (!(t instanceof BackEndTask.BackEndException)) {
            ErrorUiNotifier.showDialog(uiErrorCode, messageKey);
        }
        close();
    }

    private void close() {
        if (!isAdded()) {
            return;
        }
        if (mBackStack) {
            // Pops this screen's entry together with anything added above it; without the back
            // stack flag the screen is removed directly.
            getFragmentManager().popBackStack(TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
