/*
 * Builds a login form dialog from the form definition of the activation type passed in its
 * arguments, with one input view per field, each tagged with its field key. On OK it reads every
 * view's value into a key-to-value map, shows a progress dialog and runs a login task against the
 * type's endpoint. A successful response is first stored as an account by a background task. Only
 * when that storage succeeds does the dialog either start syncing the single returned invitation
 * or open the invitations list for the new account. A failed login dismisses the progress dialog
 * and shows a toast plus an error dialog chosen by the HTTP status.
 */
package com.prirero.android.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.fragments.EventsInvitationsPagerFragment;
import com.prirero.android.fragments.SyncFragment;
import com.prirero.android.helpers.ActivationHelper;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.ActivationInfo;
import com.prirero.android.models.MeDocument;
import com.prirero.android.tasks.LoadInvitationsFromThirdPartyLoginTask;
import com.prirero.android.tasks.LocalDbTask;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ThirdPartyLoginFormDialog extends DialogFragment {
    /**
     * Argument key for the serialized activation type; ActivationPageFragment fills the arguments
     * under the same "type" string.
     */
    private static final String TYPE = "type";
    /**
     * Only the non-null views from createField, in layout order; each view's tag is its field key,
     * which the OK handler uses as the parameter name.
     */
    private List<View> formComponents = new ArrayList<View>();
    /**
     * Set in onCreateDialog, so openEventList, installEvent and createField depend on that call
     * having run first.
     */
    private Context mContext;
    private FragmentManager activityFragmentManager;
    private ActivationInfo.ActivationType activationType;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mContext = getActivity();
        activityFragmentManager = getActivity().getFragmentManager();
        // The arguments must hold an ActivationType under TYPE, or the title line below fails on a
        // null type.
        activationType = (ActivationInfo.ActivationType) getArguments().getSerializable(TYPE);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(ActivationHelper.translateBranding(activationType.formTitle));
        builder.setCancelable(true);
        final ScrollView mainScrollView = new ScrollView(mContext);
        final LinearLayout mainLayout = new LinearLayout(mContext);
        final Display display = getActivity().getWindowManager().getDefaultDisplay();
        final DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // A minimum width equal to the display width makes the form stretch across the screen
        // inside the scroll view.
        mainLayout.setMinimumWidth(metrics.widthPixels);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        final int padding = (int) mContext.getResources().getDimension(R.dimen.tpl_padding_activation_dialog);
        mainLayout.setPadding(padding, padding, padding, padding);
        mainScrollView.addView(mainLayout);

        // The TreeMap orders field keys by comparing their Field objects, not the key strings. Two
        // keys whose fields compare as equal share one entry, so each field needs a distinct
        // ordering for all of them to appear.
        ValueComparator fieldOrder = new ValueComparator(activationType.form);
        TreeMap<String, ActivationInfo.Field> sortedFields = new TreeMap<String, ActivationInfo.Field>(fieldOrder);
        sortedFields.putAll(activationType.form);

        for (Map.Entry<String, ActivationInfo.Field> item : sortedFields.entrySet()) {
            final View view = createField(item.getKey(), item.getValue());
            // Field types that createField does not handle yield null and are neither shown nor
            // submitted.
            if (view != null) {
                mainLayout.addView(view);
                formComponents.add(view);
            }
        }

        builder.setView(mainScrollView);
        builder.setNegativeButton(ActivationHelper.translateBranding("instantiation.button.cancel"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getDialog().dismiss();
            }
        });
        builder.setPositiveButton(ActivationHelper.translateBranding("instantiation.button.ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Empty text fields are sent as "", so every shown field is present in params.
                final Map<String, String> params = new HashMap<String, String>();

                for (View view : formComponents) {
                    params.put((String) view.getTag(),
                            valueFromComponent(view));
                }

                // Indeterminate progress with an empty title, dismissed in both the failure and
                // the success callback.
                final ProgressDialog progressDialog = ProgressDialog.show(
                        getActivity(),
                        "", TrHelper.getInstance().findBundled("general.loading_data"), true);

                LoadInvitationsFromThirdPartyLoginTask task = new LoadInvitationsFromThirdPartyLoginTask(activationType.endpoint, params) {
                    @Override
                    public void authFailed(int errorCode) {
                        progressDialog.dismiss();
                        // The fixed English toast appears together with the translated error
                        // dialog below.
                        Toast.makeText(mContext, "Authentication failed", Toast.LENGTH_SHORT).show();
                        // HTTP 401 is reported as a login failure; any other error code is
                        // reported as an invitations failure.
                        if (errorCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            ErrorUiNotifier.showDialogBundled(1705, "account.tpl.login_failed");
                        } else {
                            ErrorUiNotifier.showDialogBundled(1703, "account.tpl.invitations_failed");
                        }
                    }

                    @Override
                    protected void onSuccess(final ThirdPartyLoginResponse thirdPartyLoginResponse) {
                        progressDialog.dismiss();
                        // A null response only closes the progress dialog, with no message and
                        // nothing stored.
                        if (thirdPartyLoginResponse != null) {
                            SimpleTask<Void> task = new SimpleTask<Void>() {
                                @Override
                                protected void doInBackground() throws Exception {
                                    try {
                                        // Stores the account name, endpoint and submitted form
                                        // values. A storage failure is shown and ends the task,
                                        // so nothing is opened for an account that wasn't stored.
                                        MeDocument.getMeDocument().storeThirdPartyLoginAccount(thirdPartyLoginResponse.accountName, activationType.endpoint, params);
                                    } catch (LocalDbTask.LocalDbException e) {
                                        e.printStackTrace();
                                        ErrorUiNotifier.showDialog(e.getUiErrorCode(), e.getMessage());
                                        // Rethrowing makes the background task fail after the
                                        // error has been shown.
                                        throw e;
                                    }
                                }

                                @Override
                                protected void onSuccess() {
                                    // Exactly one invitation is installed directly by its
                                    // activation code; zero or several open the invitations list
                                    // instead.
                                    if (thirdPartyLoginResponse.invitations.size() == 1) {
                                        installEvent(thirdPartyLoginResponse.invitations.get(0).actcode);
                                    } else {
                                        openEventList(thirdPartyLoginResponse.accountName);
                                    }
                                }
                            };
                            task.execute();
                        }
                    }
                };
                task.execute();

                // Runs right after the task starts, so the keyboard is hidden while the request is
                // in progress.
                DeviceHelper.hideKeyboard(mContext, mainScrollView);
            }
        });

        return builder.create();
    }

    /**
     * Replaces whatever fragment occupies the fullscreen container with the events pager, told to
     * show invitations and to highlight the new account. Committing while allowing state loss lets
     * this run from an async callback even after the activity has saved its state, at the risk of
     * the change not being restored.
     */
    public void openEventList(String accountName) {
        // show event list
        Fragment activityFragment = activityFragmentManager.findFragmentById(R.id.fullscreen_container);

        EventsInvitationsPagerFragment fragment = new EventsInvitationsPagerFragment();
        Bundle args = new Bundle();
        args.putBoolean(EventsInvitationsPagerFragment.SHOW_INVITATIONS, true);
        args.putString(EventsInvitationsPagerFragment.NEW_ACCOUNT, accountName);
        fragment.setArguments(args);

        FragmentTransaction ft = activityFragmentManager.beginTransaction();
        // The old fragment is removed only when one is present; an empty container just gets the
        // new fragment.
        if (activityFragment != null)
            ft.remove(activityFragment);
        ft.add(R.id.fullscreen_container, fragment, "events");
        ft.commitAllowingStateLoss();
    }

    public void installEvent(String actcode) {
        // The active event is cleared before the sync for the new activation code starts.
        PrireRoApplication.getInstance().setActiveEvent(null);
        SyncFragment.startSyncFragmentWithActCode(actcode, activityFragmentManager, true);
    }

    /**
     * Maps one form field to an input view tagged with the field key. Textfield and Email both get
     * a single-line text field with the email-address input variation; Number gets numeric input;
     * Password gets masked text; Select gets a spinner over the field's values. Any other type
     * returns null.
     */
    private View createField(String id, ActivationInfo.Field field) {
        View v = null;

        switch (field.getType()) {
            case Textfield:
                EditText editText = new EditText(mContext);
                v = editText;
                v.setTag(id);
                editText.setSingleLine(true);
                if (field.placeholder != null) {
                    editText.setHint(ActivationHelper.translateBranding(field.placeholder));
                }
                editText.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case Number:
                editText = new EditText(mContext);
                v = editText;
                v.setTag(id);
                editText.setSingleLine(true);
                if (field.placeholder != null) {
                    editText.setHint(ActivationHelper.translateBranding(field.placeholder));
                }
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;
            case Password:
                editText = new EditText(mContext);
                v = editText;
                v.setTag(id);
                editText.setSingleLine(true);
                if (field.placeholder != null) {
                    editText.setHint(ActivationHelper.translateBranding(field.placeholder));
                }
                // The class flag plus the password variation gives masked single-line text.
                editText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                break;
            case Email:
                editText = new EditText(mContext);
                v = editText;
                v.setTag(id);
                editText.setSingleLine(true);
                if (field.placeholder != null) {
                    editText.setHint(ActivationHelper.translateBranding(field.placeholder));
                }
                editText.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                break;
            case Select:
                Spinner spinner = new Spinner(mContext);
                v = spinner;
                v.setTag(id);

                // The spinner shows the field's value list and later reports the chosen value's
                // identifier through valueFromComponent.
                ActivationSpinnerAdapter dataAdapter = new ActivationSpinnerAdapter(field.values);
                spinner.setAdapter(dataAdapter);
                final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Vertical margins only; the spinner fills the width of the form.
                final int margin = (int) getResources().getDimension(R.dimen.tpl_margin_spinner);
                params.setMargins(0, margin, 0, margin);
                spinner.setLayoutParams(params);
                break;
        }

        return v;
    }

    /**
     * Text views yield their typed text and spinners yield the identifier of the selected value.
     * Any other view yields "".
     */
    private String valueFromComponent(View view) {
        String result = "";

        if (view instanceof EditText) {
            result = ((EditText) view).getText().toString();
        } else if (view instanceof Spinner) {
            int selectedPosition = ((Spinner) view).getSelectedItemPosition();
            ActivationSpinnerAdapter activationSpinnerAdapter = (ActivationSpinnerAdapter) ((Spinner) view).getAdapter();
            ActivationInfo.Value value = activationSpinnerAdapter.getItem(selectedPosition);
            result = value.identifier;
        }

        return result;
    }

    /**
     * Orders form keys by the Field each key maps to in the unsorted form map.
     */
    class ValueComparator implements Comparator<String> {

        final Map<String, ActivationInfo.Field> base;

        public ValueComparator(Map<String, ActivationInfo.Field> base) {
            this.base = base;
        }

        // Note: this comparator imposes orderings that are inconsistent with equals.
        public int compare(String a, String b) {
            // Both keys must exist in the base map; the TreeMap only compares keys that come from
            // that same map.
            return base.get(a).compareTo(base.get(b));
        }
    }

    /**
     * Spinner adapter over the select field's values that shows each value's translated text. A
     * new row is inflated for every call without reusing convertView, which needs mContext to be
     * an Activity.
     */
    class ActivationSpinnerAdapter extends BaseAdapter {
        private List<ActivationInfo.Value> entries;

        public ActivationSpinnerAdapter(List<ActivationInfo.Value> values) {
            this.entries = values;
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public ActivationInfo.Value getItem(int position) {
            return entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0; selection is read by position instead.
            return 0;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // The drop-down list uses the platform drop-down row layout, while getView uses the
            // compact row for the closed spinner.
            View row = ((Activity) mContext).getLayoutInflater().inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);

            TextView label = (TextView) row.findViewById(android.R.id.text1);
            label.setText(ActivationHelper.translateBranding(entries.get(position).text));

            return row;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = ((Activity) mContext).getLayoutInflater().inflate(android.R.layout.simple_spinner_item, parent, false);

            TextView label = (TextView) row.findViewById(android.R.id.text1);
            label.setText(ActivationHelper.translateBranding(entries.get(position).text));

            return row;
        }
    }
}
