/*
 * Drives the store screens of TutorialActivity against the test server: the Google map's markers
 * and store panel, the city, card and category filters that the search list shares, store search
 * by name and distance, the show_map intent, the add-store form, the React map's back handling,
 * and BackgroundLocationService's location reports. fix() grants location permission and simulates
 * a network-provider fix on the shadow LocationManager; drawer() clicks a drawer row and waits for
 * the expected fragment. Filter state lives in static MapFilters and MapFragment fields, which
 * forgetMapFilters() clears before each test. Server data is read under a lock on server.store();
 * reported() is the last latitude the server holds for the user.
 */
package com.brisavik.sodexocard;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brisavik.sodexocard.Activities.LocationFormActivity;
import com.brisavik.sodexocard.Activities.TutorialActivity;
import com.brisavik.sodexocard.Fragments.DashboardFragment;
import com.brisavik.sodexocard.Fragments.LoginPart1Fragment;
import com.brisavik.sodexocard.Fragments.MapFragment;
import com.brisavik.sodexocard.Fragments.MapReactFragment;
import com.brisavik.sodexocard.Fragments.SearchLocationFragment;
import com.brisavik.sodexocard.Helpers.location.BackgroundLocationService;
import com.brisavik.sodexocard.Models.MapFilters;
import com.facebook.react.ReactRootView;
import com.facebook.share.model.ShareOpenGraphObject;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The store map, its filters and the store search list, recommending a store, and the location
 * the app reports while someone is logged in.
 */
public class StoreJobsTest extends JobTest {

    /** Logged-out drawer: "Where to pay" and "Search locations". */
    private static final int MAP = 1, SEARCH = 2;
    /**
     * The account that the reporting tests log in with and that reported() reads back.
     */
    private static final String EMAIL = "andrei.popescu@example.com";

    @Before
    public void forgetMapFilters() {
        // These are static and outlive a test, so a city or category picked in one test would
        // otherwise seed the next test's map and search list.
        MapFilters.setCurrentLocationSearch(null);
        MapFilters.setCurrentCategorySearch(null);
        MapFilters.setCurrentCardTypeSearch(null);
        MapFragment.lat = MapFragment.lng = 0;
    }

    /** A fix of the network provider (the one LocationSensor's low-power request listens to). */
    private void fix(double lat, double lng, long seconds) {
        // Permission is granted on every fix, so tests that never grant it themselves still get
        // location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // A 30 m accuracy is set on every fix.
        location.setAccuracy(30);
        // Seconds on the elapsed-realtime clock become nanoseconds: 1000 s is 1,000,000,000,000
        // ns. The reporting tests space their fixes on this clock, not on wall time.
        location.setElapsedRealtimeNanos(seconds * 1000000000L);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    private <T extends Fragment> T drawer(TutorialActivity activity, int position, Class<T> screen) {
        shadowOf((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(position);
        T shown = waitForScreen(activity, screen);
        // After the fragment appears, settle() lets its loading finish before the caller inspects
        // it.
        settle();
        return shown;
    }

    private GoogleMap map(Fragment mapScreen) {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) mapScreen.getChildFragmentManager().findFragmentById(R.id.map_container)).getMapAsync(m -> map[0] = m);
        // Waiting for at least one marker makes callers see the map with stores already loaded.
        waitFor(() -> map[0] != null && !map[0].getMarkers().isEmpty());
        return map[0];
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built with getView and no recycled view, so the names come back in
            // adapter order without the list being laid out.
            names.add(text(adapter.getView(i, null, list), R.id.name));
        }
        return names;
    }

    /** Opens a filter of the screen and picks the entry with that text once the server filled it. */
    private void pick(View screen, int filter, final String entry) {
        tap(screen, filter);
        // The filter opens a dialog whose location_list is filled from the server; the test waits
        // until the entry is there.
        final ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.location_list);
        waitFor(() -> list.getAdapter() != null && position(list, entry) >= 0);
        shadowOf(list).performItemClick(position(list, entry));
        settle();
    }

    private static int position(ListView list, String entry) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are compared to the text with equals, so this finds an entry only when the
            // adapter's items are the strings shown.
            if (entry.equals(list.getAdapter().getItem(i))) {
                return i;
            }
        }
        // -1 means not yet present, which keeps the wait in pick() polling.
        return -1;
    }

    private List<Map<String, String>> inbox() {
        synchronized (server.store()) {
            // A copy is returned so the caller can read it after the lock is released while the
            // server may still add messages.
            return new ArrayList<>(server.store().inbox);
        }
    }

    private String popup() {
        // String.valueOf turns a null message into "null" instead of throwing, so the assertEquals
        // that follows reports the mismatch.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void mapShowsTheNearbyStoresAndAStoresPanelSharesCallsAndTakesFeedback() {
        fix(44.4340, 26.1001, 1);
        TutorialActivity activity = launch();
        MapFragment screen = drawer(activity, MAP, MapFragment.class);
        GoogleMap map = map(screen);
        View view = screen.getView();

        Marker orizont = null, cantina = null;
        List<String> markers = new ArrayList<>();
        // The snippet holds the store id; the loop keeps the marker for stores "2" and "5" and
        // records every snippet in marker order.
        for (Marker marker : map.getMarkers()) {
            markers.add(marker.getSnippet());
            orizont = marker.getSnippet().equals("2") ? marker : orizont;
            cantina = marker.getSnippet().equals("5") ? marker : cantina;
        }
        // Six markers, in this order, for this fix.
        assertEquals(Arrays.asList("5", "6", "1", "2", "3", "4"), markers);
        // The camera is centred on the phone's fix latitude.
        assertEquals(44.4340, map.getCameraPosition().target.latitude, 1e-6);

        // A store with no website hides its row; the next store that has one shows it again.
        map.performMarkerClick(cantina);
        // Tapping the small panel expands it into the large one; tapping the large one collapses
        // it again.
        tap(view, R.id.small_hidden_panel);
        View large = view.findViewById(R.id.large_hidden_panel);
        assertEquals(View.INVISIBLE, large.findViewById(R.id.web_container).getVisibility());
        tap(view, R.id.large_hidden_panel);

        map.performMarkerClick(orizont);
        View small = view.findViewById(R.id.small_hidden_panel);
        // Clicking a store's marker shows the small panel with its name; expanding it shows the
        // description and the website row.
        assertEquals(View.VISIBLE, small.getVisibility());
        assertEquals("Supermarket Orizont", text(small, R.id.name));
        tap(view, R.id.small_hidden_panel);
        assertEquals("Supermarket deschis non-stop.", text(large, R.id.description));
        assertEquals(View.VISIBLE, large.findViewById(R.id.web_container).getVisibility());

        tap(large, R.id.btnShare);
        ShareOpenGraphObject shared = ShareDialog.getLastShown().getAction().getObject("object");
        // The shared place carries the store's latitude "44.4268", not the phone's 44.4340.
        assertEquals("44.4268", shared.getString("place:location:latitude"));
        // Without the phone permission the dialer opens with the number; with it the call starts.
        tap(large, R.id.btnCall);
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0211234502", dial.getDataString());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        tap(large, R.id.btnCall);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0211234502", call.getDataString());

        // With the sender's name but no text, the feedback must be refused: error popup, dialog
        // still open and nothing in the server inbox.
        tap(large, R.id.btnFeedback);
        final Dialog feedback = ShadowDialog.getLatestDialog();
        type(feedback.findViewById(android.R.id.content), R.id.sender_name, "Ana Ionescu");
        tap(feedback.findViewById(android.R.id.content), R.id.send_feedback);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(context.getString(R.string.error_empty_message), popup());
        assertTrue(feedback.isShowing());
        assertTrue(inbox().isEmpty());

        type(feedback.findViewById(android.R.id.content), R.id.feedback_text, "Casele de marcat sunt prea putine.");
        tap(feedback.findViewById(android.R.id.content), R.id.send_feedback);
        // Once the text is filled the dialog closes and a sent popup is shown.
        waitFor(() -> !feedback.isShowing());
        assertEquals(context.getString(R.string.send_message), popup());
        Map<String, String> sent = inbox().get(0);
        assertEquals("store_feedback", sent.get("kind"));
        // s_id "2" is the store whose marker was clicked before opening the panel, so feedback
        // goes to the store on screen.
        assertEquals("2", sent.get("s_id"));
        assertEquals("Ana Ionescu", sent.get("name"));
    }

    @Test
    public void mapFiltersByCityCardAndCategoryAndTheSearchListStartsFromThem() {
        fix(44.4340, 26.1001, 1);
        TutorialActivity activity = launch();
        MapFragment screen = drawer(activity, MAP, MapFragment.class);
        map(screen);
        View view = screen.getView();
        ListView stores = (ListView) view.findViewById(R.id.stores_list);

        // Picking a city switches from the map to the list, hiding the map container.
        pick(view, R.id.location_filter, "Cluj-Napoca");
        assertEquals(View.VISIBLE, stores.getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.map_container).getVisibility());
        assertEquals(Arrays.asList("Supermarket Orizont Cluj", "Bistro Cluj Centru", "Cafeneaua Verde Cluj"), names(stores));
        // Each filter narrows the last: the city gives 3 stores, the vacation card 2, and the
        // hotel category 1.
        pick(view, R.id.card_filter, context.getString(R.string.search_location_card_vacanta));
        assertEquals(Arrays.asList("Hotel Feleacu", "Pensiunea Somes"), names(stores));
        pick(view, R.id.category_filter, "Hoteluri");
        assertEquals(Arrays.asList("Hotel Feleacu"), names(stores));

        // The search screen opened afterwards starts from the same city, category and card and
        // shows the same single store.
        View search = drawer(activity, SEARCH, SearchLocationFragment.class).getView();
        assertEquals("Cluj-Napoca", text(search, R.id.locatia));
        assertEquals("Hoteluri", text(search, R.id.categorie));
        assertEquals(context.getString(R.string.search_location_card_vacanta), text(search, R.id.tip_card));
        assertEquals(Arrays.asList("Hotel Feleacu"), names((ListView) search.findViewById(R.id.stores_list)));
    }

    @Test
    public void farFromEveryStoreAndForAnEmptyFilterTheMapSaysNothingWasFound() {
        // A fix far from every store makes the map show the no-stores popup on opening.
        fix(44.1733, 28.6383, 1);
        TutorialActivity activity = launch();
        MapFragment screen = drawer(activity, MAP, MapFragment.class);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(context.getString(R.string.error_no_stores_found), popup());

        View view = screen.getView();
        pick(view, R.id.location_filter, "Cluj-Napoca");
        // With the default card, hotels in Cluj-Napoca give no stores, so the list is empty and
        // the no-results dialog with its OK button is showing.
        pick(view, R.id.category_filter, "Hoteluri");
        assertTrue(names((ListView) view.findViewById(R.id.stores_list)).isEmpty());
        Dialog noResults = ShadowDialog.getLatestDialog();
        assertTrue(noResults.isShowing());
        assertNotNull(noResults.findViewById(R.id.no_results_popup_ok_btn));
    }

    @Test
    public void searchListFindsAStoreByNameNearestFirstAndOpensItOnTheMap() {
        fix(44.4340, 26.1001, 1);
        TutorialActivity activity = launch();
        map(drawer(activity, MAP, MapFragment.class));
        SearchLocationFragment screen = drawer(activity, SEARCH, SearchLocationFragment.class);
        ListView stores = (ListView) screen.getView().findViewById(R.id.stores_list);
        // Opened from the map with no filter picked, the search list uses the default card label
        // and lists all nine stores, nearest first.
        assertEquals(context.getString(R.string.search_location_card_default), text(screen.getView(), R.id.tip_card));
        assertEquals(9, names(stores).size());
        assertEquals("Cantina Centrala", names(stores).get(0));

        // Text typed in the top bar's shop_name field filters the list by store name.
        type(activity.getSupportFragmentManager().findFragmentById(R.id.top_bar_fragment_container).getView(), R.id.shop_name, "Orizont");
        settle();
        assertEquals(Arrays.asList("Supermarket Orizont", "Supermarket Orizont Cluj"), names(stores));

        // Row 1, the Cluj store, opens the map centred on it; the wait compares the latitude
        // exactly with 46.775.
        shadowOf(stores).performItemClick(1);
        MapFragment store = waitForScreen(activity, MapFragment.class);
        settle();
        GoogleMap map = map(store);
        waitFor(() -> map.getCameraPosition().target.latitude == 46.775);
        assertEquals("Supermarket Orizont Cluj", text(store.getView().findViewById(R.id.small_hidden_panel), R.id.name));
    }

    @Test
    public void searchListFromTheDrawerMeasuresFromThePhonesPosition() {
        // With the phone in Cluj, the three Cluj stores come first, and the nearest one's distance
        // text starts with "0".
        fix(46.7712, 23.5931, 1);
        TutorialActivity activity = launch();
        ListView stores = (ListView) drawer(activity, SEARCH, SearchLocationFragment.class).getView().findViewById(R.id.stores_list);

        assertEquals(Arrays.asList("Bistro Cluj Centru", "Cafeneaua Verde Cluj", "Supermarket Orizont Cluj"), names(stores).subList(0, 3));
        assertTrue(text(stores.getAdapter().getView(0, null, stores), R.id.distance).startsWith("0"));

        // The meal card's categories, asked for with the card code the stores use.
        pick(shown(activity).getView(), R.id.category_filter, "Supermarketuri");
        // The category filter keeps only supermarkets, nearest first.
        assertEquals(Arrays.asList("Supermarket Orizont Cluj", "Supermarket Orizont"), names(stores));
    }

    @Test
    public void aSearchTypedBeforeTheStoresArriveNarrowsThemAndTheListLeavesTheBusWithItsView() {
        fix(44.4340, 26.1001, 1);
        TutorialActivity activity = launch();
        SearchLocationFragment screen;
        // The server answers only after the person has typed.
        synchronized (server.store()) {
            // The store lock is held while the screen opens and the name is typed, keeping the
            // server's answer back until the block ends.
            shadowOf((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(SEARCH);
            settle();
            screen = (SearchLocationFragment) shown(activity);
            type(activity.getSupportFragmentManager().findFragmentById(R.id.top_bar_fragment_container).getView(), R.id.shop_name, "Orizont");
        }
        ListView stores = (ListView) screen.getView().findViewById(R.id.stores_list);
        // The wait is for exactly two rows, so an unfiltered list that arrived first does not end
        // it.
        waitFor(() -> stores.getAdapter() != null && stores.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("Supermarket Orizont", "Supermarket Orizont Cluj"), names(stores));
        // No EventBus log entry may be at ERROR level or above while the late answer is delivered.
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag(EventBus.TAG)) {
            assertTrue(log.msg, log.type < Log.ERROR);
        }

        shadowOf(stores).performItemClick(0);
        waitForScreen(activity, MapFragment.class);
        // Once the search list's view is left for the map, the fragment must no longer be
        // registered on the default EventBus.
        assertFalse(EventBus.getDefault().isRegistered(screen));
    }

    @Test
    public void showMapOpensTheMapOnOneStore() {
        fix(44.4340, 26.1001, 1);
        String token;
        synchronized (server.store()) {
            // The "token" extra is the JSON of store index 8, the store whose marker snippet is
            // "9".
            token = new Gson().toJson(server.store().stores.get(8));
        }
        TutorialActivity activity = start(TutorialActivity.class,
                new Intent(context, TutorialActivity.class).putExtra("action", "show_map").putExtra("token", token));

        MapFragment screen = waitForScreen(activity, MapFragment.class);
        GoogleMap map = map(screen);
        // Seven markers are expected; the store passed in is the last one, at index 6, with its
        // info window open.
        waitFor(() -> map.getMarkers().size() == 7);
        Marker store = map.getMarkers().get(6);
        assertEquals("9", store.getSnippet());
        assertTrue(store.isInfoWindowShown());
        assertEquals(46.775, map.getCameraPosition().target.latitude, 1e-6);
        // The map is centred on that store and its name is in the small panel.
        assertEquals("Supermarket Orizont Cluj", text(screen.getView().findViewById(R.id.small_hidden_panel), R.id.name));
    }

    @Test
    public void aStoreRecommendedFromTheMapIsSentAndTheMapThanksThePerson() {
        fix(44.4340, 26.1001, 1);
        TutorialActivity activity = launch();
        View map = drawer(activity, MAP, MapFragment.class).getView();
        // The add-location button in the top bar also opens LocationFormActivity; that start is
        // only checked, not run.
        tap(activity.getSupportFragmentManager().findFragmentById(R.id.top_bar_fragment_container).getView(), R.id.add_location_wrapper);
        assertEquals(LocationFormActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        tap(map, R.id.prop_button);
        // The prop button starts the same form, which this time is run and filled in.
        final Activity form = startNext(activity);
        View fields = form.findViewById(android.R.id.content);
        type(fields, R.id.location_form_name, "Bistro Nou");
        type(fields, R.id.location_form_street, "Franceza");
        type(fields, R.id.location_form_street_nr, "7");
        type(fields, R.id.location_form_city, "Bucuresti");
        type(fields, R.id.location_form_county, "Bucuresti");
        tap(fields, R.id.location_form_send);
        waitFor(form::isFinishing);

        // After sending, the form opens TutorialActivity on the map with a thank-you popup, and
        // the server inbox gets a submit_store message with the fields.
        TutorialActivity thanks = (TutorialActivity) startNext(form);
        waitForScreen(thanks, MapFragment.class);
        assertEquals(context.getString(R.string.success_added_location), popup());
        Map<String, String> sent = inbox().get(0);
        assertEquals("submit_store", sent.get("kind"));
        assertEquals("Bistro Nou", sent.get("name"));
        assertEquals("Franceza", sent.get("street"));
    }

    @Test
    public void locationIsReportedEveryFifteenMinutesWhileLoggedInAndNotAfterLogout() {
        fix(44.4340, 26.1001, 1);
        TutorialActivity activity = loginAs(EMAIL, "Parola123");
        Intent started;
        // Started services are skipped until the BackgroundLocationService start is found.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!BackgroundLocationService.class.getName().equals(started.getComponent().getClassName()));
        // Robolectric only records a started service, so the service is built and started by hand
        // with that intent.
        ServiceController<BackgroundLocationService> service = Robolectric.buildService(BackgroundLocationService.class, started).create().startCommand(0, 1);
        settle();

        // Fixes at 1000 s, 1300 s and 1900 s: the first is reported, the second, five minutes
        // later, is not and 45.10 stays, the third, fifteen minutes after the first, is.
        fix(45.10, 25.10, 1000);
        waitFor(() -> Double.valueOf(45.10).equals(reported()));
        fix(45.20, 25.20, 1000 + 5 * 60);
        settle();
        assertEquals(Double.valueOf(45.10), reported());
        fix(45.30, 25.30, 1000 + 15 * 60);
        waitFor(() -> Double.valueOf(45.30).equals(reported()));

        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // The last drawer row logs out; a fix thirty minutes on is then not reported, and 45.30
        // stays.
        shadowOf(drawer).performItemClick(drawer.getAdapter().getCount() - 1);
        waitForScreen(activity, LoginPart1Fragment.class);
        fix(45.40, 25.40, 1000 + 30 * 60);
        settle();
        assertEquals(Double.valueOf(45.30), reported());
        // Destroying the service keeps it from listening into later tests.
        service.destroy();
    }

    @Test
    public void aServiceStartedAgainReportsThroughOneSensorThatStopsWithIt() {
        fix(44.4340, 26.1001, 1);
        loginAs(EMAIL, "Parola123");
        ServiceController<BackgroundLocationService> service = Robolectric.buildService(BackgroundLocationService.class).create().startCommand(0, 1);
        settle();
        // A second start command with startId 2 must not add another sensor; one fix is reported,
        // and after destroy a fix fifteen minutes later is not.
        service.startCommand(0, 2);
        settle();
        fix(45.10, 25.10, 1000);
        waitFor(() -> Double.valueOf(45.10).equals(reported()));

        service.destroy();
        fix(45.30, 25.30, 1000 + 15 * 60);
        settle();
        assertEquals(Double.valueOf(45.10), reported());
    }

    @Test
    public void theReactMapHandsABackItsScriptLeavesToTheActivityAndUnmountsItsOldView() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        signedIn(EMAIL, "Parola123");
        TutorialActivity activity = launch();
        // The React map is opened, then the questions screen, and back returns to the React map.
        // The first ReactRootView must then have no module name.
        openDrawerEntry(activity, R.string.menu_map_react);
        ReactRootView first = (ReactRootView) ((ViewGroup) waitForScreen(activity, MapReactFragment.class).getView().findViewById(R.id.react_view)).getChildAt(0);
        openDrawerEntry(activity, R.string.topbar_questions);
        activity.onBackPressed();
        MapReactFragment screen = waitForScreen(activity, MapReactFragment.class);
        assertNull(first.getJSModuleName());

        // A back that the React map's script does not use goes to the activity, which shows the
        // dashboard.
        screen.onBackPressed();
        waitForScreen(activity, DashboardFragment.class);
    }

    private Double reported() {
        synchronized (server.store()) {
            // null until the server has a latitude for the user; the waits compare with equals, so
            // null simply does not match.
            return server.store().user(EMAIL).lat;
        }
    }
}
