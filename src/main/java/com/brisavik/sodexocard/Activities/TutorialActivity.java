/*
 * Routes the app's entry screen from its launch intent: it reads the action and token extras, may
 * show a notification popup, then either posts an EventBus event chosen by the numeric
 * notification extra or, without that extra, swaps fragments into the main and top-bar containers
 * according to action. Branches that need a user check identificator, which this class reads but
 * does not set; when it is null the tutorial screen is shown instead. On resume it rebuilds the
 * visible fragment if a language change was flagged elsewhere, and on pause it hides the soft
 * keyboard.
 */
package com.brisavik.sodexocard.Activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.gson.Gson;
import com.brisavik.sodexocard.EventBus.CampaignEvent;
import com.brisavik.sodexocard.EventBus.FAQEvent;
import com.brisavik.sodexocard.EventBus.MapFragmentEvent;
import com.brisavik.sodexocard.EventBus.TranzactionEvent;
import com.brisavik.sodexocard.Fragments.DashboardFragment;
import com.brisavik.sodexocard.Fragments.DashboardTopBarFragment;
import com.brisavik.sodexocard.Fragments.ForgotPswdEmailFragment;
import com.brisavik.sodexocard.Fragments.ForgotPswdNewFragment;
import com.brisavik.sodexocard.Fragments.LoginPart1Fragment;
import com.brisavik.sodexocard.Fragments.LoginPart2Fragment;
import com.brisavik.sodexocard.Fragments.MapFragment;
import com.brisavik.sodexocard.Fragments.MapTopBarFragment;
import com.brisavik.sodexocard.Fragments.TutorialFragment;
import com.brisavik.sodexocard.Fragments.TutorialTopBarFragment;
import com.brisavik.sodexocard.Helpers.ADHocLanguageBugFixer;
import com.brisavik.sodexocard.Helpers.KeyboardUtils;
import com.brisavik.sodexocard.Helpers.SharedPreferencesHelper;
import com.brisavik.sodexocard.Models.Location;
import com.brisavik.sodexocard.Models.ServerResponses;
import com.brisavik.sodexocard.R;

import de.greenrobot.event.EventBus;

public class TutorialActivity extends DrawerActivity{

    public static final String TAG = TutorialActivity.class.getSimpleName();
    /**
     * Both start empty, so a launch without an action extra takes the "" case of the action switch
     * below.
     */
    String action = "", token = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records a Crashlytics Answers content-view event naming this activity each time it is
        // created.
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Activity " + TutorialActivity.class.getSimpleName()));

        if(getIntent().hasExtra("action"))
        {
            action = getIntent().getStringExtra("action");
        }

        Log.d("extra_action:", action);

        if(getIntent().hasExtra("token"))
        {
            token = getIntent().getStringExtra("token");
            Log.d("token", "token received");
        }

        // The popup is shown independently of the routing below, so one intent can carry a message
        // and also select a screen.
        if(getIntent().hasExtra("message_notif"))
        {
            Log.d(TAG, "tutorial has notification extra");
            String message = getIntent().getStringExtra("message_notif");
            String title = getIntent().getStringExtra("title_notif");
            ServerResponses.showPopUp(TutorialActivity.this, title, message );
        }

        // When present, the numeric notification extra decides everything and the action switch is
        // skipped entirely; values 1, 2, 4 and 5 post events for subscribers, and any other value,
        // including the default 0, does nothing.
        if(getIntent().hasExtra("notification"))
        {
            int extra = getIntent().getIntExtra("notification", 0);
            switch (extra)
            {
                case 1:
                    EventBus.getDefault().post(new MapFragmentEvent());
                    break;
                case 2:
                    EventBus.getDefault().post(new FAQEvent());
                    break;
                case 4:
                    // Cases 4 and 5 need identificator; without it the tutorial screen is shown
                    // and no event is posted.
                    if(identificator == null){
                        pleaseLogIn();
                    } else {
                        EventBus.getDefault().post(new CampaignEvent());
                    }
                    break;
                case 5:
                    if(identificator == null) {
                        pleaseLogIn();
                    } else {
                        EventBus.getDefault().post(new TranzactionEvent());
                    }
                    break;
            }
        }
        else

        switch (action) {
            // Here token carries a JSON Location rather than a token, parsed with Gson; an empty
            // token yields a null location.
            case "show_map":
                Gson gson = new Gson();
                Location location = gson.fromJson(token, Location.class);
                // commitAllowingStateLoss lets the transaction go through even after the activity
                // state was saved, where plain commit would throw IllegalStateException.
                getSupportFragmentManager().beginTransaction().
                        replace(R.id.fragment_container, MapFragment.newInstance(location, "gusto_pass", false))
                        .replace(R.id.top_bar_fragment_container, new MapTopBarFragment())
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
                break;
            case "map":
                // Opens the map with no location passed in, then announces a successfully added
                // location.
                getSupportFragmentManager().beginTransaction().
                        replace(R.id.fragment_container, new MapFragment())
                        .replace(R.id.top_bar_fragment_container, new MapTopBarFragment())
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
                ServerResponses.showPopUp(context, "", getResources().getString(R.string.success_added_location));
                break;
            case "forgot":
                getSupportFragmentManager().beginTransaction().
                        replace(R.id.fragment_container, new ForgotPswdEmailFragment())
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
                break;
            case "changePassword":
                // Here the token extra is handed to the new-password form, unlike show_map where
                // it holds location JSON.
                getSupportFragmentManager().beginTransaction().
                        replace(R.id.fragment_container, ForgotPswdNewFragment.newInstance(token))
                        .replace(R.id.top_bar_fragment_container, new TutorialTopBarFragment())
                        .addToBackStack(null)
                        .commit();
                break;
            case "change":
                // cnp is read from the intent's extras bundle and passed to the second login step.
                String cnp = getIntent().getExtras().getString("cnp");
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.fragment_container, LoginPart2Fragment.newInstance(cnp))
                        .addToBackStack(null)
                        .commit();
                break;
            // changeEmail, register and updateEmail all return to the first login step and differ
            // only in the popup text; login goes there with no popup.
            case "changeEmail":
                changeFragment();
                ServerResponses.showPopUp(context, "", getResources().getString(R.string.succes_email_changed));
                break;
            case "register":
                Log.d("activate","register");
                changeFragment();
                ServerResponses.showPopUp(context, "", getResources().getString(R.string.succes_account_created));
                break;
            case "updateEmail":
                changeFragment();
                ServerResponses.showPopUp(context, "", getResources().getString(R.string.succes_email_changed));
                break;
            case "login":
                changeFragment();
                break;
            // The "" case is the plain launch; without identificator it shows the tutorial with no
            // back-stack entry, so back exits instead of undoing the transaction.
            case "":
                if (identificator == null) {
                    Log.d("new:", "identificator null");
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragment_container, new TutorialFragment())
                            .replace(R.id.top_bar_fragment_container, new TutorialTopBarFragment())
                            .commit();
                } else {
                    // With identificator set, the drawer adapter is refreshed and setUserNameEmail
                    // is called only for a non-empty value, before the dashboard is shown.
                    adapter.update(1);
                    if (identificator != null && !identificator.equals(""))
                        setUserNameEmail(identificator);
                    adapter.logged_user(getDataSource());
                    // The open counter is read, incremented and saved, so a stored value of 3
                    // becomes 4 on this launch; the shown-session flag is reset to false alongside
                    // it.
                    SharedPreferencesHelper.saveOpenTimes(this, SharedPreferencesHelper.getOpenTimes(this) + 1);
                    SharedPreferencesHelper.saveShownSession(this, false);
                    Log.d("DrawerActivity", "open times: " + SharedPreferencesHelper.getOpenTimes(this));
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragment_container, new DashboardFragment())
                            .replace(R.id.top_bar_fragment_container, new DashboardTopBarFragment())
                            .addToBackStack(null)
                            .commit();
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // ADHocLanguageBugFixer runs on every resume, before the language-change check.
        ADHocLanguageBugFixer.fixLanguageBug(this);
        // langChanged is a static flag on AccountAdministrationActivity; it stays set until
        // reatachLastFragment clears it, so the rebuild happens once per change.
        if(AccountAdministrationActivity.langChanged) {
            reatachLastFragment();
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    /**
     * Detaching and reattaching the main-container fragment in one transaction tears down and
     * recreates its view, so it reloads its text and resources in the current language; the flag
     * is cleared first so later resumes skip this.
     */
    private void reatachLastFragment(){
        AccountAdministrationActivity.langChanged = false;
        Fragment activeFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.detach(activeFragment);
        ft.attach(activeFragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void onPause() {
        KeyboardUtils.hideSoftKeyboard(TutorialActivity.this);
        super.onPause();
    }

    /**
     * Shows the first login step with the tutorial top bar and adds a back-stack entry, so back
     * returns to the previous screen; several action cases share it.
     */
    public void changeFragment(){
        getSupportFragmentManager().
                beginTransaction().
                replace(R.id.fragment_container, new LoginPart1Fragment())
                .replace(R.id.top_bar_fragment_container, new TutorialTopBarFragment())
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    /**
     * Shows the tutorial screen without a back-stack entry, the same fragments the "" case uses
     * when identificator is null.
     */
    private void pleaseLogIn(){
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, new TutorialFragment())
                .replace(R.id.top_bar_fragment_container, new TutorialTopBarFragment())
                .commit();
    }

}
