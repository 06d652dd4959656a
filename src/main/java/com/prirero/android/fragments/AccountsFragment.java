/*
 * Lists the account keys of the cached me document in a white ListView. Clicking an account asks
 * for confirmation. Confirming starts a background local-db task that removes the account from the
 * document returned by getMeDocument and saves it. On success it removes the row from the list and
 * calls reloadEventList, which callers override to rebuild their event lists.
 */
package com.prirero.android.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.MeDocument;
import com.prirero.android.tasks.SimpleLocalDbTask;

import java.util.ArrayList;

/**
 * Accounts screen: the me document's accounts; a click offers to remove one. Callers subclass it
 * anonymously to learn when the accounts changed.
 */
public class AccountsFragment extends Fragment {

    public AccountsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ListView list = new ListView(getActivity());
        list.setBackgroundColor(0xFFFFFFFF);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
                new ArrayList<>(MeDocument.getCachedMeDocument().getAccounts().keySet()));
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // The key is read from the adapter by position, so the dialog and the task act on the
            // row that was clicked even after earlier removals shift the positions.
            final String account = adapter.getItem(position);
            new AlertDialog.Builder(getActivity()).setMessage(account)
                    .setNegativeButton(TrHelper.getInstance().findBundled("general.cancel"), null)
                    .setPositiveButton(TrHelper.getInstance().findBundled("eventslist.remove"), (dialog, which) -> new SimpleLocalDbTask() {
                        @Override
                        protected void doInBackground() throws Exception {
                            // This uses getMeDocument, not the cached copy the list was built
                            // from; the account is removed from that document, which is then
                            // saved.
                            MeDocument me = MeDocument.getMeDocument();
                            me.getAccounts().remove(account);
                            me.saveMeDocument();
                        }

                        @Override
                        protected void onSuccess(Void result) {
                            // The adapter must be changed here, on the main thread, after the
                            // save; the hosting screen then rebuilds through its override of
                            // reloadEventList.
                            adapter.remove(account);
                            reloadEventList();
                        }
                    }.execute()).show();
        });
        return list;
    }

    /**
     * Called after the accounts changed, so the screen that opened this one can rebuild its event
     * lists. Does nothing by default.
     */
    public void reloadEventList() {
    }
}
