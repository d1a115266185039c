/*
 * Drives the promotion and campaign screens of a logged-in account, opening them from the drawer
 * by label and counting the rows of their lists. launchAs sets the activity field that every
 * helper uses, and settle follows each navigation so lists have their data before rows are read.
 * pizzaDetails gives four tests a common start: the campaign list, the first campaign and its
 * first promotion. The tests then check the linked page, redeeming with points, a refusal for too
 * few points, and feedback that lands in the server's inbox, with server data read or changed
 * under a lock on the store.
 */
package com.brisavik.sodexocard;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brisavik.sodexocard.Activities.TutorialActivity;
import com.brisavik.sodexocard.Activities.WebActivity;
import com.brisavik.sodexocard.Fragments.CampaignDetailsFragment;
import com.brisavik.sodexocard.Fragments.CampaignFragment;
import com.brisavik.sodexocard.Fragments.DashboardFragment;
import com.brisavik.sodexocard.Fragments.LoginPart1Fragment;
import com.brisavik.sodexocard.Fragments.PromotionDetailsFragment;
import com.brisavik.sodexocard.Fragments.PromotionsFragment;
import com.brisavik.sodexocard.Models.Constants;
import com.brisavik.sodexocard.Models.ListItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.Map;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The promotions, the campaigns, a promotion's details, redeeming it with points and sending
 * feedback on it, logged in from the launcher.
 */
public class PromotionJobsTest extends JobTest {

    private TutorialActivity activity;

    /**
     * Matches rows by their name against the resource text rather than by position, so it works
     * whatever rows this account's drawer has. Every matching row is clicked; with no match
     * nothing is clicked, and only settle runs.
     */
    private void fromDrawer(int name) {
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        for (int position = 0; position < drawer.getAdapter().getCount(); position++) {
            if (context.getString(name).equals(((ListItem) drawer.getAdapter().getItem(position)).name)) {
                shadowOf(drawer).performItemClick(position);
            }
        }
        settle();
    }

    /**
     * The session is prepared before launch, so the launcher goes straight to the dashboard, which
     * this waits for.
     */
    private void launchAs(String email, String password) {
        signedIn(email, password);
        activity = launch();
        waitForScreen(activity, DashboardFragment.class);
    }

    private int rows(View screen, int recycler) {
        RecyclerView list = (RecyclerView) screen.findViewById(recycler);
        // Returns -1 while the list has no adapter, which tells a list not yet filled apart from
        // an empty one (0).
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String popUp() {
        // The message of the latest AlertDialog as a String; a null message comes back as "null",
        // since String.valueOf is given an Object.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /**
     * Andrei's campaign "Puncte de vara" (450 points), its details, and its first promotion.
     */
    private View pizzaDetails() {
        launchAs("andrei.popescu@example.com", "Parola123");
        fromDrawer(R.string.topbar_campaigns);
        // The first campaign is the one the assertions below expect: its name, 450 points and
        // three promotions.
        shadowOf((ListView) waitForScreen(activity, CampaignFragment.class).getView().findViewById(R.id.campaigns_list)).performItemClick(0);
        View campaign = waitForScreen(activity, CampaignDetailsFragment.class).getView();
        settle();
        ((RecyclerView) campaign.findViewById(R.id.promoRecycler)).getChildAt(0).findViewById(R.id.button_item).performClick();
        View details = waitForScreen(activity, PromotionDetailsFragment.class).getView();
        settle();
        return details;
    }

    @Test
    public void promotionsFromTheDrawer() {
        launchAs("andrei.popescu@example.com", "Parola123");
        fromDrawer(R.string.topbar_promotions);

        View promotions = waitForScreen(activity, PromotionsFragment.class).getView();
        settle();
        assertEquals(7, rows(promotions, R.id.promotion_recycler));
        // The first row's discount text belongs to the first promotion in the adapter's order.
        assertEquals("2 la 1", text(((RecyclerView) promotions.findViewById(R.id.promotion_recycler)).getChildAt(0), R.id.promotion_discount));
    }

    @Test
    public void campaignsTheirDetailsAndPromotions() {
        launchAs("andrei.popescu@example.com", "Parola123");
        fromDrawer(R.string.topbar_campaigns);
        ListView campaigns = (ListView) waitForScreen(activity, CampaignFragment.class).getView().findViewById(R.id.campaigns_list);
        settle();
        assertEquals(2, campaigns.getAdapter().getCount());
        View row = campaigns.getChildAt(0);
        assertEquals("Puncte de vara", text(row, R.id.text3));
        // contains is used because the row shows the 450 points with more text around them.
        assertTrue(text(row, R.id.text2).contains("450"));

        shadowOf(campaigns).performItemClick(0);
        View details = waitForScreen(activity, CampaignDetailsFragment.class).getView();
        settle();
        assertEquals("Puncte de vara", text(details, R.id.campaign_name));
        assertEquals(3, rows(details, R.id.promoRecycler));

        // See all opens the full promotions screen filtered to this campaign: 3 rows, as many as
        // the campaign details showed.
        tap(details, R.id.see_all);
        View promotions = waitForScreen(activity, PromotionsFragment.class).getView();
        settle();
        assertEquals(3, rows(promotions, R.id.promotion_recycler));
    }

    @Test
    public void campaignListWithNoneAndAfterTheSessionEnded() {
        launchAs("ion.georgescu@example.com", "Parola000");
        fromDrawer(R.string.topbar_campaigns);
        View campaigns = waitForScreen(activity, CampaignFragment.class).getView();
        settle();
        // This account has no campaigns, so the empty layout and its text are shown.
        assertEquals(View.VISIBLE, campaigns.findViewById(R.id.rl_no_campaigns).getVisibility());
        assertEquals(context.getString(R.string.campaign_none), text(campaigns, R.id.tv_no_campaigns));

        synchronized (server.store()) {
            // With every session removed, the next campaign request must send the app to login and
            // clear the saved identificator.
            server.store().sessions.clear();
        }
        fromDrawer(R.string.topbar_campaigns);
        waitForScreen(activity, LoginPart1Fragment.class);
        assertNull(context.getSharedPreferences(Constants.SHARED_PREFERENCES, 0).getString(Constants.IDENTIFICATOR, null));
    }

    @Test
    public void promotionDetailsLinkAndRedeemWithPoints() {
        View details = pizzaDetails();
        assertEquals("Pizza 2 la 1", text(details, R.id.promo_name));
        assertTrue(text(details, R.id.tvPoints).startsWith("200"));
        assertEquals(2, rows(details, R.id.promo_pager));

        Spanned description = (Spanned) ((TextView) details.findViewById(R.id.campaign_description)).getText();
        // Clicks the first link span in the description; the started activity's WebView must load
        // the promotion's address.
        description.getSpans(0, description.length(), ClickableSpan.class)[0].onClick(details);
        WebView web = (WebView) startNext(activity).findViewById(R.id.web_view);
        assertEquals("https://www.example.com/pizza", shadowOf(web).getLastLoadedUrl());

        tap(details, R.id.get_promotion);
        Dialog confirm = ShadowDialog.getLatestDialog();
        String cost = text(confirm.findViewById(android.R.id.content), R.id.cost);
        // The cost text must start with the promotion's 200 and contain the 450 balance; the
        // spaces around 450 keep a longer number from matching.
        assertTrue(cost, cost.startsWith("200 ") && cost.contains(" 450 "));
        tap(confirm.findViewById(android.R.id.content), R.id.yes_button);
        settle();
        assertTrue(text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.textView36).contains("Pizzeria Napoli"));
        synchronized (server.store()) {
            Store.User andrei = server.store().users.get(0);
            // After confirming, 450 − 200 = 250 points remain for campaign "1", and promotion "1"
            // is recorded as bought.
            assertEquals(250, (int) andrei.points.get("1"));
            assertTrue(andrei.purchases.contains("1"));
        }
    }

    /**
     * A similar promotion ending tomorrow has a day left, not "today"; one with no points shows
     * its details and its button.
     */
    @Test
    public void promotionEndingTomorrowAndOneWithNoPoints() {
        synchronized (server.store()) {
            // The store is changed before launch, so the app reads the new data. Promotion "2"
            // ends tomorrow, which must read "1" plus the days text; promotion "1" has no points,
            // so its points text is empty.
            server.store().promotion("2").end_date = LocalDate.now().plusDays(1).toString();
            server.store().promotion("1").points = null;
        }
        View details = pizzaDetails();
        assertEquals("Pizza 2 la 1", text(details, R.id.promo_name));
        assertEquals("", text(details, R.id.tvPoints));
        assertEquals(View.VISIBLE, details.findViewById(R.id.get_promotion).getVisibility());
        View cafe = ((RecyclerView) details.findViewById(R.id.promo_pager)).getChildAt(0);
        assertEquals("Cafea din partea casei", text(cafe, R.id.promo_title));
        assertEquals("1 " + context.getString(R.string.promotionon_details_days), text(cafe, R.id.promo_expiration));
    }

    @Test
    public void redeemRefusedForTooFewPoints() {
        View details = pizzaDetails();
        ((RecyclerView) details.findViewById(R.id.promo_pager)).getChildAt(1).findViewById(R.id.button_item).performClick();
        settle();
        assertEquals("20% la cina", text(shown(activity).getView(), R.id.promo_name));
        assertEquals(View.GONE, shown(activity).getView().findViewById(R.id.get_promotion).getVisibility());

        // Back on the pizza details, the balance is lowered to 150, below the 200 cost, so the
        // redeem that follows must be refused and leave 150 untouched.
        activity.onBackPressed();
        details = waitForScreen(activity, PromotionDetailsFragment.class).getView();
        settle();
        synchronized (server.store()) {
            server.store().users.get(0).points.put("1", 150);
        }
        tap(details, R.id.get_promotion);
        tap(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.yes_button);
        settle();
        assertEquals(context.getString(R.string.error_not_enough_points), popUp());
        synchronized (server.store()) {
            assertEquals(150, (int) server.store().users.get(0).points.get("1"));
        }
    }

    @Test
    public void feedbackOnTheShownPromotion() {
        View details = pizzaDetails();
        ((RecyclerView) details.findViewById(R.id.promo_pager)).getChildAt(0).findViewById(R.id.button_item).performClick();
        settle();
        assertEquals("Cafea din partea casei", text(shown(activity).getView(), R.id.promo_name));
        View topBar = activity.getSupportFragmentManager().findFragmentById(R.id.top_bar_fragment_container).getView();

        // Counting the shown dialogs proves a single tap opens exactly one new dialog.
        int shownBefore = ShadowDialog.getShownDialogs().size();
        tap(topBar, R.id.feedback);
        assertEquals(shownBefore + 1, ShadowDialog.getShownDialogs().size());
        View dialog = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertEquals("Andrei Popescu", text(dialog, R.id.name));
        assertTrue(text(dialog, R.id.info).contains("Cafea din partea casei"));
        // Sending with an empty message gives an error pop-up, and nothing must reach the inbox; a
        // second dialog is opened for the real message.
        tap(dialog, R.id.send);
        settle();
        assertEquals(context.getString(R.string.error_empty_message), popUp());

        tap(topBar, R.id.feedback);
        dialog = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((EditText) dialog.findViewById(R.id.msg)).setText("Foarte buna");
        tap(dialog, R.id.send);
        settle();
        assertEquals(context.getString(R.string.send_message), popUp());
        synchronized (server.store()) {
            assertEquals(1, server.store().inbox.size());
            Map<String, String> sent = server.store().inbox.get(0);
            assertEquals("promotion_feedback", sent.get("kind"));
            // The feedback carries promotion "2", the similar one shown at the time, not "1" whose
            // details were opened first.
            assertEquals("2", sent.get("p_id"));
            assertEquals("Andrei Popescu", sent.get("name"));
            assertEquals("Foarte buna", sent.get("comment"));
        }
    }
}
