/*
 * Shows card-accepting stores on a Google map and in a filterable list. onCreateView builds the
 * views and three filter dialogs (location, category, card) and restores the filter labels from
 * MapFilters. onResume checks GPS, rebuilds the map and fetches the stores that match the labels
 * into the list. Once the map is ready and a location permission is granted, the best last-known
 * position goes into the static lat/lng, nearby stores are fetched and drawn as markers, and a
 * store passed in the arguments is pinned in red. Tapping a marker or the small panel fills the
 * detail panels through setDetails, which sets the shared `selected` store that every panel button
 * reads. Every request is signed with Encryptor over parallel key and value lists, runs on a new
 * thread and reports back on the main thread.
 */
package com.brisavik.sodexocard.Fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.model.ShareOpenGraphAction;
import com.facebook.share.model.ShareOpenGraphContent;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.brisavik.sodexocard.Activities.LocationFormActivity;
import com.brisavik.sodexocard.Adapters.SearchLocationsListAdapter;
import com.brisavik.sodexocard.Analytics.Analytics;
import com.brisavik.sodexocard.Helpers.ComplexPreferences;
import com.brisavik.sodexocard.Helpers.Encryptor;
import com.brisavik.sodexocard.LocaleHelper;
import com.brisavik.sodexocard.Models.MapFilters;
import com.brisavik.sodexocard.Models.ServerResponses;
import com.brisavik.sodexocard.Models.WebServices.ApiService;
import com.brisavik.sodexocard.Models.WebServices.Requests.AllStoresRequest;
import com.brisavik.sodexocard.Models.WebServices.Requests.LocalStoresRequest;
import com.brisavik.sodexocard.Models.WebServices.Requests.SendLocationFeedbackRequest;
import com.brisavik.sodexocard.Models.WebServices.Requests.StoreCategoriesRequest;
import com.brisavik.sodexocard.Models.WebServices.Requests.StoresLocationsRequest;
import com.brisavik.sodexocard.Models.WebServices.Responses.AllStoresResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.LocalStoresResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.SendLocationFeedbackResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.StoreCategoriesResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.StoresLocationsResponse;
import com.brisavik.sodexocard.Models.WebServices.ServiceGenerator;
import com.brisavik.sodexocard.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.grantland.widget.AutofitTextView;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class MapFragment extends BaseFragment implements
        GoogleMap.OnMarkerClickListener {

    public static final int MY_PERMISSIONS_REQUEST_COARSE_LOCATION = 0;
    /**
     * Static, so every instance and any other class reading them sees the last position stored by
     * setCoordinates. Until a position is stored they hold Java's default 0.0.
     */
    public static double lat, lng;
    /**
     * Null until onMapReady delivers the map, and reset to null in onResume, onDestroyView and
     * recreateMap. Code that draws on the map checks it first.
     */
    GoogleMap googleMap;
    SearchView locationSearchView;
    TextView tvSearchHint;
    /**
     * Text typed in the location dialog's search view. The empty default matches every row,
     * because String.contains("") is true.
     */
    private String locationSearchTerm = "";
    SupportMapFragment supportMapFragment;
    /**
     * Holds only the local-stores and feedback requests. onPause cancels them through it.
     */
    CompositeSubscription subscription;
    /**
     * When non-null, the all-stores result is cut down to stores whose name contains this text,
     * case-sensitive.
     */
    String search_key = null;
    /**
     * The store that the detail panels currently show. Only setDetails assigns it, and the share,
     * feedback, web, call and navigation handlers read it when they are clicked.
     */
    com.brisavik.sodexocard.Models.Location selected;
    SearchLocationsListAdapter all_loc_adapter;
    /**
     * The marker currently drawn with the red pin. The next marker tap turns it back into a normal
     * pin.
     */
    Marker last_selected_marker;
    Location myLocation, bestLocation;
    ComplexPreferences complexPreferences;
    Context context;
    RelativeLayout small_pin_details_panel, large_pin_details_panel;
    View v;
    CallbackManager callbackManager;
    SharedPreferences sharedPreferences;
    RelativeLayout progress;
    String lang, message;
    /**
     * store_locations holds the nearby stores from getLocalStores and is searched by id when a
     * marker is tapped. stores_list holds the latest all-stores result. filtered_list is the list
     * the store ListView shows, so a row position indexes it directly.
     */
    ArrayList<com.brisavik.sodexocard.Models.Location> store_locations, stores_list, filtered_list;
    List<String> providers;
    RelativeLayout mapContainer;
    ListView stores;
    ArrayAdapter filterCardAdapter, filterCategoriesAdapter, filterLocationAdapter;
    ListView lvCategories, lvLocations, lvCards;
    Dialog filterLocationDialog, filterCategoryDialog, filterCardDialog;
    ArrayList<String> category_list, location_list;
    TextView locatie, categorie;
    AutofitTextView cardTextView;
    /**
     * Card code sent with store requests and passed on to the fragment opened from the list.
     * getAllStores changes it only when the card label matches one of the two known card labels.
     */
    String cardToSend = "gusto_pass";
    /**
     * Red marker with the snippet "search", drawn over a nearby store that was opened from the
     * list. It is removed as soon as another marker is tapped.
     */
    Marker searchMarker;
    /**
     * Store passed in the "location" argument. It is cleared in onPause, so after the user comes
     * back to this fragment the store is no longer pinned or centred.
     */
    com.brisavik.sodexocard.Models.Location mCurrent_store;
    /**
     * Localized labels read in onCreateView. Every filter branch compares the label TextViews
     * against them, with ALL_ITEM meaning no filter.
     */
    public String ALL_ITEM, MEAL_CARD, HOLIDAY_CARD;
    /**
     * Backing list of filterLocationAdapter. The adapter's clear and add calls change it, while
     * location_list keeps the full list of locations.
     */
    ArrayList<String> filteredLocationList = new ArrayList<>();
    boolean location;
    com.brisavik.sodexocard.Models.Location mSearchLocation = null;
    /**
     * Local copies of the filter labels, written to MapFilters after each choice so a new fragment
     * instance starts with the same filters.
     */
    String currentLocationSearch, currentCategorySearch, currentCardTypeSearch;
    /**
     * Set once the GPS prompt has been shown, so an instance shows the prompt at most once.
     */
    Boolean wasShown = false;

    /**
     * Packs the store, the card code and the from-list flag into arguments under "location",
     * "cardToSend" and "fromSearch". onCreateView, getLocalStores and showSearchPinIfNeccessary
     * read those keys back. putSerializable requires the Location model to be Serializable.
     */
    public static MapFragment newInstance(com.brisavik.sodexocard.Models.Location location, String cardToSend, boolean fromSearch) {
        MapFragment map = new MapFragment();
        Bundle b = new Bundle();
        b.putSerializable("location", location);
        b.putString("cardToSend", cardToSend);
        b.putBoolean("fromSearch", fromSearch);
        map.setArguments(b);
        return map;
    }


    /**
     * After onPause has unsubscribed the composite, RxJava 1 would unsubscribe anything added to
     * it at once. A fresh composite is therefore made on demand, which lets getLocalStores and
     * sendFeedback run again after a resume.
     */
    private CompositeSubscription getSubscription() {
        // Make sure the subscription has been initialized or is still active
        if (subscription == null || subscription.isUnsubscribed()) {
            subscription = new CompositeSubscription();
        }
        return subscription;
    }

    //functie care gaseste locatia curenta
    public void getCoordinates() {
        myLocation = getLastKnownLocation();
        setCoordinates(myLocation);
    }

    /**
     * Keeps a fix as the shared lat and lng, for the map and the search list.
     */
    static void setCoordinates(Location location) {
        // A null position leaves both statics unchanged, so callers must accept coordinates that
        // are old or still at their default.
        if (location != null) {
            lat = location.getLatitude();
            lng = location.getLongitude();
        }
    }

    /**
     * Builds and wires every view but starts no store request. The first list fetch happens in
     * onResume and the map is created there too.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
            throws SecurityException {
        v = inflater.inflate(R.layout.map_fragment, container, false);

        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Fragment " + MapFragment.class.getSimpleName()));
        context = getContext();
        // The retained instance keeps its fields, including the filter labels, store lists and
        // `selected`, across configuration changes.
        setRetainInstance(true);
        // Two different stores are used: plain SharedPreferences for the Facebook share payload
        // and ComplexPreferences for the chosen filter values.
        sharedPreferences = getActivity().getSharedPreferences("shared_preferences", Context.MODE_PRIVATE);
        complexPreferences = ComplexPreferences.getComplexPreferences(FacebookSdk.getApplicationContext(), "SharedPreferences", Context.MODE_PRIVATE);

        //initializam lang variabila
        lang = LocaleHelper.getLanguage(context);


        progress = (RelativeLayout) v.findViewById(R.id.progress);
        //preluải store-ul curent
        if (getArguments() != null && getArguments().getSerializable("location") != null)
            mCurrent_store = (com.brisavik.sodexocard.Models.Location) getArguments().getSerializable("location");

        //preiau textviews pe care le am in map xml
        locatie = (TextView) v.findViewById(R.id.locatia);
        categorie = (TextView) v.findViewById(R.id.categorie);

        //preiau listview-ul care arata pozitiile cele mai apropiate
        stores = (ListView) v.findViewById(R.id.stores_list);

        //pun valoarea stocata pentru cartea aleasa
        cardTextView = (AutofitTextView) v.findViewById(R.id.tip_card);

        //pun container-ul cu harta
        mapContainer = (RelativeLayout) v.findViewById(R.id.map_container);

        // MapFilters must return non-null strings, because they are compared with equals below. An
        // empty string means no saved choice, so the layout's default label stays.
        currentCardTypeSearch = MapFilters.getCurrentCardTypeSearch();
        currentCategorySearch = MapFilters.getCurrentCategorySearch();
        currentLocationSearch = MapFilters.getCurrentLocationSearch();


        if (!currentCardTypeSearch.equals("")) {
            cardTextView.setText(currentCardTypeSearch);
        }
        if (!currentLocationSearch.equals("")) {
            locatie.setText(currentLocationSearch);

        }
        if (!currentCategorySearch.equals("")) {
            categorie.setText(currentCategorySearch);

        }

        // The dialogs are built before the card and ALL_ITEM labels are loaded. Their click
        // handlers read those labels only when tapped, so this order works.
        initializeLocationDialog();
        initializeCategoryDialog();
        initializeCardDialog();


        ALL_ITEM = getResources().getString(R.string.all_item);
        MEAL_CARD = getResources().getString(R.string.search_location_card_default);
        HOLIDAY_CARD = getResources().getString(R.string.search_location_card_vacanta);

        // The map container starts visible and the store list hidden whether or not the fragment
        // was opened from the list. Only a filter choice swaps them.
        if (getArguments() != null && getArguments().getBoolean("fromSearch")) {
            mapContainer.setVisibility(View.VISIBLE);
            stores.setVisibility(View.GONE);
        } else {
            mapContainer.setVisibility(View.VISIBLE);
            stores.setVisibility(View.GONE);
        }



        //Creez capacitatea de click la rand pentru afisarea celor mai apropiate sucursale
        LinearLayout stores_layout = (LinearLayout) v.findViewById(R.id.location_filter);
        // The dialog opens straight away with its previous rows. getLocationList refills it when
        // the response arrives.
        stores_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLocationList();
                filterLocationDialog.show();
            }
        });

        //pun clickable category filter
        LinearLayout category_layout = (LinearLayout) v.findViewById(R.id.category_filter);
        // Passes the current language so the category names come back localized. The card label is
        // read inside getCategoryList at the moment of the tap.
        category_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getCategoryList(lang);
                filterCategoryDialog.show();
            }
        });
        //pun clickable card filter
        LinearLayout card_layout = (LinearLayout) v.findViewById(R.id.card_filter);
        // The card list is fixed from resources, so this dialog needs no request.
        card_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterCardDialog.show();
            }
        });


        // Opens a new MapFragment focused on the tapped store, replacing both the map and the
        // top-bar containers.
        stores.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
                                    long arg3) {

                // Taps that arrive before any list result has loaded are ignored.
                if (filtered_list == null || pos > filtered_list.size())
                    return;
                mapContainer.setVisibility(View.VISIBLE);
                stores.setVisibility(View.GONE);
                com.brisavik.sodexocard.Models.Location store = filtered_list.get(pos);

                // Adding to the back stack lets Back return to this list. commitAllowingStateLoss
                // lets the commit run even after state was saved, at the cost of losing the
                // transaction if the activity is restored.
                android.support.v4.app.FragmentManager fm = getFragmentManager();
                android.support.v4.app.Fragment top_bar = new MapTopBarFragment();
                android.support.v4.app.Fragment map_bar = MapFragment.newInstance(store, cardToSend, true);
                fm.beginTransaction().replace(R.id.fragment_container, map_bar).
                        replace(R.id.top_bar_fragment_container, top_bar).
                        addToBackStack(null).commitAllowingStateLoss();
            }
        });

        FacebookSdk.sdkInitialize(context);
        AppEventsLogger.activateApp(context);


        // Both detail panels start hidden. setDetails slides the small one in, and tapping either
        // panel changes which one is shown.
        small_pin_details_panel = (RelativeLayout) v.findViewById(R.id.small_hidden_panel);
        small_pin_details_panel.setBackgroundColor(getResources().getColor(R.color.white));
        small_pin_details_panel.setVisibility(View.GONE);
        large_pin_details_panel = (RelativeLayout) v.findViewById(R.id.large_hidden_panel);
        large_pin_details_panel.setBackgroundColor(getResources().getColor(R.color.white));
        large_pin_details_panel.setVisibility(View.GONE);

        large_pin_details_panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                large_pin_details_panel.setVisibility(View.GONE);
            }
        });

        // Turns the small summary panel into the large panel, which has the category, description,
        // website and phone rows. `selected` is non-null here because the small panel is only
        // shown after setDetails has set it.
        small_pin_details_panel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                small_pin_details_panel.setVisibility(View.GONE);
                // setDetails fills the large panel's name, address, type and navigation button.
                // The lines after it fill the rows that only the large panel has.
                setDetails(selected, large_pin_details_panel);

                TextView categ = (TextView) large_pin_details_panel.findViewById(R.id.categ);
                categ.setText(selected.category);
                TextView description = (TextView) large_pin_details_panel.findViewById(R.id.description);

                // The panel is reused for every store, so each row hidden for one store is shown
                // again for the next store that has it.
                if (selected.description != null && !selected.description.equals("")) {
                    description.setText(selected.description);
                    description.setVisibility(View.VISIBLE);
                } else
                    description.setVisibility(View.GONE);

                description.setText(selected.description);

                // INVISIBLE rather than GONE keeps the empty row's space, so the buttons below it
                // do not move between stores.
                if (selected.website == null || selected.website.equals("")) {
                    RelativeLayout web_container_layout = (RelativeLayout) large_pin_details_panel.findViewById(R.id.web_container);
                    web_container_layout.setVisibility(View.INVISIBLE);
                } else
                    large_pin_details_panel.findViewById(R.id.web_container).setVisibility(View.VISIBLE);
                if (selected.phone_number == null || selected.phone_number.equals("")) {
                    RelativeLayout phone_container = (RelativeLayout) large_pin_details_panel.findViewById(R.id.phone_container);
                    phone_container.setVisibility(View.INVISIBLE);
                } else
                    large_pin_details_panel.findViewById(R.id.phone_container).setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_up);
                large_pin_details_panel.startAnimation(anim);
                large_pin_details_panel.setVisibility(View.VISIBLE);
            }
        });


        //buton pentru facebook share
        Button shareButton = (Button) large_pin_details_panel.findViewById(R.id.btnShare);
        // Shares the selected store as an Open Graph action with its coordinates.
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FacebookSdk.sdkInitialize(getActivity());

                // The store is saved as JSON under "facebook_share_store" with commit, which
                // writes synchronously, so the value is stored before the share dialog opens.
                SharedPreferences.Editor editor = sharedPreferences.edit();
                Gson gson = new Gson();
                String json = gson.toJson(selected);
                editor.putString("facebook_share_store", json);
                editor.commit();

                ShareOpenGraphObject object = new ShareOpenGraphObject.Builder()
                        .putString("og:type", "object")
                        .putString("og:title", "Locatie Card")
                        .putString("og:url", "https://fb.me/FACEBOOK_APP_LINK_ID")
                        .putString("place:location:latitude", selected.lat)
                        .putString("place:location:longitude", selected.lng)
                        .build();

                ShareOpenGraphAction action = new ShareOpenGraphAction.Builder()
                        .setActionType("cardsodexo:tap")
                        .putObject("object", object)
                        .build();

                ShareOpenGraphContent content = new ShareOpenGraphContent.Builder()
                        .setPreviewPropertyName("object")
                        .setAction(action)
                        .build();
                // AUTOMATIC mode lets the Facebook SDK choose between its native and web share
                // dialogs.
                new ShareDialog(getActivity()).show(content, ShareDialog.Mode.AUTOMATIC);
            }
        });

        //buton pentru trimis feedback
        Button feedbackBtn = (Button) large_pin_details_panel.findViewById(R.id.btnFeedback);
        // Opens a feedback dialog headed with the store's name and address. Sending goes through
        // sendFeedback, which closes the dialog only on success.
        feedbackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(getContext());
                dialog.setContentView(R.layout.feedback_dialog);
                dialog.setTitle("Feedback");

                TextView store_name = (TextView) dialog.findViewById(R.id.name);
                store_name.setText(selected.name);
                TextView store_adress = (TextView) dialog.findViewById(R.id.address);
                // Example: street_type "Str.", street "Mare" and street_nr "5" show as "Str. Mare
                // nr.5".
                store_adress.setText(selected.street_type + " " + selected.street + " nr." + selected.street_nr);

                Button btn_send = (Button) dialog.findViewById(R.id.send_feedback);
                btn_send.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText et_name = (EditText) dialog.findViewById(R.id.sender_name);
                        EditText et_message = (EditText) dialog.findViewById(R.id.feedback_text);
                        String name = et_name.getText().toString();
                        String mes = et_message.getText().toString();

                        // The store id is kept as a string and converted here. A non-numeric id
                        // throws NumberFormatException before any request is made.
                        int store_id = Integer.parseInt(selected.id);
                        sendFeedback(mes, name, store_id, dialog);

                    }
                });
                dialog.show();
            }


        });

        //buton pentru deschidere browser la site-ul magazinului
        Button webContainer = (Button) large_pin_details_panel.findViewById(R.id.btWebContainer);
        // Opens the store's website. The row holding this button is hidden when the website is
        // null or empty.
        webContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String URL = selected.website;
                // An empty website does nothing. Otherwise the Chrome package is tried first, and
                // if it is absent the intent is sent again with no package so the system can
                // choose a browser.
                if (!URL.equals("")) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
                    browserIntent.setPackage("com.android.chrome");
                    try {
                        startActivity(browserIntent);
                    } catch (ActivityNotFoundException ex) {
                        // Chrome browser presumably not installed,
                        // so allow user to choose instead
                        browserIntent.setPackage(null);
                        startActivity(browserIntent);
                    }
                }
            }
        });

        Button btnCall = (Button) large_pin_details_panel.findViewById(R.id.btnCall);
        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the phone permission a direct call throws, so the dialer opens with the
                // number instead.
                Intent phoneIntent = new Intent(ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
                        ? Intent.ACTION_CALL : Intent.ACTION_DIAL);
                // The number is used as it is after "tel:". The phone row is hidden when it is
                // null or empty.
                phoneIntent.setData(Uri.parse("tel:" + selected.phone_number));
                startActivity(phoneIntent);
            }
        });
        // Logs an analytics click event, then opens the form for suggesting a new location.
        Button propButton = (Button) v.findViewById(R.id.prop_button);
        propButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Analytics.initalize(getContext());
                Analytics.sendEvent(Analytics.CATEGORY_CLICK, Analytics.ACTION_RECOMANDA_LOCATIE,
                        Analytics.SCREEN_UNDE_POTI_PLATI);
                Intent i = new Intent(getContext(), LocationFormActivity.class);
                i.putExtra("latitude", 0.0);
                i.putExtra("longitude", 0.0);
                startActivity(i);
            }
        });

        // Facebook's callback manager, which receives activity results in onActivityResult.
        callbackManager = CallbackManager.Factory.create();


        return v;
    }

    /**
     * Fetches every location name with an empty category and fills the location dialog. Callbacks
     * run on the main thread, so they can update the views directly.
     */
    public void getLocationList()
    {
        StoresLocationsRequest stores_request = new StoresLocationsRequest("");
        ApiService ws = ServiceGenerator.getServiceGenerator().getApiService();
        progress.setVisibility(View.VISIBLE);
        // The signature is computed over the same key and value pairs that are sent, in the same
        // order.
        String sign = Encryptor.encrypt(
                Encryptor.createKeys("category"),
                Encryptor.createValues(stores_request.getCategory()));
        // Not added to the composite subscription, so onPause does not cancel this request.
        ws.stores_locations(
                stores_request.getCategory(),
                sign)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<StoresLocationsResponse>() {
                    @Override
                    public void onCompleted() {
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(StoresLocationsResponse response) {
                        // Writes the fragment-wide message field, which the category request and
                        // the feedback request also use.
                        message = response.getMessage();
                        // ALL_ITEM is always the first row, so choosing it clears the location
                        // filter.
                        location_list.clear();
                        location_list.add(ALL_ITEM);
                        location_list.addAll(response.locations);

                        // Applies the current search text to the new rows, so a search typed
                        // before the response arrived still holds.
                        updateLocationListWithFilter();
                    }
                });
    }


    /**
     * Fetches the categories for the card shown in the label and the given language, then rebuilds
     * the category dialog's adapter.
     */
    public void getCategoryList(String lang)
    {
        String card_type = "";
        StoreCategoriesRequest stores_request = new StoreCategoriesRequest("");
        ApiService ws = ServiceGenerator.getServiceGenerator().getApiService();
        progress.setVisibility(View.VISIBLE);


        // Maps the card label to its code. Example: a label equal to HOLIDAY_CARD sends
        // "turist_pass". A label equal to neither sends an empty card type.
        if (cardTextView.getText().toString().equals(MEAL_CARD)) {
            card_type = "gusto_pass";
        }

        if (cardTextView.getText().toString().equals(HOLIDAY_CARD)) {
            card_type = "turist_pass";
        }
        String sign = Encryptor.encrypt(
                Encryptor.createKeys("card_type", "lang", "location"),
                Encryptor.createValues(card_type, lang, stores_request.getLocation()));
        ws.stores_categories(
                card_type,
                lang,
                stores_request.getLocation(),
                sign)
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
                        // Writes the fragment-wide message field.
                        message = response.getMessage();
                        // ALL_ITEM first again. The adapter wraps category_list directly, so a row
                        // position indexes category_list.
                        category_list.clear();
                        category_list.add(ALL_ITEM);
                        category_list.addAll(response.categories);
                        filterCategoriesAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, category_list);
                        lvCategories.setAdapter(filterCategoriesAdapter);

                    }
                });
    }

    //functia onViewCreated()
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }


    /**
     * Asks for both location permissions only when neither is granted. The answer arrives in
     * onRequestPermissionsResult under request code 0.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            requestPermissions(
                    new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST_COARSE_LOCATION);
        }
    }

    /**
     * Builds the location dialog: a search view with a tappable hint over a list that filters as
     * the user types. Choosing a row saves the filters and reloads the store list.
     */
    private void initializeLocationDialog() {
        filterLocationDialog = new Dialog(getContext());
        filterLocationDialog.setContentView(R.layout.filter_popup_location);
        lvLocations = (ListView) filterLocationDialog.findViewById(R.id.location_list);

        //search view;
        locationSearchView = (SearchView) filterLocationDialog.findViewById(R.id.search_view);
        tvSearchHint = (TextView) filterLocationDialog.findViewById(R.id.search_hint);

        // Tapping the hint expands the search view, and that expansion triggers the listener
        // below, which hides the hint.
        tvSearchHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                locationSearchView.setIconified(false);
            }
        });
        //hide hint when focus search view
        locationSearchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvSearchHint.setVisibility(View.GONE);
            }
        });

        //show hint when not focused
        locationSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                tvSearchHint.setVisibility(View.VISIBLE);
                // Returning false lets SearchView run its own close handling as well.
                return false;
            }
        });

        locationSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting does nothing extra, because every keystroke already filters in
                // onQueryTextChange.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // The term is stored before filtering, because updateLocationListWithFilter reads
                // it from the field.
                locationSearchTerm = s;
                updateLocationListWithFilter();
                return false;
            }
        });
        // Locations
        Button closeLocationDialog = (Button) filterLocationDialog.findViewById(R.id.close);
        closeLocationDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                filterLocationDialog.dismiss();
            }
        });

        // The full list that search filters from. The adapter shows filteredLocationList instead.
        location_list = new ArrayList<>();
        filterLocationAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, filteredLocationList);
        lvLocations.setAdapter(filterLocationAdapter);
        lvLocations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A filter choice switches from the map to the list and hides any open summary
                // panel.
                mapContainer.setVisibility(View.GONE);//dezactivam map_container pentru a arata stores
                stores.setVisibility(View.VISIBLE);
                small_pin_details_panel.setVisibility(View.GONE);
                // The row is read from the adapter, not from location_list, because positions
                // refer to the filtered rows.
                String location = (String) filterLocationAdapter.getItem(position);
                locatie.setText(location);
                // Saved under "filtru_locatie" in ComplexPreferences. The current* fields and
                // MapFilters hold the same choice for the next fragment instance.
                complexPreferences.putObject("filtru_locatie", location);

                currentCardTypeSearch = cardTextView.getText().toString();
                currentLocationSearch = location;
                currentCategorySearch = categorie.getText().toString();

                MapFilters.setCurrentCardTypeSearch(currentCardTypeSearch);
                MapFilters.setCurrentCategorySearch(currentCategorySearch);
                MapFilters.setCurrentLocationSearch(currentLocationSearch);


                // Each filter equal to ALL_ITEM is sent as "". Example: MEAL_CARD, location "Arad"
                // and category ALL_ITEM call getAllStores("", "Arad", MEAL_CARD). If the card
                // label matches neither card, no request is sent.
                if (cardTextView.getText().toString().equals(MEAL_CARD) && location.equals(ALL_ITEM) && categorie.getText().toString().equals(ALL_ITEM))
                    getAllStores("", "", MEAL_CARD);
                else if (cardTextView.getText().toString().equals(MEAL_CARD) && !location.equals(ALL_ITEM) && categorie.getText().toString().equals(ALL_ITEM))
                    getAllStores("", locatie.getText().toString(), MEAL_CARD);
                else if (cardTextView.getText().toString().equals(MEAL_CARD) && location.equals(ALL_ITEM) && !categorie.getText().toString().equals(ALL_ITEM))
                    getAllStores(categorie.getText().toString(), "", MEAL_CARD);
                else if (cardTextView.getText().toString().equals(MEAL_CARD) && !location.equals(ALL_ITEM) && !categorie.getText().toString().equals(ALL_ITEM))
                    getAllStores(categorie.getText().toString(), locatie.getText().toString(), MEAL_CARD);

                else if (cardTextView.getText().toString().equals(HOLIDAY_CARD) && location.equals(ALL_ITEM) && categorie.getText().toString().equals(ALL_ITEM))
                    getAllStores("", "", HOLIDAY_CARD);
                else if (cardTextView.getText().toString().equals(HOLIDAY_CARD) && !location.equals(ALL_ITEM) && categorie.getText().toString().equals(ALL_ITEM))
                    getAllStores("", locatie.getText().toString(), HOLIDAY_CARD);
                else if (cardTextView.getText().toString().equals(HOLIDAY_CARD) && location.equals(ALL_ITEM) && !categorie.getText().toString().equals(ALL_ITEM))
                    getAllStores(categorie.getText().toString(), "", HOLIDAY_CARD);
                else if (cardTextView.getText().toString().equals(HOLIDAY_CARD) && !location.equals(ALL_ITEM) && !categorie.getText().toString().equals(ALL_ITEM))
                    getAllStores(categorie.getText().toString(), locatie.getText().toString(), HOLIDAY_CARD);
                filterLocationDialog.dismiss();


            }
        });


    }

    /**
     * Builds the category dialog. Its adapter is attached only when getCategoryList gets a
     * response, so the list stays empty until the first fetch.
     */
    private void initializeCategoryDialog() {
        filterCategoryDialog = new Dialog(getContext());
        filterCategoryDialog.setContentView(R.layout.filter_popup);
        lvCategories = (ListView) filterCategoryDialog.findViewById(R.id.location_list);
        // Categories
        Button closeCategoryDialog = (Button) filterCategoryDialog.findViewById(R.id.close);
        closeCategoryDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterCategoryDialog.dismiss();
            }
        });
        category_list = new ArrayList<>();

        lvCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mapContainer.setVisibility(View.GONE);
                stores.setVisibility(View.VISIBLE);
                small_pin_details_panel.setVisibility(View.GONE);
                // The choice is read from category_list, which the adapter wraps directly, so the
                // position matches.
                categorie.setText(category_list.get(position));
                complexPreferences.putObject("filtru_categorie", category_list.get(position));


                currentCardTypeSearch = cardTextView.getText().toString();
                currentLocationSearch = locatie.getText().toString();
                currentCategorySearch = categorie.getText().toString();

                MapFilters.setCurrentCardTypeSearch(currentCardTypeSearch);
                MapFilters.setCurrentCategorySearch(currentCategorySearch);
                MapFilters.setCurrentLocationSearch(currentLocationSearch);


                // The ALL_ITEM tests use the chosen row, while the category passed on is the label
                // just set to that row, so both hold the same value.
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

    /**
     * Builds the card dialog from the card_type_array resource. A card choice reloads the store
     * list with the current location and category labels.
     */
    private void initializeCardDialog() {
        filterCardDialog = new Dialog(getContext());
        filterCardDialog.setContentView(R.layout.filter_card_popup);
        lvCards = (ListView) filterCardDialog.findViewById(R.id.location_list);
        // Cards
        Button closeCardDialog = (Button) filterCardDialog.findViewById(R.id.close);
        closeCardDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterCardDialog.dismiss();
            }
        });
        // Arrays.asList gives a fixed-size list, which is fine because this adapter is never
        // cleared or added to.
        filterCardAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, Arrays.asList(getResources().getStringArray(R.array.card_type_array)));

        lvCards.setAdapter(filterCardAdapter);
        lvCards.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mapContainer.setVisibility(View.GONE);
                stores.setVisibility(View.VISIBLE);
                small_pin_details_panel.setVisibility(View.GONE);
                String card = (String) filterCardAdapter.getItem(position);
                cardTextView.setText(card);
                complexPreferences.putObject("filtru_card", card);

                currentCardTypeSearch = cardTextView.getText().toString();
                currentLocationSearch = locatie.getText().toString();
                currentCategorySearch = categorie.getText().toString();

                MapFilters.setCurrentCardTypeSearch(currentCardTypeSearch);
                MapFilters.setCurrentCategorySearch(currentCategorySearch);
                MapFilters.setCurrentLocationSearch(currentLocationSearch);

                //de comparat cu string-urile meal card/holiday card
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

    //functia de getall stores dat un card, categorie si locatie
    public void getAllStores(String category, String location, String card) {

        progress.setVisibility(View.VISIBLE);


        // A card label equal to neither known label keeps the previous cardToSend.
        if (card.equals(MEAL_CARD)) {
            cardToSend = "gusto_pass";
        } else if (card.equals(HOLIDAY_CARD)) {
            cardToSend = "turist_pass";
        }


        AllStoresRequest stores_request = new AllStoresRequest(cardToSend, category, location);
        ApiService ws = ServiceGenerator.getServiceGenerator().getApiService();
        String sign = Encryptor.encrypt(
                Encryptor.createKeys("card_type", "category", "location"),
                Encryptor.createValues(stores_request.getCardType(), stores_request.getCategory(), stores_request.getLocation()));
        // Not added to the composite subscription, so onPause does not cancel it and it can
        // complete while the fragment is paused.
        ws.get_stores(
                cardToSend,
                stores_request.getCategory(),
                stores_request.getLocation(),
                sign)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<AllStoresResponse>() {
                    // This request's own message, which the local-stores request running beside
                    // it cannot overwrite.
                    String message;

                    @Override
                    public void onCompleted() {
                        // On "success", filtered_list and the adapter use the same list, so a row
                        // tap's position picks the right store.
                        if (message.equals("success")) {
                            if (search_key != null) {
                                ArrayList<com.brisavik.sodexocard.Models.Location> filtered_locations = new ArrayList<com.brisavik.sodexocard.Models.Location>();
                                for (com.brisavik.sodexocard.Models.Location loc :
                                        stores_list) {
                                    // The name match is case-sensitive, because String.contains
                                    // is.
                                    if (loc.name.contains(search_key))
                                        filtered_locations.add(loc);
                                }

                                filtered_list = filtered_locations;

                                all_loc_adapter = new SearchLocationsListAdapter(context, filtered_locations);
                            } else {
                                filtered_list = stores_list;
                                all_loc_adapter = new SearchLocationsListAdapter(context, stores_list);
                            }
                            // List view adapter and on item clicklistener
                            stores.setAdapter(all_loc_adapter);
                        } else if (message.equals("no_store_found")) {
                            //rezolvata cu afisarea unui popup care anunta userul ca locatiile solicitate nu i-au fost gasite
                            stores_list = new ArrayList<com.brisavik.sodexocard.Models.Location>();
                            filtered_list = new ArrayList<com.brisavik.sodexocard.Models.Location>();
                            all_loc_adapter = new SearchLocationsListAdapter(context, stores_list);
                            stores.setAdapter(all_loc_adapter);

                            if (filtered_list == null || filtered_list.size() == 0) {

                                showNoResultsDialog();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure only the spinner is hidden. The list keeps its previous
                        // contents.
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(AllStoresResponse response) {
                        // The spinner is hidden here in onNext, before onCompleted fills the list.
                        progress.setVisibility(View.GONE);
                        message = response.getMessage();
                        stores_list = response.locations;

                    }
                });
    }

    /**
     * Shows a one-button dialog saying the search found no stores. The button only dismisses it.
     */
    private void showNoResultsDialog() {
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.no_results_popup);

        Button dialogButton = (Button) dialog.findViewById(R.id.no_results_popup_ok_btn);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Rebuilds the visible location rows from location_list, keeping those that contain the search
     * term in either case. Example: the term "ar" keeps "Arad" and drops rows without "ar". An
     * empty term keeps every row, including ALL_ITEM.
     */
    private void updateLocationListWithFilter() {
        // ArrayAdapter's clear and add change filteredLocationList and refresh the list view.
        filterLocationAdapter.clear();
        for (String element : location_list) {
            if (element.toLowerCase().contains(locationSearchTerm.toLowerCase())) {
                filterLocationAdapter.add(element);
            }
        }
    }

    /**
     * Removes the child map fragment and forgets the map, so createMapView builds a fresh one when
     * the view is made again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (supportMapFragment != null && supportMapFragment.isAdded()) {
            getChildFragmentManager().beginTransaction()
                    .remove(supportMapFragment).commitAllowingStateLoss();
            supportMapFragment = null;
        }
        googleMap = null;
    }

    /**
     * Hides the summary panel and cancels the pending local-stores and feedback requests.
     * getSubscription makes a new composite for later requests.
     */
    @Override
    public void onPause() {
        super.onPause();

        // Once cleared, later map loads no longer pin or centre the store from the arguments.
        mCurrent_store = null;

        if (small_pin_details_panel != null)
            small_pin_details_panel.setVisibility(View.GONE);
        if (subscription != null)
            subscription.unsubscribe();
    }


    /**
     * Each resume checks GPS, builds a new map and reloads the store list with the current filter
     * labels.
     */
    @Override
    public void onResume() {
        super.onResume();
        small_pin_details_panel.setVisibility(View.GONE);


        showAlert(); //check if location is on

        //initialize map fragment when allowed to
        googleMap = null;
        supportMapFragment = null;
        createMapView();


        /**get all stores in onResume, with user modified parameters**/

        // in functie de card-ul stiut si de locatie/categoria din filtru daca ne-am intors de pe harta facuta din lista la ce apasam in filtru
        //altfel, daca avem toate valorile pornite de la default trimitem "" pe categorie si "" pe locatie
        //daca avem modificat doar unul din button trimitem celalalt button default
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

    /*
    functie ce gaseste locatia utilizatorului
     */
    private Location getLastKnownLocation()
            throws SecurityException {
        bestLocation = getBestLocation();
        return bestLocation;
    }

    /**
     * Shows the tapped store in the small panel and moves the red pin to it. Returning false keeps
     * the map's own handling, which centres the marker and opens its info window.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {

        // Tapping the search marker leaves everything as it is. Markers drawn here always have a
        // snippet, so getSnippet is not null.
        if (searchMarker != null && marker.getSnippet().equals(searchMarker.getSnippet()))
            return false;

        // Any other tap removes the search marker, so only one store is shown in red.
        if (searchMarker != null) {
            searchMarker.remove();
            searchMarker = null;
        }

        if (last_selected_marker == null)
            last_selected_marker = marker;
        else {
            // The previously selected marker goes back to the normal pin before the tapped one
            // turns red.
            BitmapDescriptor pin_bitmap_descriptor = BitmapDescriptorFactory.fromResource(R.mipmap.star_pin);
            last_selected_marker.setIcon(pin_bitmap_descriptor);
            last_selected_marker = marker;
        }
        marker.setIcon(BitmapDescriptorFactory.fromResource(R.mipmap.red_star_pin));


        // Normal markers carry the store id as their snippet, so the id links a marker to its
        // store.
        String snippet = marker.getSnippet().toString();

        com.brisavik.sodexocard.Models.Location store = null;

        // Searches store_locations by id, and the last match wins. If nothing matches, store stays
        // null and setDetails leaves the panels as they are.
        for (int i = 0; i < store_locations.size(); i++)
            if (store_locations.get(i).id.equals(snippet))
                store = store_locations.get(i);

        setDetails(store, small_pin_details_panel);

        return false;
    }

    /**
     * Does nothing while a map is already held. Otherwise it puts a SupportMapFragment into the
     * container if there is none and asks for the map asynchronously.
     */
    private void createMapView() {
        if (googleMap == null) {
            FragmentManager fragmentManager = getChildFragmentManager();
            if (supportMapFragment == null) {
                supportMapFragment = SupportMapFragment.newInstance();
                //se foloseste inloco fragmentul de mapa, cand utilizatorul ajunge sa foloseasca
                //tot fragmentul pentru harta, atunci se inloco pentru mapFragmentul care este container-ul
                fragmentManager.beginTransaction()
                        .replace(R.id.map_container, supportMapFragment)
                        .commit();
            }
            // The callback runs on the main thread once the map is ready. Only then can markers be
            // added and the camera moved.
            supportMapFragment.getMapAsync(new OnMapReadyCallback() {

                @Override
                public void onMapReady(GoogleMap google_map) {
                    googleMap = google_map;
                    googleMap.setOnMarkerClickListener(MapFragment.this);
                    // Either location permission is enough. Without one, the map shows no position
                    // and no nearby stores until onRequestPermissionsResult runs.
                    if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        getCoordinates();
                        // If no position was found, this searches around the old or default 0.0,
                        // 0.0 coordinates.
                        getLocalStores(lat, lng);
                        googleMap.setMyLocationEnabled(true);
                        googleMap.getUiSettings().setZoomControlsEnabled(true);
                        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                    }

                }
            });
        }
    }

    /**
     * Focuses the map on the store passed in the arguments and opens its summary panel. If that
     * store is among the nearby markers, a red search marker goes on top of it; otherwise a red
     * store marker is added for it.
     */
    void showSearchPinIfNeccessary() {
        Boolean found = false;
        if (getArguments() == null)
            return;
        if (mCurrent_store != null) {
            if (store_locations != null) {
                for (com.brisavik.sodexocard.Models.Location location : store_locations) {
                    if (location.id.equals(mCurrent_store.id)) {
                        found = true;
                        addSearchMarker(Double.parseDouble(mCurrent_store.lat), Double.parseDouble(mCurrent_store.lng), mCurrent_store.id);
                        break;
                    }
                }
            }
            if (!found) {
                addMarkers(Double.parseDouble(mCurrent_store.lat), Double.parseDouble(mCurrent_store.lng), mCurrent_store.id, true);
            }

            // Zoom 15.5 is the same close-up used when the camera goes to the nearest store.
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(Double.parseDouble(mCurrent_store.lat), Double.parseDouble(mCurrent_store.lng)))
                    .zoom(15.5f)
                    .build();

            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);

            googleMap.animateCamera(cameraUpdate);

            setDetails(mCurrent_store, small_pin_details_panel);
        }
    }

    /**
     * Adds a red marker with the snippet "search" instead of a store id, so onMarkerClick
     * recognizes it and its id lookup never matches it. Any previous search marker is removed
     * first, so there is at most one.
     */
    void addSearchMarker(double Latitude, double Longitude, String store_id) {
        if (googleMap != null) {
            if (searchMarker != null)
                searchMarker.remove();
            BitmapDescriptor pin_bitmap_descriptor = BitmapDescriptorFactory.fromResource(R.mipmap.red_star_pin);
            searchMarker = googleMap.addMarker(new MarkerOptions()
                    .position(new LatLng(Latitude, Longitude))
                    .snippet("search")
                    .icon(pin_bitmap_descriptor));
        }
    }


    void addMarkers(double Latitude, double Longitude, String store_id) {
        addMarkers(Latitude, Longitude, store_id, false);
    }

    /**
     * Adds a store marker whose snippet is the store id. A red marker also becomes
     * last_selected_marker, so the next marker tap resets it to the normal pin.
     */
    void addMarkers(double Latitude, double Longitude, String store_id, boolean red) {
        if (googleMap != null) {
            BitmapDescriptor pin_bitmap_descriptor = BitmapDescriptorFactory.fromResource(R.mipmap.star_pin);
            BitmapDescriptor red_pin_bitmap_descriptor = BitmapDescriptorFactory.fromResource(R.mipmap.red_star_pin);
            // Create add markers
            if (red) {
                Marker marker = googleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(Latitude, Longitude))
                        .snippet(store_id)
                        .icon(red ? red_pin_bitmap_descriptor : pin_bitmap_descriptor));
                last_selected_marker = marker;
                last_selected_marker.showInfoWindow();
            } else {
                googleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(Latitude, Longitude))
                        .snippet(store_id)
                        .icon(red ? red_pin_bitmap_descriptor : pin_bitmap_descriptor)).showInfoWindow();
            }

        }
    }

    //functia care gaseste magazinele lui user in functie de coordonate
    void getLocalStores(final double user_lat, final double user_lng) {

        String card_type = "gusto_pass";
        if (getArguments() != null && getArguments().getString("cardToSend") != null) {
            card_type = getArguments().getString("cardToSend");
        }
        LocalStoresRequest local_stores_request = new LocalStoresRequest(card_type, user_lat, user_lng);
        ApiService ws = ServiceGenerator.getServiceGenerator().getApiService();
        progress.setVisibility(View.VISIBLE);

        // The coordinates are signed in their String.valueOf form, which must match the doubles
        // sent in the call.
        String sign = Encryptor.encrypt(
                Encryptor.createKeys("card_type", "latitude", "longitude"),
                Encryptor.createValues(local_stores_request.getCardType(),
                        String.valueOf(local_stores_request.getLatitude()),
                        String.valueOf(local_stores_request.getLongitude())));
        // Added to the composite subscription, so onPause cancels it and no markers are drawn on a
        // map that is being replaced.
        getSubscription().add(
                ws.get_local_stores(
                        card_type,
                        local_stores_request.getLatitude(),
                        local_stores_request.getLongitude(),
                        sign)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<LocalStoresResponse>() {
                            // This request's own message, which the all-stores request running
                            // beside it cannot overwrite.
                            String message;

                            @Override
                            public void onCompleted() {
                                progress.setVisibility(View.GONE);

                                // onNext writes the message before onCompleted runs. If the call
                                // fails, only onError runs and no markers are added.
                                switch (message) {
                                    case "success":

                                        // Draws every nearby store. Double.parseDouble throws on a
                                        // latitude or longitude that is not a number.
                                        for (int i = 0; i < store_locations.size(); i++)
                                            addMarkers(Double.parseDouble(store_locations.get(i).lat), Double.parseDouble(store_locations.get(i).lng), store_locations.get(i).id);

                                        // n-am o locatie pentru care sa fi venit
                                        if ((getArguments() == null || getArguments().getSerializable("location") == null || mCurrent_store == null)
                                                && store_locations.size() != 0 && googleMap != null) {
                                            CameraPosition cameraPosition = new CameraPosition.Builder()
                                                    .target(new LatLng(Double.parseDouble(store_locations.get(0).lat), Double.parseDouble(store_locations.get(0).lng)))
                                                    .zoom(15.5f)
                                                    .build();

                                            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);

                                            googleMap.animateCamera(cameraUpdate);
                                        }
                                        //daca am setCurrentStore in varful stivei i.e. ce am apasat a fost un itemclick pe mapbar dupa ce am fost pe map from filters

                                        showSearchPinIfNeccessary();
                                        break;
                                    // Only this literal shows the no-stores popup. Other messages
                                    // just hide the spinner.
                                    case "no_stores_found":
                                        ServerResponses.showPopUp(context, "", getResources().getString(R.string.error_no_stores_found));
                                        break;
                                }

                            }

                            @Override
                            public void onError(Throwable e) {
                                progress.setVisibility(View.GONE);
                            }

                            @Override
                            public void onNext(LocalStoresResponse locations) {
                                // The list is stored before onCompleted runs, and onMarkerClick
                                // searches it by id.
                                store_locations = locations.locations;
                                message = locations.getMessage();
                            }
                        }));
    }

    //functia getallstores cu coordonatele lui user
    public void getAllStores(String category, String location, final double user_lat, final double user_lng) {

        // The constructor takes card, category, location, as the other overload passes them.
        AllStoresRequest all_stores_request = new AllStoresRequest(
                "gusto_pass",
                category,
                location);
        ApiService ws = ServiceGenerator.getServiceGenerator().getApiService();
        progress.setVisibility(View.VISIBLE);

        String sign = Encryptor.encrypt(
                Encryptor.createKeys("card_type", "category", "location"),
                Encryptor.createValues(
                        all_stores_request.getCardType(),
                        all_stores_request.getCategory(),
                        all_stores_request.getLocation()
                ));
        ws.get_stores(
                "gusto_pass",
                all_stores_request.getCategory(),
                all_stores_request.getLocation(),
                sign)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<AllStoresResponse>() {
                    // This observer's own message field, so the fragment-wide message is not
                    // changed.
                    String message;

                    @Override
                    public void onCompleted() {

                        switch (message) {
                            case "success":
                                for (int i = 0; i < stores_list.size(); i++)
                                    addMarkers(Double.parseDouble(stores_list.get(i).lat), Double.parseDouble(stores_list.get(i).lng), stores_list.get(i).id);
                                progress.setVisibility(View.GONE);
                                if (getArguments() == null || getArguments().getSerializable("location") == null) {
                                    CameraPosition cameraPosition = new CameraPosition.Builder()
                                            .target(new LatLng(user_lat, user_lng))
                                            .zoom(15.0f)
                                            .build();

                                    CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);

                                    googleMap.animateCamera(cameraUpdate);
                                }
                                showSearchPinIfNeccessary();
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(AllStoresResponse allStoresResponses) {
                        message = allStoresResponses.getMessage();
                        stores_list = allStoresResponses.locations;
                    }
                });
    }

    //functia ce seteaza detaliile
    public void setDetails(com.brisavik.sodexocard.Models.Location selectedLocation, RelativeLayout panel) {

        if (selectedLocation == null)
            return;

        selected = selectedLocation;
        TextView name = (TextView) panel.findViewById(R.id.name);
        TextView address = (TextView) panel.findViewById(R.id.address);
        TextView distance = (TextView) panel.findViewById(R.id.distance);
        TextView type = (TextView) panel.findViewById(R.id.type);

        ImageView navBtn = (ImageView) panel.findViewById(R.id.navigation_button);
        // The listener is set again on every call but reads `selected` when clicked, so it always
        // navigates to the store last shown.
        navBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Tries turn-by-turn navigation first, then a geo: query for any map app. If
                    // neither app exists, the tap does nothing.
                    Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + selected.lat + "," + selected.lng));
                    navigation.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(navigation);
                } catch (ActivityNotFoundException anfe1) {
                    try {
                        Intent navigation = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + selected.lat + "," + selected.lng));
                        navigation.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(navigation);
                    } catch (ActivityNotFoundException anfe2) {

                    }

                }

            }
        });


        name.setText(selected.name);
        address.setText(selected.street_type + ' ' + selected.street + " nr." + selected.street_nr);
        distance.setVisibility(View.GONE);
        String card = selected.card;
        String ticket = selected.ticket;
        // Both fields equal to "da" show the card and tickets text. Card "da" with ticket "nu"
        // shows the card text only. Any other pair shows the tickets text.
        if (card.equals("da") && ticket.equals("da")) {
            type.setText(context.getResources().getString(R.string.search_location_card) + " " + context.getResources().getString(R.string.search_location_and) + " " + context.getResources().getString(R.string.search_location_tickets));
        } else if (card.equals("da") && ticket.equals("nu")) {
            type.setText(context.getResources().getString(R.string.search_location_card));
        } else {
            type.setText(context.getResources().getString(R.string.search_location_tickets));
        }


        // Whatever panel was passed in, this always hides the large panel and slides the small one
        // in from the bottom.
        large_pin_details_panel.setVisibility(View.GONE);
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_up);
        small_pin_details_panel.startAnimation(anim);
        small_pin_details_panel.setVisibility(View.VISIBLE);
    }

    /**
     * Sends feedback for a store and shows a popup chosen by the server's message. The dialog
     * stays open for every message except "success", so the user can correct a missing name or
     * comment.
     */
    public void sendFeedback(String comment, String sender_name, int store_id, final Dialog dialog) {
        SendLocationFeedbackRequest store_feedback_request = new SendLocationFeedbackRequest(comment, sender_name, store_id);
        ApiService ws = ServiceGenerator.getServiceGenerator().getApiService();
        progress.setVisibility(View.VISIBLE);
        // The store id is signed as its decimal string, for example 42 as "42", while the call
        // itself sends the int.
        String sign = Encryptor.encrypt(
                Encryptor.createKeys("comment", "name", "s_id"),
                Encryptor.createValues(
                        store_feedback_request.getComment(),
                        store_feedback_request.getName(),
                        String.valueOf(store_feedback_request.getS_id())));
        // Added to the composite subscription, so leaving the screen cancels a pending send.
        getSubscription().add(
                ws.store_feedback(
                        store_feedback_request.getComment(),
                        store_feedback_request.getName(),
                        store_feedback_request.getS_id(),
                        sign)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SendLocationFeedbackResponse>() {
                            @Override
                            public void onCompleted() {
                                progress.setVisibility(View.GONE);
                                // This observer has no message field of its own, so it reads the
                                // fragment-wide field that its onNext writes. The location and
                                // category requests write that field too.
                                switch (message) {
                                    case "empty_store_id":
                                        ServerResponses.showPopUp(context, "Eroare", "Feedback-ul nu poate fi trimis");
                                        break;
                                    case "empty_comment":
                                        ServerResponses.showPopUp(context, getResources().getString(R.string.error_required_field), getResources().getString(R.string.error_empty_message));
                                        break;
                                    case "empty_name":
                                        ServerResponses.showPopUp(context, getResources().getString(R.string.error_required_field), getResources().getString(R.string.error_empty_name));
                                        break;
                                    case "success":
                                        dialog.dismiss();
                                        ServerResponses.showPopUp(context, "", getResources().getString(R.string.send_message));
                                        break;
                                }

                            }

                            @Override
                            public void onError(Throwable e) {
                                progress.setVisibility(View.GONE);
                            }

                            @Override
                            public void onNext(SendLocationFeedbackResponse sendStoreFeedbackResponse) {
                                message = sendStoreFeedbackResponse.getMessage();
                            }
                        })
        );
    }

    /**
     * When the first requested permission (coarse location) is granted, reads the position, loads
     * nearby stores and turns on the map's location controls.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_COARSE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    bestLocation = getBestLocation();
                    getCoordinates();
                    getLocalStores(lat, lng);
                    // The map may not be ready yet. If it is not, onMapReady turns the controls on
                    // later because the permission is now granted.
                    if(googleMap != null) {
                        googleMap.setMyLocationEnabled(true);
                        googleMap.getUiSettings().setZoomControlsEnabled(true);
                        googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                    }
                }
            }
        }
    }

    public Location getBestLocation() {
        return getBestLocation(getContext());
    }

    /**
     * Returns the most accurate last-known position among the enabled providers, or null if none
     * has one. Example: GPS reporting 20 m and network reporting 500 m gives the GPS reading.
     * Without a location permission, getLastKnownLocation throws SecurityException.
     */
    public static Location getBestLocation(Context context) {
        LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = mLocationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            Location l = mLocationManager.getLastKnownLocation(provider);
            if (l == null) {
                continue;
            }
            // getAccuracy is a radius in metres, so the smaller value is the more precise reading.
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the Facebook share dialog deliver its outcome to the callback
        // manager.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        Log.d("result:", "ceva");
    }

    /**
     * Sets the propose button label again after a language change. It needs v, so it only works
     * after onCreateView has run.
     */
    @Override
    protected void refreshTexts() {
        super.refreshTexts();
        Resources resources = getResources();

        Button propButton = (Button) v.findViewById(R.id.prop_button);
        propButton.setText(resources.getString(R.string.map_propose_button));
    }

    /**
     * Only the map reference is cleared. The existing SupportMapFragment is kept, so createMapView
     * just asks it for the map again and onMapReady runs once more.
     */
    public void recreateMap() {
        googleMap = null;
        createMapView();
    }

    /**
     * Asks the user once to turn on GPS when it is disabled.
     */
    public boolean showAlert() {
        // Once shown, the check is skipped for the rest of this instance's life. While GPS stays
        // on, wasShown stays false and every resume checks again.
        if (wasShown) {
            return true;
        }
        LocationManager mLocationManager;
        mLocationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        providers = mLocationManager.getProviders(true);

        // Only the GPS provider is checked. The enabled-provider list stored above is not used in
        // this decision.
        if (!mLocationManager.isProviderEnabled( LocationManager.GPS_PROVIDER )) {
            wasShown = true;
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(R.string.location_service))
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.dismiss();
                            // Ok opens the system location settings, and the user comes back
                            // through onResume.
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    })
                    .setNegativeButton( context.getString(R.string.location_form_quit), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.dismiss();
                            // Declining only calls createMapView, which does nothing while a map
                            // is already held.
                            createMapView();
                        }
                    });
            builder.create().show();
        }

        // True when the prompt was shown now or earlier, false when GPS is on and it was never
        // shown.
        return wasShown;
    }
}
