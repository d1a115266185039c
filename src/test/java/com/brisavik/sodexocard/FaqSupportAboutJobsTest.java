/*
 * Runs the app from its launcher screen against the backend server and checks the FAQ, the support
 * entries and the about pages against what the server's store holds for the language "ro". FAQ
 * tests compare the shown question groups and answers with the store's list, filter them through
 * the top bar's search field, and follow the links inside answers by calling their clickable
 * spans. Other FAQ tests drop the session or the "ro" list from the store to see the app's
 * reaction. The store is read under its own lock, and each screen change is awaited with the
 * JobTest helpers before its views are read.
 */
package com.brisavik.sodexocard;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.brisavik.sodexocard.Activities.TutorialActivity;
import com.brisavik.sodexocard.Activities.WebActivity;
import com.brisavik.sodexocard.Fragments.AboutCardsFragment;
import com.brisavik.sodexocard.Fragments.AboutFragment;
import com.brisavik.sodexocard.Fragments.AboutTopBarFragment;
import com.brisavik.sodexocard.Fragments.AboutTuristCardFragment;
import com.brisavik.sodexocard.Fragments.ContactFragment;
import com.brisavik.sodexocard.Fragments.DashboardFragment;
import com.brisavik.sodexocard.Fragments.LoginPart1Fragment;
import com.brisavik.sodexocard.Fragments.MapFragment;
import com.brisavik.sodexocard.Fragments.QuestionsFragment;
import com.brisavik.sodexocard.Fragments.SupportFragment;
import com.brisavik.sodexocard.Fragments.WebViewFragment;
import com.brisavik.sodexocard.Models.Constants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import backend.Store;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The FAQ (list, search, links, an answer mailed to oneself), the support entries and the pages
 * about the cards.
 */
public class FaqSupportAboutJobsTest extends JobTest {

    @Test
    public void faqShowsTheServersQuestionsSearchesThemAndFollowsTheirLinks() {
        // Location permissions are granted before launch, since this test ends by following an
        // answer's link to the map screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        List<Store.Question> faq;
        // The store's "ro" list is taken under the store's lock; the assertions below compare its
        // questions by position with the shown groups.
        synchronized (server.store()) {
            faq = server.store().faq.get("ro");
        }
        TutorialActivity activity = launch();
        ExpandableListView list = openFaq(activity);
        // Kept so that the end of the test can check this fragment no longer listens on the
        // EventBus once the map has replaced it.
        QuestionsFragment shownFaq = (QuestionsFragment) shown(activity);
        // One group per server question.
        assertEquals(faq.size(), list.getExpandableListAdapter().getGroupCount());
        assertEquals(faq.get(0).q, group(list, 0));

        // The top bar is its own fragment in a separate container, so its search views are looked
        // up there and not in the FAQ's view.
        View topBar = activity.getSupportFragmentManager().findFragmentById(R.id.top_bar_fragment_container).getView();
        tap(topBar, R.id.menu_search_button);
        // The key "PAROLA" leaves exactly one group, and it is the server's seventh question
        // (index 6).
        type(topBar, R.id.search_key, "PAROLA");
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals(faq.get(6).q, group(list, 0));
        // Closing the search brings back every question.
        tap(topBar, R.id.menu_x_button);
        assertEquals(faq.size(), list.getExpandableListAdapter().getGroupCount());

        View answer = answer(list, 0);
        // No session is stored in this test, and the answer's mail button is hidden.
        assertEquals(View.GONE, answer.findViewById(R.id.send_email).getVisibility());
        tapLink((TextView) answer.findViewById(R.id.answer), "site-ul nostru");
        // Robolectric only records the intent the link asked for, so startNext starts it to check
        // the address the web view loaded.
        WebActivity web = (WebActivity) startNext(activity);
        assertEquals("https://www.example.com/card", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());

        tapLink((TextView) answer(list, 1).findViewById(R.id.answer), "harta");
        waitForScreen(activity, MapFragment.class);
        // The FAQ left behind hears no more searches.
        assertFalse(EventBus.getDefault().isRegistered(shownFaq));
    }

    /**
     * Searching renumbers the groups, and each shown answer must belong to its filtered question
     * and still carry its links.
     */
    @Test
    public void answersFoundBySearchKeepTheirMapLinks() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        TutorialActivity activity = launch();
        ExpandableListView list = openFaq(activity);
        View topBar = activity.getSupportFragmentManager().findFragmentById(R.id.top_bar_fragment_container).getView();
        tap(topBar, R.id.menu_search_button);

        // With "cum", the second group left is the PIN question, and the answer built at that same
        // filtered position has to mention PIN.
        type(topBar, R.id.search_key, "cum");
        assertEquals("Cum schimb codul PIN?", group(list, 1));
        assertTrue(((TextView) answer(list, 1).findViewById(R.id.answer)).getText().toString().contains("PIN"));
        type(topBar, R.id.search_key, "unde");
        tapLink((TextView) answer(list, 0).findViewById(R.id.answer), "harta");
        waitForScreen(activity, MapFragment.class);
    }

    @Test
    public void answerIsMailedToTheLoggedInUser() {
        // A stored identificator makes the app start signed in, on the dashboard, where the
        // answer's mail button is shown.
        signedIn("andrei.popescu@example.com", "Parola123");
        TutorialActivity activity = launch();
        waitForScreen(activity, DashboardFragment.class);
        ExpandableListView list = openFaq(activity);

        View answer = answer(list, 2);
        assertEquals(View.VISIBLE, answer.findViewById(R.id.send_email).getVisibility());
        answer.findViewById(R.id.send_email).performClick();

        waitForPopUp(context.getString(R.string.success_send_custom_email));
        synchronized (server.store()) {
            // The last stored mail is the one this tap sent; it must go to the user, with the
            // question as subject and the answer as body.
            Store.Mail mail = server.store().mails.get(server.store().mails.size() - 1);
            Store.Question question = server.store().faq.get("ro").get(2);
            assertEquals("andrei.popescu@example.com", mail.to);
            assertEquals(question.q, mail.subject);
            assertEquals(question.a, mail.body);
        }
    }

    @Test
    public void faqFollowsTheServersRefusals() {
        signedIn("andrei.popescu@example.com", "Parola123");
        TutorialActivity activity = launch();
        waitForScreen(activity, DashboardFragment.class);
        ExpandableListView list = openFaq(activity);
        // The FAQ has already loaded, so its list is still shown, but from here the server knows
        // neither the session nor the "ro" list.
        synchronized (server.store()) {
            server.store().sessions.clear();
            server.store().faq.remove("ro");
        }

        // A mail attempt with the dropped session sends the person back to the login screen,
        // erases the stored identificator and stores no mail.
        answer(list, 0).findViewById(R.id.send_email).performClick();
        settle();
        waitForScreen(activity, LoginPart1Fragment.class);
        assertNull(context.getSharedPreferences(Constants.SHARED_PREFERENCES, 0).getString(Constants.IDENTIFICATOR, null));
        synchronized (server.store()) {
            assertTrue(server.store().mails.isEmpty());
        }

        // Reopening asks the server for the "ro" list again, which is gone: a popup appears and
        // the list gets no adapter.
        list = openFaq(activity);
        waitForPopUp(context.getString(R.string.error_not_available_language));
        assertNull(list.getExpandableListAdapter());
        // A search with no list to filter goes by without an error.
        View topBar = activity.getSupportFragmentManager().findFragmentById(R.id.top_bar_fragment_container).getView();
        tap(topBar, R.id.menu_search_button);
        type(topBar, R.id.search_key, "card");
        tap(topBar, R.id.menu_x_button);
        // A failure in a search subscriber would show up as a throwable logged under EventBus's
        // tag, so every such log item must have none.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(EventBus.TAG)) {
            assertNull(item.msg, item.throwable);
        }
    }

    @Test
    public void supportEntriesOpenTheirPages() {
        // Support needs no session.
        TutorialActivity activity = launch();
        openDrawerEntry(activity, R.string.menu_support);
        View support = waitForScreen(activity, SupportFragment.class).getView();

        tap(support, R.id.tv_terms);
        // Terms and privacy leave the app as ACTION_VIEW intents for PDF addresses; only the
        // recorded intents are checked.
        Intent terms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertTrue(terms.getDataString().endsWith("/Termeni-si-conditii.pdf"));
        tap(support, R.id.tv_privacy);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("/Politica-de-confidentialitate.pdf"));

        tap(support, R.id.tv_about_cards);
        // About cards opens inside the app, as a web page with its own top bar, and the loaded
        // address carries the language.
        WebViewFragment page = waitForScreen(activity, WebViewFragment.class);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.top_bar_fragment_container) instanceof AboutTopBarFragment);
        assertEquals("https://mobile-info.example/despre-carduri-mobile?lang=ro",
                shadowOf((WebView) page.getView().findViewById(R.id.webView)).getLastLoadedUrl());

        activity.onBackPressed();
        support = waitForScreen(activity, SupportFragment.class).getView();
        tap(support, R.id.tv_contact);
        waitForScreen(activity, ContactFragment.class);
    }

    @Test
    public void aboutCardsShowTheServersTextsAndEachCardsPage() {
        // cards holds the server's card texts for "ro"; page holds the "ro" texts of the page
        // "despre-card".
        List<String> cards;
        List<String> page;
        synchronized (server.store()) {
            cards = server.store().page_cards.get("ro");
            page = server.store().pages.get("despre-card").get("ro");
        }
        TutorialActivity activity = launch();
        openDrawerEntry(activity, R.string.menu_about);
        View about = waitForScreen(activity, AboutCardsFragment.class).getView();
        // The texts come from the server after the view exists, so the calls in flight have to
        // answer before the list is read.
        settle();
        RecyclerView gusto = (RecyclerView) about.findViewById(R.id.rv_gusto_pass);
        // Each card text is split on "<br>", and the item shows the second part; a text "A<br>B"
        // shows "B".
        assertEquals(cards.get(0).split("<br>")[1], ((TextView) gusto.getChildAt(0).findViewById(R.id.tv_item_info)).getText().toString());

        tap(about, R.id.rl_gusto_pass);
        View meal = waitForScreen(activity, AboutFragment.class).getView();
        settle();
        // Page texts are HTML, so both sides are compared as the plain text Html.fromHtml yields;
        // entry 3 fills text_beneficii and entry 22 fills text18.
        assertEquals(Html.fromHtml(page.get(3)).toString(), ((TextView) meal.findViewById(R.id.text_beneficii)).getText().toString());
        assertEquals(Html.fromHtml(page.get(22)).toString(), ((TextView) meal.findViewById(R.id.text18)).getText().toString());
        // The discover list holds one item per card text.
        assertEquals(cards.size(), ((RecyclerView) meal.findViewById(R.id.recycler_view_descopera)).getAdapter().getItemCount());

        activity.onBackPressed();
        about = waitForScreen(activity, AboutCardsFragment.class).getView();
        tap(about, R.id.rl_turist_pass);
        View holiday = waitForScreen(activity, AboutTuristCardFragment.class).getView();
        // The tourist card page shows a text from the app's own resources.
        assertEquals(context.getString(R.string.info_turist_text1), ((TextView) holiday.findViewById(R.id.text1)).getText().toString());
    }

    /**
     * The extra settle lets the server's questions reach the list after the fragment's view
     * exists.
     */
    private ExpandableListView openFaq(TutorialActivity activity) {
        openDrawerEntry(activity, R.string.topbar_questions);
        QuestionsFragment questions = waitForScreen(activity, QuestionsFragment.class);
        settle();
        return (ExpandableListView) questions.getView().findViewById(R.id.question_list);
    }

    private static String group(ExpandableListView list, int position) {
        // Builds a new group view through the adapter rather than reading the list's children, so
        // no layout pass is needed.
        View header = list.getExpandableListAdapter().getGroupView(position, false, null, list);
        return ((TextView) header.findViewById(R.id.question)).getText().toString();
    }

    private static View answer(ExpandableListView list, int position) {
        // Each question's answer is child 0 of its group; the group is expanded first, and the
        // child view is then built new from the adapter.
        list.expandGroup(position);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        return adapter.getChildView(position, 0, true, null, list);
    }

    /**
     * A tap on the word's first letter, as LinkMovementMethod answers it: the first clickable span
     * there.
     */
    private void tapLink(TextView text, String word) {
        // The +1 puts the point inside the word's first letter, so a span ending right where the
        // word starts is not matched; a missing word gives offset 0.
        int offset = text.getText().toString().indexOf(word) + 1;
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(offset, offset, ClickableSpan.class);
        // Calls the span the way LinkMovementMethod would on a tap; if no span covers the point,
        // the array is empty and this throws.
        links[0].onClick(text);
        settle();
    }
}
