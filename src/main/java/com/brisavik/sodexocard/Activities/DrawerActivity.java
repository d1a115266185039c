/*
 * Hosts every main screen as a pair of fragments, one for the content and one for the top bar,
 * swapped together by showScreen and pushed on the back stack as one step. The drawer lists one of
 * two entry sets, chosen by whether a stored identificator exists, and switches between them on
 * the DASHBOARD event after login and in showLogin. Screens request navigation by posting EventBus
 * events, which the onEvent methods turn into screen swaps, other activities or drawer changes.
 * The activity registers for events in onCreate and unregisters in onDestroy. Back closes the
 * drawer, the tutorial or a virtual card pop-up before it pops screens, and it finishes the
 * activity on the last screen.
 */
package com.brisavik.sodexocard.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brisavik.sodexocard.Adapters.BigTutorialAdapter;
import com.brisavik.sodexocard.Adapters.DrawerAdapter;
import com.brisavik.sodexocard.EventBus.AboutCardEvent;
import com.brisavik.sodexocard.EventBus.BackEvent;
import com.brisavik.sodexocard.EventBus.CampaignEvent;
import com.brisavik.sodexocard.EventBus.ChangeFragmentEvent;
import com.brisavik.sodexocard.EventBus.ChangeTopBarFragmentEvent;
import com.brisavik.sodexocard.EventBus.ClearBackstackEvent;
import com.brisavik.sodexocard.EventBus.Events;
import com.brisavik.sodexocard.EventBus.FAQEvent;
import com.brisavik.sodexocard.EventBus.MapFragmentEvent;
import com.brisavik.sodexocard.EventBus.NewMessagesEvent;
import com.brisavik.sodexocard.EventBus.NoMessagesEvent;
import com.brisavik.sodexocard.EventBus.ShowTutorialEvent;
import com.brisavik.sodexocard.EventBus.ShowVirtualCardDetails;
import com.brisavik.sodexocard.EventBus.TranzactionEvent;
import com.brisavik.sodexocard.Fragments.AboutCardTopBarFragment;
import com.brisavik.sodexocard.Fragments.AboutCardsFragment;
import com.brisavik.sodexocard.Fragments.AboutFragment;
import com.brisavik.sodexocard.Fragments.AboutTopBarFragment;
import com.brisavik.sodexocard.Fragments.AboutTuristCardFragment;
import com.brisavik.sodexocard.Fragments.CampaignDetailsFragment;
import com.brisavik.sodexocard.Fragments.CampaignDetailsTopBarFragment;
import com.brisavik.sodexocard.Fragments.CampaignFragment;
import com.brisavik.sodexocard.Fragments.CampaignTopBarFragment;
import com.brisavik.sodexocard.Fragments.ContactFragment;
import com.brisavik.sodexocard.Fragments.ContactTopBarFragment;
import com.brisavik.sodexocard.Fragments.DashboardFragment;
import com.brisavik.sodexocard.Fragments.DashboardTopBarFragment;
import com.brisavik.sodexocard.Fragments.ForgotPswdEmailFragment;
import com.brisavik.sodexocard.Fragments.LoginPart1Fragment;
import com.brisavik.sodexocard.Fragments.MapFragment;
import com.brisavik.sodexocard.Fragments.MapReactFragment;
import com.brisavik.sodexocard.Fragments.MapTopBarFragment;
import com.brisavik.sodexocard.Fragments.MessageFragment;
import com.brisavik.sodexocard.Fragments.MessageTopBarFragment;
import com.brisavik.sodexocard.Fragments.PromotionDetailsFragment;
import com.brisavik.sodexocard.Fragments.PromotionDetailsTopBarFragment;
import com.brisavik.sodexocard.Fragments.PromotionsFragment;
import com.brisavik.sodexocard.Fragments.PromotionsTopBarFragment;
import com.brisavik.sodexocard.Fragments.QuestionsFragment;
import com.brisavik.sodexocard.Fragments.QuestionsTopBarFragment;
import com.brisavik.sodexocard.Fragments.SearchLocationFragment;
import com.brisavik.sodexocard.Fragments.SearchLocationTopBarFragment;
import com.brisavik.sodexocard.Fragments.SupportFragment;
import com.brisavik.sodexocard.Fragments.SupportTopBarFragment;
import com.brisavik.sodexocard.Fragments.TransactionsFragment;
import com.brisavik.sodexocard.Fragments.TransactionsTopBarFragment;
import com.brisavik.sodexocard.Fragments.TutorialTopBarFragment;
import com.brisavik.sodexocard.Fragments.VirtualCardDetailFragment;
import com.brisavik.sodexocard.Fragments.VirtualCardDetailTopBarFragment;
import com.brisavik.sodexocard.Fragments.VirtualCardFragment;
import com.brisavik.sodexocard.Fragments.VirtualCardTopBarFragment;
import com.brisavik.sodexocard.Helpers.Encryptor;
import com.brisavik.sodexocard.Helpers.SharedPreferencesHelper;
import com.brisavik.sodexocard.Models.Constants;
import com.brisavik.sodexocard.Models.ListItem;
import com.brisavik.sodexocard.Models.ServerResponses;
import com.brisavik.sodexocard.Models.WebServices.Responses.LogoutResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.UserInfoResponse;
import com.brisavik.sodexocard.Models.WebServices.ServiceGenerator;
import com.brisavik.sodexocard.R;

import de.greenrobot.event.EventBus;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The app's shell: the top bar and content containers, the navigation drawer, and the screens the
 * navigation events ask for.
 */
public class DrawerActivity extends AppCompatActivity {

    /**
     * The login token, null when logged out.
     */
    String identificator;
    Context context;
    DrawerAdapter adapter;
    SharedPreferences sharedPreferences;

    DrawerLayout drawerLayout;
    ListView drawerList;
    /**
     * Overlay holding the tutorial pager, hidden by its close button or by back.
     */
    View tutorialWrapper;

    /**
     * Built once, on first use, by getDataSource and kept for the activity's life.
     */
    private ListItem[] loggedItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawer_activity);
        context = this;
        sharedPreferences = getSharedPreferences(Constants.SHARED_PREFERENCES, MODE_PRIVATE);
        // Decides which drawer entries the adapter starts with.
        identificator = sharedPreferences.getString(Constants.IDENTIFICATOR, null);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        tutorialWrapper = findViewById(R.id.tutorial_wrapper);
        findViewById(R.id.tutorial_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tutorialWrapper.setVisibility(View.GONE);
            }
        });

        adapter = new DrawerAdapter(identificator == null ? getNotLoggedDataSource() : getDataSource(), this);
        adapter.setOnAccountButtonClicked(new DrawerAdapter.OnAccountButtonClicked() {
            @Override
            public void onButtonClick(int logged) {
                // The header button closes the drawer and shows the login screen.
                drawerLayout.closeDrawers();
                showLogin();
            }
        });
        drawerList.setAdapter(adapter);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onDrawerItemClick(position);
            }
        });

        // Registered until onDestroy, so events posted while another activity covers this one
        // still reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The logged-in entries; the same array every time, so the marked entry survives.
     */
    public ListItem[] getDataSource() {
        if (loggedItems == null) {
            // Entry 0 is the account header, whose name and e-mail setUserNameEmail fills in
            // later. Positions matter: the DASHBOARD event marks position 1 and TRANSACTIONS marks
            // position 2.
            loggedItems = new ListItem[]{
                    new ListItem("", "", 0, null, null, ListItem.SpecialAction.ACCOUNT, 0),
                    item(R.string.menu_dashboard, R.mipmap.card, new DashboardFragment(), new DashboardTopBarFragment(), ListItem.SpecialAction.NONE),
                    item(R.string.menu_transactions, R.mipmap.menu_icon_white, new TransactionsFragment(), new TransactionsTopBarFragment(), ListItem.SpecialAction.NONE),
                    item(R.string.topbar_messages, R.mipmap.menu_icon_unread_msg, new MessageFragment(), new MessageTopBarFragment(), ListItem.SpecialAction.MESSAGE),
                    item(R.string.topbar_promotions, R.mipmap.star_notification, new PromotionsFragment(), new PromotionsTopBarFragment(), ListItem.SpecialAction.NONE),
                    item(R.string.topbar_campaigns, R.mipmap.star_pin, new CampaignFragment(), new CampaignTopBarFragment(), ListItem.SpecialAction.NONE),
                    item(R.string.menu_virtual_cards, R.mipmap.card, new VirtualCardFragment(), new VirtualCardTopBarFragment(), ListItem.SpecialAction.VIRTUAL_CARD),
                    item(R.string.menu_locations, R.mipmap.red_star_pin, new MapFragment(), new MapTopBarFragment(), ListItem.SpecialAction.NONE),
                    item(R.string.menu_search_locations, R.mipmap.star_pin_white, new SearchLocationFragment(), new SearchLocationTopBarFragment(), ListItem.SpecialAction.NONE),
                    item(R.string.topbar_questions, R.mipmap.question_expand, new QuestionsFragment(), new QuestionsTopBarFragment(), ListItem.SpecialAction.NONE),
                    item(R.string.menu_support, R.mipmap.green_dot, new SupportFragment(), new SupportTopBarFragment(), ListItem.SpecialAction.NONE),
                    item(R.string.menu_about, 0, new AboutCardsFragment(), new AboutCardTopBarFragment(), ListItem.SpecialAction.NONE),
                    item(R.string.menu_contact, 0, new ContactFragment(), new ContactTopBarFragment(), ListItem.SpecialAction.NONE),
                    item(R.string.menu_map_react, 0, MapReactFragment.newInstance(), new MapTopBarFragment(), ListItem.SpecialAction.REACT_MAP),
                    item(R.string.menu_logout, 0, null, null, ListItem.SpecialAction.LOGOUT)
            };
        }
        return loggedItems;
    }

    private ListItem[] getNotLoggedDataSource() {
        // Rebuilt on every call, unlike the logged-in array. The first entry is the login header,
        // and the settings entry opens SimplifiedSettingsActivity.
        return new ListItem[]{
                new ListItem("", "", 0, null, null, ListItem.SpecialAction.LOGIN, 0),
                item(R.string.menu_locations, R.mipmap.red_star_pin, new MapFragment(), new MapTopBarFragment(), ListItem.SpecialAction.NONE),
                item(R.string.menu_search_locations, R.mipmap.star_pin_white, new SearchLocationFragment(), new SearchLocationTopBarFragment(), ListItem.SpecialAction.NONE),
                item(R.string.topbar_questions, R.mipmap.question_expand, new QuestionsFragment(), new QuestionsTopBarFragment(), ListItem.SpecialAction.NONE),
                item(R.string.menu_support, R.mipmap.green_dot, new SupportFragment(), new SupportTopBarFragment(), ListItem.SpecialAction.NONE),
                item(R.string.menu_about, 0, new AboutCardsFragment(), new AboutCardTopBarFragment(), ListItem.SpecialAction.NONE),
                item(R.string.menu_contact, 0, new ContactFragment(), new ContactTopBarFragment(), ListItem.SpecialAction.NONE),
                item(R.string.menu_settings, 0, null, null, ListItem.SpecialAction.INTENT)
        };
    }

    /**
     * Entries keep their fragments only as templates for onDrawerItemClick; the second text is
     * always empty and the last value always 0.
     */
    private ListItem item(int name, int image, Fragment fragment, Fragment topBar, ListItem.SpecialAction action) {
        return new ListItem(getString(name), "", image, fragment, topBar, action, 0);
    }

    private void onDrawerItemClick(int position) {
        ListItem item = (ListItem) adapter.getItem(position);
        drawerLayout.closeDrawers();
        // LOGIN, ACCOUNT, INTENT and LOGOUT act directly. Only entries with NONE, MESSAGE,
        // VIRTUAL_CARD or REACT_MAP reach the default branch, and in both arrays each of those has
        // a content and a top bar fragment.
        switch (item.action) {
            case LOGIN:
                showLogin();
                break;
            case ACCOUNT:
                startActivity(new Intent(this, AccountAdministrationActivity.class));
                break;
            case INTENT:
                startActivity(new Intent(this, SimplifiedSettingsActivity.class));
                break;
            case LOGOUT:
                logout();
                break;
            default:
                // The adapter is told which entry was picked.
                adapter.update(position);
                // Each tap shows new screens made like the entry's own.
                showScreen(Fragment.instantiate(this, item.fragment.getClass().getName(), item.fragment.getArguments()),
                        Fragment.instantiate(this, item.top_bar_fragment.getClass().getName()));
        }
    }

    /**
     * Shows the account's name and e-mail in the drawer and keeps the user's details the screens
     * read.
     */
    public void setUserNameEmail(String identificator) {
        // Not tied to the activity's lifecycle. Errors and non-success answers are ignored, and
        // the header then stays blank.
        String signature = Encryptor.encrypt(Encryptor.createKeys("hash"), Encryptor.createValues(identificator));
        ServiceGenerator.getServiceGenerator().getApiService().user_info(identificator, signature)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserInfoResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(UserInfoResponse response) {
                        if (!ServerResponses.SUCCES.equals(response.getMessage())) {
                            return;
                        }
                        String name = response.getFirst_name() + " " + response.getLast_name();
                        // Writes into the cached logged-in array, the one the adapter received on
                        // DASHBOARD, so the header updates after the redraw.
                        getDataSource()[0].name = name;
                        getDataSource()[0].email = response.getEmail();
                        adapter.notifyDataSetChanged();
                        // The joined name is stored with the phone and proxy number as the server
                        // sent them.
                        sharedPreferences.edit()
                                .putString(Constants.NUME, name)
                                .putString(Constants.PREFS_PHONE, response.getPhone())
                                .putString(Constants.PROXY, response.getProxy_number())
                                .apply();
                        SharedPreferencesHelper.saveUID(context, response.getUID());
                    }
                });
    }

    private void logout() {
        // Signed and sent before showLogin sets identificator to null. The server's answer is
        // ignored; the local logout and the login screen follow at once without waiting for it.
        String signature = Encryptor.encrypt(Encryptor.createKeys("hash"), Encryptor.createValues(identificator));
        ServiceGenerator.getServiceGenerator().getApiService().logout(identificator, signature)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<LogoutResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(LogoutResponse response) {
                    }
                });
        SharedPreferencesHelper.logout(this);
        showLogin();
    }

    /**
     * The login screen; after a logout, forced or not, the drawer shows the logged-out entries (a
     * forced logout posts its event before it clears the stored identificator).
     */
    private void showLogin() {
        // Cleared so later drawer actions and signatures treat the user as logged out.
        identificator = null;
        adapter.changeToNotLogged(getNotLoggedDataSource());
        showScreen(new LoginPart1Fragment(), new TutorialTopBarFragment());
    }

    private void showScreen(Fragment fragment, Fragment topBarFragment) {
        // Both containers change in one transaction and one back stack entry, so back restores the
        // pair together. commitAllowingStateLoss avoids the exception a plain commit throws once
        // the activity's state is saved, which can happen when an event arrives while the activity
        // is covered.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .replace(R.id.top_bar_fragment_container, topBarFragment)
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    public void onEvent(ChangeFragmentEvent event) {
        // Messages not listed here are ignored.
        switch (event.getMessage()) {
            case "login":
            case Events.SAVE_PSWD:
                showLogin();
                break;
            case "forgot":
                showScreen(new ForgotPswdEmailFragment(), new TutorialTopBarFragment());
                break;
            case "new":
                startActivity(new Intent(this, RegisterCNPActivity.class));
                break;
            case Events.CHANGE_EMAIL:
                // The event's id carries the value ConfirmCNPActivity will compare the typed text
                // against.
                startActivity(new Intent(this, ConfirmCNPActivity.class).putExtra("cnp", event.getId()));
                break;
            case Events.DASHBOARD:
                // Read again because login has just stored it. The drawer then switches to the
                // logged-in entries, marks the dashboard at position 1 and fetches the header
                // details.
                identificator = sharedPreferences.getString(Constants.IDENTIFICATOR, null);
                adapter.logged_user(getDataSource());
                adapter.update(1);
                setUserNameEmail(identificator);
                showScreen(new DashboardFragment(), new DashboardTopBarFragment());
                break;
            case Events.TRANSACTIONS:
                Bundle arguments = new Bundle();
                // The card index chooses which card's transactions are listed; the transactions
                // entry at position 2 is marked.
                arguments.putInt(Constants.CARD_INDEX, event.getIndex());
                TransactionsFragment transactionsFragment = new TransactionsFragment();
                transactionsFragment.setArguments(arguments);
                adapter.update(2);
                showScreen(transactionsFragment, new TransactionsTopBarFragment());
                break;
            case Events.SHOW_PROMOTIONS:
                showScreen(PromotionsFragment.newInstance(event.getId()), new PromotionsTopBarFragment());
                break;
            case Events.SHOW_PROMOTION_DETAILS:
                showScreen(PromotionDetailsFragment.newInstance(event.getId()), new PromotionDetailsTopBarFragment());
                break;
            case Events.SHOW_CAMPAIGN_DETAILS:
                showScreen(CampaignDetailsFragment.newInstance(event.getId()), new CampaignDetailsTopBarFragment());
                break;
        }
    }

    public void onEvent(ChangeTopBarFragmentEvent event) {
        // Only SHOW_DRAWER is acted on.
        if (Events.SHOW_DRAWER.equals(event.getMessage())) {
            drawerLayout.openDrawer(drawerList);
        }
    }

    public void onEvent(MapFragmentEvent event) {
        showScreen(new MapFragment(), new MapTopBarFragment());
    }

    public void onEvent(FAQEvent event) {
        showScreen(new QuestionsFragment(), new QuestionsTopBarFragment());
    }

    public void onEvent(CampaignEvent event) {
        showScreen(new CampaignFragment(), new CampaignTopBarFragment());
    }

    public void onEvent(TranzactionEvent event) {
        showScreen(new TransactionsFragment(), new TransactionsTopBarFragment());
    }

    public void onEvent(ClearBackstackEvent event) {
        // Pops every entry, the first included, so the containers return to their state before any
        // showScreen.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * The onboarding tour, shown once unless forced.
     */
    public void onEvent(ShowTutorialEvent event) {
        // The seen flag is saved as soon as the tour opens, so closing it early still counts. A
        // new adapter each time starts the pages from the first.
        if (event.isForceShow() || !sharedPreferences.getBoolean(Constants.SAW_TUTORIAL, false)) {
            sharedPreferences.edit().putBoolean(Constants.SAW_TUTORIAL, true).apply();
            ViewPager pager = (ViewPager) findViewById(R.id.tutorial_pager);
            pager.setAdapter(new BigTutorialAdapter(getSupportFragmentManager(), this));
            tutorialWrapper.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A card picked on the about-cards screen: its own page.
     */
    public void onEvent(AboutCardEvent event) {
        // Any other type opens AboutTuristCardFragment.
        if (Events.ABOUT_GUSTO.equals(event.type)) {
            showScreen(new AboutFragment(), new AboutTopBarFragment());
        } else {
            showScreen(new AboutTuristCardFragment(), new AboutCardTopBarFragment());
        }
    }

    public void onEvent(BackEvent event) {
        // Pops one content and top bar pair.
        getSupportFragmentManager().popBackStack();
    }

    public void onEvent(ShowVirtualCardDetails event) {
        showScreen(VirtualCardDetailFragment.newInstance(event.virtualCard), VirtualCardDetailTopBarFragment.newInstance(event.virtualCard));
    }

    /**
     * The unread badge of the messages entry reads the stored count.
     */
    public void onEvent(NewMessagesEvent event) {
        adapter.notifyDataSetChanged();
    }

    public void onEvent(NoMessagesEvent event) {
        // Redraws the drawer entries so they match the stored count again.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Order matters: an open drawer, then the tutorial overlay, then a visible virtual card
        // pop-up each take the back press before any screen is popped.
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (drawerLayout.isDrawerOpen(drawerList)) {
            drawerLayout.closeDrawers();
        } else if (tutorialWrapper.getVisibility() == View.VISIBLE) {
            tutorialWrapper.setVisibility(View.GONE);
        } else if (current instanceof VirtualCardFragment && ((VirtualCardFragment) current).isPopUpVisible()) {
            ((VirtualCardFragment) current).hidePopup();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            // Reached only with more than one back stack entry. With one or none left, the
            // activity finishes instead of popping to empty containers.
            super.onBackPressed();
        } else {
            finish();
        }
    }
}
