/*
 * Shows one activation page for an activation type given through newInstance: a translated text
 * and, depending on the type's kind, an input field, a button that opens the third-party login
 * form, or neither. Input submitted from the keyboard is sent through email activation when it
 * matches an email pattern and is treated as an activation code otherwise. The button takes its
 * style from the container theme's nav directives.
 */
package com.prirero.android.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Strings;
import com.prirero.android.R;
import com.prirero.android.PrireRoApplication;
import com.prirero.android.dialogs.ErrorDialog;
import com.prirero.android.dialogs.ThirdPartyLoginFormDialog;
import com.prirero.android.helpers.ActivationHelper;
import com.prirero.android.helpers.DeviceHelper;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.helpers.Themer;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.models.ActivationInfo;
import com.prirero.android.tasks.ActivateByEmailTask;

public class ActivationPageFragment extends Fragment {

    private static final String TYPE = "type";

    protected static final PrireRoApplication mApp = PrireRoApplication.getInstance();

    private View pageLayout;
    private TextView text;
    private Button button;
    private EditText textField;

    /**
     * Empty public constructor, as the framework needs one to re-create the fragment; arguments go
     * through newInstance.
     */
    public ActivationPageFragment() {
    }

    public static ActivationPageFragment newInstance(ActivationInfo.ActivationType info) {
        ActivationPageFragment fragment = new ActivationPageFragment();
        Bundle args = new Bundle();
        args.putSerializable(TYPE, info);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout params are not resolved against the
        // container.
        pageLayout = inflater.inflate(R.layout.fragment_activation_page, null);

        final ActivationInfo.ActivationType type = (ActivationInfo.ActivationType) getArguments().getSerializable(TYPE);

        text = (TextView) pageLayout.findViewById(R.id.text);
        button = (Button) pageLayout.findViewById(R.id.button);
        textField = (EditText) pageLayout.findViewById(R.id.edittext);

        // On that device model only, the field's gravity is reset to none.
        if ("Nexus 7".equals(Build.MODEL)) {
            textField.setGravity(Gravity.NO_GRAVITY);
        }

        text.setText(ActivationHelper.translateBranding(type.text));

        // Standard pages show only the text field, ThirdPartyLogin pages show only the button, and
        // Text and Unknown pages show neither.
        switch (type.getType()) {
            case Text:
                button.setVisibility(View.GONE);
                textField.setVisibility(View.GONE);
                break;
            case Standard:
                button.setVisibility(View.GONE);
                textField.setVisibility(View.VISIBLE);
                break;
            case ThirdPartyLogin:
                button.setVisibility(View.VISIBLE);
                textField.setVisibility(View.GONE);
                break;
            case Unknown:
                button.setVisibility(View.GONE);
                textField.setVisibility(View.GONE);
                break;
        }

        textField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires on the keyboard's send action or on any key-down event passed with the
                // action, such as Enter on a hardware keyboard. Returning true consumes the event,
                // while other actions fall through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    final String actCode = textField.getText().toString();

                    if (Strings.isNullOrEmpty(actCode)) {
                        // nothing to do
                    } else {
                        // The field is cleared before dispatching, so the same input is not
                        // submitted twice.
                        textField.setText("");

                        if (isEmailValid(actCode)) {
                            final ActivateByEmailTask activateByEmailTask = new ActivateByEmailTask() {
                                @Override
                                protected void onSuccess(Void _result) {
                                    new AlertDialog.Builder(textField.getContext())
                                            .setTitle(
                                                    TrHelper.getInstance().findBundled(
                                                            "account.refresh.title"))
                                            .setMessage(
                                                    TrHelper.getInstance().findBundled(
                                                            "account.refresh.text"))
                                            .setPositiveButton(
                                                    TrHelper.getInstance().findBundled(
                                                            "account.refresh.button"),
                                                    new DialogInterface.OnClickListener() {
                                                        // The dialog's button only closes it.
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialogInterface,
                                                                int which) {
                                                        }
                                                    }).show();
                                }
                            };
                            // The email is sent together with the type's legacy_mode flag.
                            activateByEmailTask.execute(actCode, type.legacy_mode);
                        } else {
                            // treat the input as an activation code
                            SyncFragment.startSyncFragmentWithActCode(
                                    actCode, getActivity().getFragmentManager(), true);
                            // The keyboard is hidden only on the activation code path.
                            DeviceHelper.hideKeyboard(textField.getContext(), textField);
                        }
                    }
                    return true;
                }
                return false;
            }
        });

        // The hint and focus apply only when the field is shown, meaning on Standard pages.
        if (textField.getVisibility() == View.VISIBLE) {
            textField.setHint(ActivationHelper.translateBranding(type.title));
            textField.requestFocus();
        }

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A ThirdPartyLogin type without a form definition shows a generic failure instead
                // of an empty form dialog.
                if (type.form == null) {
                    final ErrorDialog errorDialog = new ErrorDialog();
                    errorDialog.show(TrHelper.getInstance().findBundled("general.operation_failed"));
                } else {
                    final ThirdPartyLoginFormDialog thirdPartyLoginFormDialog = new ThirdPartyLoginFormDialog();
                    final Bundle args = new Bundle();
                    args.putSerializable(TYPE, type);
                    thirdPartyLoginFormDialog.setArguments(args);
                    // On Jelly Bean MR1 and later the dialog uses the parent fragment's manager,
                    // which needs this page to be nested in a parent fragment. Older versions use
                    // the activity's manager.
                    thirdPartyLoginFormDialog.show((DeviceHelper.isJellyBeanMR1() ? getParentFragment().getFragmentManager() : getActivity().getFragmentManager()), "tpl_dialog");
                }
            }
        });
        // The button label comes from the same title used as the text field hint.
        button.setText(ActivationHelper.translateBranding(type.title));

        themeViews();

        return pageLayout;
    }

    private boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private void themeViews() {
        // Styling applies only when the theme defines the "instantiation_nav" directives.
        JsonNode navDirectives = ThemeHelper.getInstance().getContainerTheme().getNav("instantiation_nav");
        if (navDirectives != null) {
            Themer.themeButton("button", button, navDirectives);
        }
    }
}
