/*
 * Routes the app at launch and hosts what the fragments drive. On a fresh start, onCreate tries
 * the activation link first and otherwise reads the me document in a background task to choose
 * between the last event's home and login. showEventHome unlocks the drawer and starts replication
 * and the changes feed. It then loads app scripts and the activated person's extensions
 * asynchronously and opens the "nav_home" nav. The action bar menu is rebuilt through the fragment
 * registered with setNavMenuFragment. Back presses go first to the open drawer, then to the
 * registered listener fragment, then to the default handling.
 */
package com.prirero.android;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Strings;
import com.prirero.android.api.PrireRoDatabase;
import com.prirero.android.concurrent.SimpleTask;
import com.prirero.android.fragments.CoreFragment;
import com.prirero.android.fragments.EventsInvitationsPagerFragment;
import com.prirero.android.fragments.LoginFragment;
import com.prirero.android.fragments.SpotManFragment;
import com.prirero.android.functions.PrireRoFunction;
import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.ErrorUiNotifier;
import com.prirero.android.helpers.ThemeHelper;
import com.prirero.android.models.ActivatedPersonExtensions;
import com.prirero.android.models.AppScripts;
import com.prirero.android.models.MeDocument;
import com.prirero.android.models.PrireRoEvent;
import com.prirero.android.services.ServiceManager;
import com.prirero.android.tasks.ActivateEventTask;
import com.prirero.android.utils.ObjectMapperFactory;
import com.prirero.android.utils.PrireRoLog;

/**
 * The launcher activity: it hosts the nav drawer, the sliding panes and the action bar that the
 * fragments and functions drive. It starts on the login screen, or on the home of the event
 * activated last when that event was loaded completely, or, opened by the link of an activation
 * email, on the invitations of its account.
 */
public class PrireRoActivity extends AppCompatActivity {

    private static final String TAG = PrireRoActivity.class.getSimpleName();

    /**
     * Locked closed in onCreate and unlocked only by showEventHome, so the login and invitations
     * screens offer no drawer.
     */
    private DrawerLayout mDrawerLayout;
    /**
     * The menu last passed to onCreateOptionsMenu, null until the first menu is created; getMenu
     * hands it to the fragment whose setNavMenu fills it.
     */
    private Menu mMenu;
    /**
     * Consulted only while it is added to the activity, so a detached fragment never touches the
     * menu.
     */
    private CoreFragment mNavMenuFragment;
    /**
     * Gets the first chance to consume a back press once the drawer is closed, and only while it
     * is added.
     */
    private CoreFragment mBackPressedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prirero);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Locked here so no drawer can be swiped open before an event is shown.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // A non-null saved state means the activity is being recreated and its fragments come back
        // by themselves, so routing happens only on a fresh start. A valid activation link takes
        // precedence over the last event.
        if (savedInstanceState == null && !openActivationLink(getIntent())) {
            openLastEventOrLogin();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A link arriving while the activity already runs replaces the screen with the
        // invitations; any other intent makes this return false and changes nothing.
        openActivationLink(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppHelper.setVisibleActivity(this);
    }

    @Override
    protected void onStop() {
        // Clears the shared reference only if it still points here, so an activity started after
        // this one and already registered in its onStart is not unset.
        if (AppHelper.getVisibleActivity() == this) {
            AppHelper.setVisibleActivity(null);
        }
        super.onStop();
    }

    private void openLastEventOrLogin() {
        // lastEvent is written in doInBackground and read back in onSuccess, which is how the
        // result crosses between the two.
        new SimpleTask() {
            private PrireRoEvent lastEvent;

            @Override
            protected void doInBackground() throws Exception {
                lastEvent = MeDocument.getMeDocument().getLastEvent();
            }

            @Override
            protected void onError(Throwable t) {
                PrireRoLog.e(TAG, "Unable to read the me document", t);
                showLogin();
            }

            @Override
            protected void onSuccess() {
                // Only an event whose initial load finished opens its home; no last event, or one
                // loaded partway, goes to login.
                if (lastEvent != null && lastEvent.getInitialLoadCompleted()) {
                    activateAndShowHome(lastEvent);
                } else {
                    showLogin();
                }
            }
        }.execute();
    }

    /**
     * Opens the link of an activation email (the app's activation scheme, with the address and
     * its token): the email account is stored and the events list shows its invitations. False
     * for any other intent, and for a link without its address or token, which is ignored.
     */
    private boolean openActivationLink(Intent intent) {
        Uri link = intent.getData();
        // The comparison is made on the app's scheme, so a link with a null scheme simply fails to
        // match.
        if (link == null || !PrireRoApplication.getInstance().getAppActivationScheme().equals(link.getScheme())) {
            return false;
        }
        final String email = link.getQueryParameter("email");
        final String token = link.getQueryParameter("token");
        // Both query parameters are required. A link carrying an email but an empty token returns
        // false here, so onCreate falls back to the last event or login.
        if (Strings.isNullOrEmpty(email) || Strings.isNullOrEmpty(token)) {
            PrireRoLog.w(TAG, "Activation link without its address or token ignored: " + link);
            return false;
        }
        // The account is stored off the main thread; if storing fails the user lands on login
        // instead of the invitations.
        new SimpleTask() {
            @Override
            protected void doInBackground() throws Exception {
                MeDocument.getMeDocument().storeEmailAccount(email, token);
            }

            @Override
            protected void onError(Throwable t) {
                PrireRoLog.e(TAG, "Unable to store the email account " + email, t);
                showLogin();
            }

            @Override
            protected void onSuccess() {
                EventsInvitationsPagerFragment events = new EventsInvitationsPagerFragment();
                Bundle args = new Bundle();
                // These arguments make the pager open on its invitations and point it at the
                // account just stored.
                args.putBoolean(EventsInvitationsPagerFragment.SHOW_INVITATIONS, true);
                args.putString(EventsInvitationsPagerFragment.NEW_ACCOUNT, email);
                events.setArguments(args);
                // The task ends asynchronously, possibly after the activity saved its state, when
                // a plain commit would throw.
                getFragmentManager().beginTransaction()
                        .replace(R.id.fullscreen_container, events, "events").commitAllowingStateLoss();
            }
        }.execute();
        // Returns true at once, before the store finishes, so onCreate skips openLastEventOrLogin.
        return true;
    }

    private void showLogin() {
        getFragmentManager().beginTransaction()
                .replace(R.id.fullscreen_container, new LoginFragment(), "login")
                .commitAllowingStateLoss();
    }

    /**
     * Makes the event active, then shows its home and its nav drawer.
     */
    public void activateAndShowHome(PrireRoEvent event) {
        new ActivateEventTask() {
            @Override
            protected void onSuccess(Void result) {
                // The task's own success handling runs first, and only then is the home shown.
                super.onSuccess(result);
                showEventHome();
            }
        }.execute(event);
    }

    /**
     * Shows the active event: its drawer listing the navs and its home nav, "nav_home".
     */
    public void showEventHome() {
        // The home goes into drawer_container rather than fullscreen_container, so replacing it
        // would not remove the login; the login is removed explicitly.
        Fragment login = getFragmentManager().findFragmentByTag("login");
        if (login != null) {
            getFragmentManager().beginTransaction().remove(login).commitAllowingStateLoss();
        }
        getFragmentManager().beginTransaction()
                .replace(R.id.drawer_container, new SpotManFragment(), "spotman")
                .commitAllowingStateLoss();
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        if (getSupportActionBar() != null) {
            getSupportActionBar().show();
        }
        themeActionBar();
        // Replication and the changes feed start before the scripts and extensions are loaded.
        // Those two loads run in background tasks, so the home nav may open before they finish.
        ServiceManager.getInstance().startEventReplication();
        ServiceManager.getInstance().startChangesFeed();
        loadAppScripts();
        loadActivatedPersonExtensions();
        try {
            // A failure to build or run the home function is logged and reported through the
            // bundled startup error dialog instead of crashing.
            PrireRoFunction.fromTarget("prirero://opennav?_id=nav_home").execute(null, this);
        } catch (IllegalArgumentException e) {
            PrireRoLog.e(TAG, "Unable to open the event's home", e);
            ErrorUiNotifier.showDialogBundled(1210, "general.startup_failed");
        }
    }

    /**
     * Hands the event's appscripts document to the app scripts, when the event enables them.
     */
    private void loadAppScripts() {
        // With app scripts disabled nothing is read and the current sources stay as they are.
        if (!AppScripts.appScriptsEnabled()) {
            return;
        }
        // The database is taken from the event active when the call is made, before the task runs.
        final PrireRoDatabase db = PrireRoApplication.getInstance().getActiveEvent().getDeviceDatabase();
        new SimpleTask() {
            @Override
            protected void doInBackground() throws Exception {
                // The event's "appscripts" document is read as a plain map and becomes the script
                // sources.
                AppScripts.getInstance().setSources(db.get(Map.class, "appscripts"));
            }

            @Override
            protected void onError(Throwable t) {
                PrireRoLog.w(TAG, "No app scripts loaded: " + t);
                // Nor are the previous event's kept.
                AppScripts.getInstance().initValues();
            }
        }.execute();
    }

    /**
     * Loads the activated person's extensions into the templates' and the scripts' values.
     */
    private void loadActivatedPersonExtensions() {
        // Captured so the background step reads this event even if another one is activated
        // meanwhile.
        final PrireRoEvent event = PrireRoApplication.getInstance().getActiveEvent();
        new SimpleTask() {
            private ActivatedPersonExtensions extensions;

            @Override
            protected void doInBackground() throws Exception {
                Map<String, Object> person = event.getActivatedPerson();
                // A missing person, or one without the extension key, leaves extensions null, so
                // onSuccess does nothing.
                Object values = person == null ? null : person.get(ActivatedPersonExtensions.ACTIVATED_PERSON_EXTENSION);
                if (values != null) {
                    extensions = ObjectMapperFactory.getObjectMapper().convertValue(values, ActivatedPersonExtensions.class);
                }
            }

            @Override
            protected void onSuccess() {
                // The identity check drops the result if a different event became active while the
                // task ran.
                if (extensions != null && event == PrireRoApplication.getInstance().getActiveEvent()) {
                    extensions.updateActivatedPersonExtensionsAndRegisterListeners();
                }
            }
        }.execute();
    }

    /**
     * The fragment whose setNavMenu fills the action bar; its menu is rebuilt now.
     */
    public void setNavMenuFragment(CoreFragment fragment) {
        mNavMenuFragment = fragment;
        // Invalidating the menu makes the framework call onCreateOptionsMenu, which lets the new
        // fragment fill it.
        supportInvalidateOptionsMenu();
    }

    public Menu getMenu() {
        return mMenu;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mMenu = menu;
        // Cleared first so items added by the previous fragment do not remain.
        menu.clear();
        if (mNavMenuFragment != null && mNavMenuFragment.isAdded()) {
            mNavMenuFragment.setNavMenu();
        }
        // True shows the menu even when no fragment added anything to it.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow in the action bar behaves exactly like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void setBackPressedListener(CoreFragment fragment) {
        mBackPressedListener = fragment;
    }

    @Override
    public void onBackPressed() {
        if (isNavDrawerOpen()) {
            closeNavDrawer();
        } else if (mBackPressedListener == null || !mBackPressedListener.isAdded() || !mBackPressedListener.onBackPressed()) {
            super.onBackPressed();
        }
    }

    public boolean isNavDrawerOpen() {
        return mDrawerLayout.isDrawerOpen(GravityCompat.START);
    }

    public void closeNavDrawer() {
        mDrawerLayout.closeDrawer(GravityCompat.START);
    }

    public void hideBackButton() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    public void showBackButton() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * On phones the sliding panes are the nav drawer.
     */
    public void openSlidingPanes() {
        mDrawerLayout.openDrawer(GravityCompat.START);
    }

    public void showHideSlidingPanels(boolean show) {
        if (show) {
            openSlidingPanes();
        } else {
            closeNavDrawer();
        }
    }

    /**
     * Themes the action bar with the active event's default directives.
     */
    public void themeActionBar() {
        themeActionBar(ThemeHelper.getInstance().getEventTheme().getDefault());
    }

    public void themeActionBar(JsonNode navTheme) {
        // path() returns a missing node instead of null, so the chain never throws; isTextual then
        // rejects a missing or non-string color.
        JsonNode background = navTheme.path("navigation_bar").path("background_color");
        if (getSupportActionBar() != null && background.isTextual()) {
            try {
                // Color.parseColor throws IllegalArgumentException for an unknown color; the
                // warning is logged and the bar keeps its current background.
                getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(background.asText())));
            } catch (IllegalArgumentException e) {
                PrireRoLog.w(TAG, "Bad navigation bar color " + background);
            }
        }
    }
}
