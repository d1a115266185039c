/*
 * Lists the stores that accept a chosen card type, narrowed by a location filter, a category
 * filter and a search key that arrives as an EventBus event. Three dialogs let the user pick the
 * filters. The three filter labels hold the current choice, and every reload reads them back.
 * getAllStores turns that choice into a web request, runs it off the main thread and hands the
 * result to the main thread. There, onNext keeps the server message and stores, and onCompleted
 * then builds the list adapter. onResume and refreshTexts first restore the filters the map saved
 * in preferences, then reload; tapping a store opens the map on it.
 */
package com.brisavik.sodexocard.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.facebook.FacebookSdk;
import com.brisavik.sodexocard.Adapters.SearchLocationsListAdapter;
import com.brisavik.sodexocard.EventBus.FilterStoreListEvent;
import com.brisavik.sodexocard.Helpers.ComplexPreferences;
import com.brisavik.sodexocard.Helpers.Encryptor;
import com.brisavik.sodexocard.LocaleHelper;
import com.brisavik.sodexocard.Models.Location;
import com.brisavik.sodexocard.Models.WebServices.ApiService;
import com.brisavik.sodexocard.Models.WebServices.Requests.AllStoresRequest;
import com.brisavik.sodexocard.Models.WebServices.Requests.StoreCategoriesRequest;
import com.brisavik.sodexocard.Models.WebServices.Requests.StoresLocationsRequest;
import com.brisavik.sodexocard.Models.WebServices.Responses.AllStoresResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.StoreCategoriesResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.StoresLocationsResponse;
import com.brisavik.sodexocard.Models.WebServices.ServiceGenerator;
import com.brisavik.sodexocard.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;

import me.grantland.widget.AutofitTextView;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The label texts of locatie, categorie and cardTextView are the only record of the chosen
 * filters, so the dialogs, onEvent, onResume and refreshTexts all branch on them rather than on
 * separate fields.
 */
public class SearchLocationFragment extends BaseFragment {

    Dialog filterLocationDialog, filterCategoryDialog, filterCardDialog;
    ArrayAdapter filterLocationAdapter, filterCategoriesAdapter, filterCardAdapter;
    ListView lvLocations, lvCategories, lvCards;
    View rootView;
    TextView tvSearchHint;
    /**
     * Text of the "no filter" entry, read from resources in onCreateView. A label equal to it is
     * sent to the server as an empty string, for example location ALL_ITEM becomes "" in
     * getAllStores.
     */
    public String ALL_ITEM;
    SearchView locationSearchView;
    /**
     * Full location names from the last response, with ALL_ITEM first; the dialog shows only the
     * entries that match locationSearchTerm.
     */
    ArrayList<String> location_list;
    /**
     * Backing list of filterLocationAdapter. updateLocationListWithFilter changes it only through
     * the adapter, so the ListView is told of each change.
     */
    ArrayList<String> filteredLocationList = new ArrayList<>();
    ArrayList<String> category_list;
    /**
     * Server message of the most recent response from any of the three requests. getAllStores'
     * onCompleted branches on it.
     */
    String message;
    RelativeLayout progress;
    SearchLocationsListAdapter all_loc_adapter;
    /**
     * Stores from the last getAllStores response, before any name search is applied.
     */
    ArrayList<Location> stores_list;
    /**
     * The rows the store list currently shows, in order, so a click position indexes it directly;
     * it is either stores_list itself or a filtered copy.
     */
    ArrayList<Location> filtered_list;
    AutofitTextView cardTextView;
    /**
     * Labels of the two card choices, from resources; getAllStores and getCategoryList map them to
     * the API codes "gusto_pass" and "turist_pass".
     */
    public String MEAL_CARD, HOLIDAY_CARD;
    ComplexPreferences complexPreferences;
    TextView locatie, categorie;
    ListView stores;
    Context context;
    String lang;
    /**
     * API card code of the last store request. It starts as "gusto_pass", and a tapped store
     * passes it on to the map.
     */
    String cardToSend = "gusto_pass";
    /**
     * Name search from the last FilterStoreListEvent; null means no search is active.
     */
    String search_key;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.search_location_fragment, null);
        // Records an Answers content-view event named after this fragment each time its view is
        // created.
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName( "Fragment " + SearchLocationFragment.class.getSimpleName()));
        context = getContext();
        // The language is read once per view creation and sent with every category request.
        lang = LocaleHelper.getLanguage(context);
        // The list measures distances from MapFragment.lat and lng, so they start from the phone's
        // last known position, as the map reads it.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            MapFragment.setCoordinates(MapFragment.getBestLocation(context));
        }

        // onDestroyView unregisters, so a view created again registers anew; the check avoids
        // registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        locatie = (TextView) rootView.findViewById(R.id.locatia);
        categorie = (TextView) rootView.findViewById(R.id.categorie);
        stores = (ListView) rootView.findViewById(R.id.stores_list);
        cardTextView = (AutofitTextView) rootView.findViewById(R.id.tip_card);
        progress = (RelativeLayout) rootView.findViewById(R.id.progress);
        // Saved filters are read through the application context, so the preferences do not depend
        // on this fragment's own context.
        complexPreferences = ComplexPreferences.getComplexPreferences(FacebookSdk.getApplicationContext(), "SharedPreferences", Context.MODE_PRIVATE);

        // The dialogs are built before ALL_ITEM and the card labels are set below. This order
        // works only because their click listeners read those fields at click time.
        initializeLocationDialog();

        initializeCategoryDialog();

        initializeCardDialog();

        ALL_ITEM = getResources().getString(R.string.all_item);
        MEAL_CARD = getResources().getString(R.string.search_location_card_default);
        HOLIDAY_CARD = getResources().getString(R.string.search_location_card_vacanta);

        // Opens the map for the tapped store and swaps the top bar too. addToBackStack lets Back
        // return to this list, and commitAllowingStateLoss lets the swap go through even after the
        // activity state was saved.
        stores.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // filtered_list is null until the first store response arrives, and the position
                // check guards against a click landing on a row from an adapter that has since
                // changed.
                if (filtered_list != null)
                    if (position < filtered_list.size()) {
                        Location loc = filtered_list.get(position);
                        FragmentManager fragmentManager = getFragmentManager();
                        MapTopBarFragment topBarFragment = new MapTopBarFragment();
                        fragmentManager.beginTransaction()
                                .replace(R.id.fragment_container, MapFragment.newInstance(loc, cardToSend, true))
                                .replace(R.id.top_bar_fragment_container, topBarFragment)
                                .addToBackStack(null)
                                .commitAllowingStateLoss();
                    }
            }
        });

        LinearLayout filtru1 = (LinearLayout) rootView.findViewById(R.id.location_filter);
        filtru1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each open fetches the locations anew. The dialog shows at once with its previous
                // entries, and its contents are replaced when the response comes in.
                getLocationList();
                filterLocationDialog.show();
            }
        });

        LinearLayout filtru2 = (LinearLayout) rootView.findViewById(R.id.category_filter);
        filtru2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Categories depend on the card now shown in cardTextView, so they are fetched
                // again each time the dialog opens.
                getCategoryList(lang);
                filterCategoryDialog.show();
            }
        });

        LinearLayout filtru3 = (LinearLayout) rootView.findViewById(R.id.card_filter);
        filtru3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card choices are fixed resource strings, so nothing is fetched here.
                filterCardDialog.show();
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, so a destroyed view no longer receives
        // FilterStoreListEvent.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Text typed in the location dialog's search box. It outlives each fetch, so a new location
     * list is filtered by what is already typed.
     */
    private String locationSearchTerm = "";

    /**
     * Rebuilds the visible location entries from location_list by a substring match that ignores
     * case. For example, the term "gate" keeps "North Gate" and drops "Harbour". An empty term
     * keeps every entry, ALL_ITEM included.
     */
    private void updateLocationListWithFilter() {
        filterLocationAdapter.clear();

        for (String location : location_list) {
            if (location.toLowerCase().contains(locationSearchTerm.toLowerCase())) {
                filterLocationAdapter.add(location);
            }
        }
    }

    private void initializeLocationDialog() {
        filterLocationDialog = new Dialog(getContext());
        filterLocationDialog.setContentView(R.layout.filter_popup_location);
        lvLocations = (ListView) filterLocationDialog.findViewById(R.id.location_list);
        locationSearchView = (SearchView) filterLocationDialog.findViewById(R.id.search_view);
        tvSearchHint = (TextView) filterLocationDialog.findViewById(R.id.search_hint);

        tvSearchHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the hint text expands the search view, so the hint works as part of the
                // search field.
                locationSearchView.setIconified(false);
            }
        });

        locationSearchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hint is hidden while the search view is expanded and shown again when it
                // closes, so the two never overlap.
                tvSearchHint.setVisibility(View.GONE);
            }
        });

        locationSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                tvSearchHint.setVisibility(View.VISIBLE);
                // Returning false leaves the SearchView's own close behaviour in place.
                return false;
            }
        });

        locationSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting does nothing extra, because the list is already filtered as each
                // character is typed.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every change in the query, deleting text included, refilters the list at once.
                locationSearchTerm = newText;
                updateLocationListWithFilter();
                return false;
            }
        });

        Button exit = (Button) filterLocationDialog.findViewById(R.id.close);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterLocationDialog.dismiss();
            }
        });

        // Starts empty, so filtering before the first response simply shows nothing.
        location_list = new ArrayList<>();
        filterLocationAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, filteredLocationList);
        lvLocations.setAdapter(filterLocationAdapter);

        lvLocations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Read from the adapter, not from location_list, because the position refers to
                // the filtered rows.
                String filterLocationText = (String) filterLocationAdapter.getItem(position);
                // The label is set before the branches, which then read locatie back. The eight
                // branches cover the two cards times the two states of each filter, with ALL_ITEM
                // sent as "". For example, with MEAL_CARD shown, location "North Gate" and
                // category ALL_ITEM, the second branch calls getAllStores("", "North Gate",
                // MEAL_CARD). If the card label matches neither card, no request is made.
                locatie.setText(filterLocationText);
                if (cardTextView.getText().toString().equals(MEAL_CARD) && filterLocationText.equals(ALL_ITEM) && categorie.getText().toString().equals(ALL_ITEM))
                    getAllStores("", "", MEAL_CARD);
                else if (cardTextView.getText().toString().equals(MEAL_CARD) && !filterLocationText.equals(ALL_ITEM) && categorie.getText().toString().equals(ALL_ITEM))
                    getAllStores("", locatie.getText().toString(), MEAL_CARD);
                else if (cardTextView.getText().toString().equals(MEAL_CARD) && filterLocationText.equals(ALL_ITEM) && !categorie.getText().toString().equals(ALL_ITEM))
                    getAllStores(categorie.getText().toString(), "", MEAL_CARD);
                else if (cardTextView.getText().toString().equals(MEAL_CARD) && !filterLocationText.equals(ALL_ITEM) && !categorie.getText().toString().equals(ALL_ITEM))
                    getAllStores(categorie.getText().toString(), locatie.getText().toString(), MEAL_CARD);
                else if (cardTextView.getText().toString().equals(HOLIDAY_CARD) && filterLocationText.equals(ALL_ITEM) && categorie.getText().toString().equals(ALL_ITEM))
                    getAllStores("", "", HOLIDAY_CARD);
                else if (cardTextView.getText().toString().equals(HOLIDAY_CARD) && !filterLocationText.equals(ALL_ITEM) && categorie.getText().toString().equals(ALL_ITEM))
                    getAllStores("", locatie.getText().toString(), HOLIDAY_CARD);
                else if (cardTextView.getText().toString().equals(HOLIDAY_CARD) && filterLocationText.equals(ALL_ITEM) && !categorie.getText().toString().equals(ALL_ITEM))
                    getAllStores(categorie.getText().toString(), "", HOLIDAY_CARD);
                else if (cardTextView.getText().toString().equals(HOLIDAY_CARD) && !filterLocationText.equals(ALL_ITEM) && !categorie.getText().toString().equals(ALL_ITEM))
                    getAllStores(categorie.getText().toString(), locatie.getText().toString(), HOLIDAY_CARD);
                // The dialog closes whether or not a request was started.
                filterLocationDialog.dismiss();
            }
        });
    }

    private void initializeCategoryDialog() {
        filterCategoryDialog = new Dialog(getContext());
        filterCategoryDialog.setContentView(R.layout.filter_popup);
        // The category layout reuses the location_list id for its ListView.
        lvCategories = (ListView) filterCategoryDialog.findViewById(R.id.location_list);
        Button exit = (Button) filterCategoryDialog.findViewById(R.id.close);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterCategoryDialog.dismiss();
            }
        });

        // The ListView gets no adapter until the first category response, so no row can be tapped
        // before then.
        category_list = new ArrayList<>();
        lvCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The label is set first, so categorie.getText() in the branches below equals
                // category_list.get(position). The rows line up with category_list because
                // getCategoryList builds the adapter directly over it.
                categorie.setText(category_list.get(position));
                if (cardTextView.getText().toString().equals(MEAL_CARD) && locatie.getText().toString().equals(ALL_ITEM) && category_list.get(position).equals(ALL_ITEM))
                    getAllStores("", "", MEAL_CARD);
                else if (cardTextView.getText().toString().equals(MEAL_CARD) && !locatie.getText().toString().equals(ALL_ITEM) && category_list.get(position).equals(ALL_ITEM))
                    getAllStores("", locatie.getText().toString(), MEAL_CARD);
                else if (cardTextView.getText().toString().equals(MEAL_CARD) && locatie.getText().toString().equals(ALL_ITEM) && !category_list.get(position).equals(ALL_ITEM))
                    getAllStores(categorie.getText().toString(), "", MEAL_CARD);
                else if (cardTextView.getText().toString().equals(MEAL_CARD) && !locatie.getText().toString().equals(ALL_ITEM) && !category_list.get(position).equals(ALL_ITEM))
                    getAllStores(categorie.getText().toString(), locatie.getText().toString(), MEAL_CARD);
                else if (cardTextView.getText().toString().equals(HOLIDAY_CARD) && locatie.getText().toString().equals(ALL_ITEM) && category_list.get(position).equals(ALL_ITEM))
                    getAllStores("", "", HOLIDAY_CARD);
                else if (cardTextView.getText().toString().equals(HOLIDAY_CARD) && !locatie.getText().toString().equals(ALL_ITEM) && category_list.get(position).equals(ALL_ITEM))
                    getAllStores("", locatie.getText().toString(), HOLIDAY_CARD);
                else if (cardTextView.getText().toString().equals(HOLIDAY_CARD) && locatie.getText().toString().equals(ALL_ITEM) && !category_list.get(position).equals(ALL_ITEM))
                    getAllStores(categorie.getText().toString(), "", HOLIDAY_CARD);
                else if (cardTextView.getText().toString().equals(HOLIDAY_CARD) && !locatie.getText().toString().equals(ALL_ITEM) && !category_list.get(position).equals(ALL_ITEM))
                    getAllStores(categorie.getText().toString(), locatie.getText().toString(), HOLIDAY_CARD);
                filterCategoryDialog.dismiss();
            }
        });
    }

    private void initializeCardDialog() {
        filterCardDialog = new Dialog(getContext());
        filterCardDialog.setContentView(R.layout.filter_card_popup);
        lvCards = (ListView) filterCardDialog.findViewById(R.id.location_list);
        Button exit = (Button) filterCardDialog.findViewById(R.id.close);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterCardDialog.dismiss();
            }
        });

        // The card choices come straight from the string array resource. A picked entry must equal
        // MEAL_CARD or HOLIDAY_CARD for the branches below to start a request.
        filterCardAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, Arrays.asList(getResources().getStringArray(R.array.card_type_array)));
        lvCards.setAdapter(filterCardAdapter);
        lvCards.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String card = (String) filterCardAdapter.getItem(position);
                // The branches test the picked string itself rather than the label, though both
                // now hold the same text.
                cardTextView.setText(card);
                if (card.equals(MEAL_CARD) && locatie.getText().toString().equals(ALL_ITEM) && categorie.getText().toString().equals(ALL_ITEM))
                    getAllStores("", "", MEAL_CARD);
                else if (card.equals(MEAL_CARD) && !locatie.getText().toString().equals(ALL_ITEM) && categorie.getText().toString().equals(ALL_ITEM))
                    getAllStores("", locatie.getText().toString(), MEAL_CARD);
                else if (card.equals(MEAL_CARD) && locatie.getText().toString().equals(ALL_ITEM) && !categorie.getText().toString().equals(ALL_ITEM))
                    getAllStores(categorie.getText().toString(), "", MEAL_CARD);
                else if (card.equals(MEAL_CARD) && !locatie.getText().toString().equals(ALL_ITEM) && !categorie.getText().toString().equals(ALL_ITEM))
                    getAllStores(categorie.getText().toString(), locatie.getText().toString(), MEAL_CARD);
                else if (card.equals(HOLIDAY_CARD) && locatie.getText().toString().equals(ALL_ITEM) && categorie.getText().toString().equals(ALL_ITEM))
                    getAllStores("", "", HOLIDAY_CARD);
                else if (card.equals(HOLIDAY_CARD) && !locatie.getText().toString().equals(ALL_ITEM) && categorie.getText().toString().equals(ALL_ITEM))
                    getAllStores("", locatie.getText().toString(), HOLIDAY_CARD);
                else if (card.equals(HOLIDAY_CARD) && locatie.getText().toString().equals(ALL_ITEM) && !categorie.getText().toString().equals(ALL_ITEM))
                    getAllStores(categorie.getText().toString(), "", HOLIDAY_CARD);
                else if (card.equals(HOLIDAY_CARD) && !locatie.getText().toString().equals(ALL_ITEM) && !categorie.getText().toString().equals(ALL_ITEM))
                    getAllStores(categorie.getText().toString(), locatie.getText().toString(), HOLIDAY_CARD);
                filterCardDialog.dismiss();
            }
        });
    }

    public void getLocationList() {
        // The request is built with an empty category, and that same value is sent and used in the
        // code below.
        final StoresLocationsRequest storesLocationsRequest = new StoresLocationsRequest("");
        final ApiService apiService = ServiceGenerator.getServiceGenerator().getApiService();
        progress.setVisibility(View.VISIBLE);
        // The code is derived from the parameter name and the value actually sent, matching the
        // order of the call's arguments.
        String code = Encryptor.encrypt(Encryptor.createKeys("category"), Encryptor.createValues(storesLocationsRequest.getCategory()));
        apiService.stores_locations(storesLocationsRequest.getCategory(), code)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<StoresLocationsResponse>() {
                    @Override
                    public void onCompleted() {
                        // The spinner is hidden on both completion and error, so it never stays
                        // visible after a request ends.
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(StoresLocationsResponse response) {
                        message = response.getMessage();
                        location_list.clear();
                        // ALL_ITEM always heads the list, so the user can clear the location
                        // filter.
                        location_list.add(ALL_ITEM);
                        location_list.addAll(response.locations);
                        // Reapplies the current search text, so a list that arrives while the user
                        // is typing stays filtered.
                        updateLocationListWithFilter();
                    }
                });
    }

    public void getCategoryList(String lang) {
        final StoreCategoriesRequest storeCategoriesRequest = new StoreCategoriesRequest("");
        final ApiService apiService = ServiceGenerator.getServiceGenerator().getApiService();
        progress.setVisibility(View.VISIBLE);
        // The card code stays empty if the label matches neither card label.
        String card = "";
        String card_press = cardTextView.getText().toString();
        if (card_press.equals(MEAL_CARD))
            card = "gusto_pass";
        if (card_press.equals(HOLIDAY_CARD))
            card = "turist_pass";
        // The code is derived from the three names and the values sent, in the same order as the
        // arguments of stores_categories.
        String code = Encryptor.encrypt(Encryptor.createKeys("card_type", "lang", "location"), Encryptor.createValues(card, lang, storeCategoriesRequest.getLocation()));
        apiService.stores_categories(card, lang, storeCategoriesRequest.getLocation(), code)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<StoreCategoriesResponse>() {
                    @Override
                    public void onCompleted() {
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(StoreCategoriesResponse response) {
                        message = response.getMessage();
                        // The list is rebuilt in place, so the click listener's reference to
                        // category_list stays valid. A new adapter is attached on each response.
                        category_list.clear();
                        category_list.add(ALL_ITEM);
                        category_list.addAll(response.categories);
                        filterCategoriesAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, category_list);
                        lvCategories.setAdapter(filterCategoriesAdapter);
                    }
                });

    }

    /**
     * Arguments are label texts already mapped, with ALL_ITEM turned into "". card_press is a card
     * label, and an unknown label leaves cardToSend at its previous value.
     */
    public void getAllStores(String category, String location, String card_press) {
        if (card_press.equals(MEAL_CARD)) {
            cardToSend = "gusto_pass";
        } else if (card_press.equals(HOLIDAY_CARD)) {
            cardToSend = "turist_pass";
        }
        final AllStoresRequest storesRequest = new AllStoresRequest(cardToSend, category, location);
        final ApiService apiService = ServiceGenerator.getServiceGenerator().getApiService();
        progress.setVisibility(View.VISIBLE);
        // The code is derived from the three names and the request's values, in the order that
        // get_stores receives them.
        String code = Encryptor.encrypt(Encryptor.createKeys("card_type", "category", "location"), Encryptor.createValues(storesRequest.getCardType(), storesRequest.getCategory(), storesRequest.getLocation()));
        apiService.get_stores(cardToSend, storesRequest.getCategory(), storesRequest.getLocation(), code)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<AllStoresResponse>() {
                    @Override
                    public void onCompleted() {
                        progress.setVisibility(View.GONE);
                        // onNext runs before onCompleted, so message and stores_list here belong
                        // to this response.
                        if (message.equals("success")) {
                            // A search that is still active narrows the new stores by a name match
                            // that respects case. For example, "Bistro" keeps "Bistro Nord" but
                            // not "bistro sud".
                            if (search_key != null) {
                                ArrayList<Location> filter_list = new ArrayList<>();
                                for (Location loc : stores_list) {
                                    if (loc.name.contains(search_key))
                                        filter_list.add(loc);
                                }
                                filtered_list = filter_list;
                                all_loc_adapter = new SearchLocationsListAdapter(context, filter_list);
                            } else {
                                filtered_list = stores_list;
                                all_loc_adapter = new SearchLocationsListAdapter(context, stores_list);
                            }
                            stores.setAdapter(all_loc_adapter);
                        } else if (message.equals("no_store_found")) {
                            stores_list = new ArrayList<>();
                            filtered_list = new ArrayList<>();
                            all_loc_adapter = new SearchLocationsListAdapter(context, stores_list);
                            stores.setAdapter(all_loc_adapter);
                        } 
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure only the spinner is hidden, and the list keeps its previous
                        // contents.
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(AllStoresResponse locationsResponse) {
                        message = locationsResponse.getMessage();
                        stores_list = locationsResponse.locations;
                    }
                });
    }

    /**
     * Handles a search key posted by another screen. The key "back" ends the search and reloads
     * from the server with the current filters. Any other non-null key filters the stores already
     * loaded, and a null key only clears search_key.
     */
    public void onEvent(FilterStoreListEvent event){
        String key = event.getMessage();
        // The key is stored before the checks, so a search that arrives before any stores is
        // applied when getAllStores completes.
        search_key = key;
        if (key != null) {
            if (!key.equals("back")) {
                // Before any stores have arrived the key is only kept: getAllStores narrows the
                // stores by search_key when they come.
                if (stores_list == null || all_loc_adapter == null)
                    return;
                ArrayList<Location> filter_list = new ArrayList<>();
                for (Location loc : stores_list) {
                    if (loc.name.contains(key))
                        filter_list.add(loc);
                }
                filtered_list = filter_list;
                // Updates the existing adapter in place instead of replacing it. filtered_list is
                // set first so click positions match the new rows.
                all_loc_adapter.update(filter_list);
            } else {
                // Clearing search_key before the reload makes getAllStores show every store it
                // receives.
                search_key = null;
                // The same eight-way choice as in the dialogs reloads the list for the current
                // card, location and category labels.
                if (cardTextView.getText().toString().equals(MEAL_CARD) && locatie.getText().toString().equals(ALL_ITEM) && categorie.getText().toString().equals(ALL_ITEM))
                    getAllStores("", "", MEAL_CARD);
                else if (cardTextView.getText().toString().equals(MEAL_CARD) && !locatie.getText().toString().equals(ALL_ITEM) && categorie.getText().toString().equals(ALL_ITEM))
                    getAllStores("", locatie.getText().toString(), MEAL_CARD);
                else if (cardTextView.getText().toString().equals(MEAL_CARD) && locatie.getText().toString().equals(ALL_ITEM) && !categorie.getText().toString().equals(ALL_ITEM))
                    getAllStores(categorie.getText().toString(), "", MEAL_CARD);
                else if (cardTextView.getText().toString().equals(MEAL_CARD) && !locatie.getText().toString().equals(ALL_ITEM) && !categorie.getText().toString().equals(ALL_ITEM))
                    getAllStores(categorie.getText().toString(), locatie.getText().toString(), MEAL_CARD);
                else if (cardTextView.getText().toString().equals(HOLIDAY_CARD) && locatie.getText().toString().equals(ALL_ITEM) && categorie.getText().toString().equals(ALL_ITEM))
                    getAllStores("", "", HOLIDAY_CARD);
                else if (cardTextView.getText().toString().equals(HOLIDAY_CARD) && !locatie.getText().toString().equals(ALL_ITEM) && categorie.getText().toString().equals(ALL_ITEM))
                    getAllStores("", locatie.getText().toString(), HOLIDAY_CARD);
                else if (cardTextView.getText().toString().equals(HOLIDAY_CARD) && locatie.getText().toString().equals(ALL_ITEM) && !categorie.getText().toString().equals(ALL_ITEM))
                    getAllStores(categorie.getText().toString(), "", HOLIDAY_CARD);
                else if (cardTextView.getText().toString().equals(HOLIDAY_CARD) && !locatie.getText().toString().equals(ALL_ITEM) && !categorie.getText().toString().equals(ALL_ITEM))
                    getAllStores(categorie.getText().toString(), locatie.getText().toString(), HOLIDAY_CARD);
            }
        }
    }

    @Override
    protected void refreshTexts() {
        super.refreshTexts();

        Resources resources = getResources();
        TextView filtru1 = (TextView) rootView.findViewById(R.id.filtru1);
        TextView filtru2 = (TextView) rootView.findViewById(R.id.filtru2);
        TextView filtru3 = (TextView) rootView.findViewById(R.id.filtru3);
        // These lookups use the same ids as locatie, categorie and cardTextView, so the branches
        // below, which read the fields, see the restored texts. The local categorie hides the
        // field of the same name.
        TextView locatia = (TextView) rootView.findViewById(R.id.locatia);
        TextView categorie = (TextView) rootView.findViewById(R.id.categorie);
        TextView card = (TextView) rootView.findViewById(R.id.tip_card);
        filtru1.setText(resources.getString(R.string.search_location_filter_location));
        filtru2.setText(resources.getString(R.string.search_location_filter_category));
        filtru3.setText(resources.getString(R.string.search_location_filter_card));
        // A label keeps its current text when nothing was saved under its key.
        locatia.setText(savedFilter("filtru_locatie", locatia));
        categorie.setText(savedFilter("filtru_categorie", categorie));
        card.setText(savedFilter("filtru_card", card));
        if (cardTextView.getText().toString().equals(MEAL_CARD) && locatie.getText().toString().equals(ALL_ITEM) && categorie.getText().toString().equals(ALL_ITEM))
            getAllStores("", "", MEAL_CARD);
        else if (cardTextView.getText().toString().equals(MEAL_CARD) && !locatie.getText().toString().equals(ALL_ITEM) && categorie.getText().toString().equals(ALL_ITEM))
            getAllStores("", locatie.getText().toString(), MEAL_CARD);
        else if (cardTextView.getText().toString().equals(MEAL_CARD) && locatie.getText().toString().equals(ALL_ITEM) && !categorie.getText().toString().equals(ALL_ITEM))
            getAllStores(categorie.getText().toString(), "", MEAL_CARD);
        else if (cardTextView.getText().toString().equals(MEAL_CARD) && !locatie.getText().toString().equals(ALL_ITEM) && !categorie.getText().toString().equals(ALL_ITEM))
            getAllStores(categorie.getText().toString(), locatie.getText().toString(), MEAL_CARD);
        else if (cardTextView.getText().toString().equals(HOLIDAY_CARD) && locatie.getText().toString().equals(ALL_ITEM) && categorie.getText().toString().equals(ALL_ITEM))
            getAllStores("", "", HOLIDAY_CARD);
        else if (cardTextView.getText().toString().equals(HOLIDAY_CARD) && !locatie.getText().toString().equals(ALL_ITEM) && categorie.getText().toString().equals(ALL_ITEM))
            getAllStores("", locatie.getText().toString(), HOLIDAY_CARD);
        else if (cardTextView.getText().toString().equals(HOLIDAY_CARD) && locatie.getText().toString().equals(ALL_ITEM) && !categorie.getText().toString().equals(ALL_ITEM))
            getAllStores(categorie.getText().toString(), "", HOLIDAY_CARD);
        else if (cardTextView.getText().toString().equals(HOLIDAY_CARD) && !locatie.getText().toString().equals(ALL_ITEM) && !categorie.getText().toString().equals(ALL_ITEM))
            getAllStores(categorie.getText().toString(), locatie.getText().toString(), HOLIDAY_CARD);
    }

    /**
     * The filter the map saved under the key, or the label shown while it has saved none.
     */
    private String savedFilter(String key, TextView label) {
        String saved = complexPreferences.getObject(key, String.class);
        // A missing value falls back to the label's current text, so the label stays unchanged.
        return saved != null ? saved : label.getText().toString();
    }

    @Override
    public void onResume() {
        // Each resume restores the saved filters and starts a new store request, even if the list
        // is already filled.
        super.onResume();
        locatie.setText(savedFilter("filtru_locatie", locatie));
        categorie.setText(savedFilter("filtru_categorie", categorie));
        cardTextView.setText(savedFilter("filtru_card", cardTextView));
        // The eight-way choice below picks the getAllStores arguments from the restored labels, so
        // the request uses the saved filters.
        if (cardTextView.getText().toString().equals(MEAL_CARD) && locatie.getText().toString().equals(ALL_ITEM) && categorie.getText().toString().equals(ALL_ITEM))
            getAllStores("", "", MEAL_CARD);
        else if (cardTextView.getText().toString().equals(MEAL_CARD) && !locatie.getText().toString().equals(ALL_ITEM) && categorie.getText().toString().equals(ALL_ITEM))
            getAllStores("", locatie.getText().toString(), MEAL_CARD);
        else if (cardTextView.getText().toString().equals(MEAL_CARD) && locatie.getText().toString().equals(ALL_ITEM) && !categorie.getText().toString().equals(ALL_ITEM))
            getAllStores(categorie.getText().toString(), "", MEAL_CARD);
        else if (cardTextView.getText().toString().equals(MEAL_CARD) && !locatie.getText().toString().equals(ALL_ITEM) && !categorie.getText().toString().equals(ALL_ITEM))
            getAllStores(categorie.getText().toString(), locatie.getText().toString(), MEAL_CARD);
        else if (cardTextView.getText().toString().equals(HOLIDAY_CARD) && locatie.getText().toString().equals(ALL_ITEM) && categorie.getText().toString().equals(ALL_ITEM))
            getAllStores("", "", HOLIDAY_CARD);
        else if (cardTextView.getText().toString().equals(HOLIDAY_CARD) && !locatie.getText().toString().equals(ALL_ITEM) && categorie.getText().toString().equals(ALL_ITEM))
            getAllStores("", locatie.getText().toString(), HOLIDAY_CARD);
        else if (cardTextView.getText().toString().equals(HOLIDAY_CARD) && locatie.getText().toString().equals(ALL_ITEM) && !categorie.getText().toString().equals(ALL_ITEM))
            getAllStores(categorie.getText().toString(), "", HOLIDAY_CARD);
        else if (cardTextView.getText().toString().equals(HOLIDAY_CARD) && !locatie.getText().toString().equals(ALL_ITEM) && !categorie.getText().toString().equals(ALL_ITEM))
            getAllStores(categorie.getText().toString(), locatie.getText().toString(), HOLIDAY_CARD);
    }
}
