/*
 * Tests the engagement history screen that the donationhistory and peoplemet links open, with a
 * payments tab and a touchpoints tab in a ViewPager. Redemptions made through the v3 API with a
 * merchant's tokens fill the payments list. listOf reaches a tab's RecyclerView through the
 * pager's adapter. The tests tap a row to open the receipt or the touchpoint, and they check the
 * empty state and paging: 21 redemptions show 20 rows until the list is scrolled to its bottom.
 */
package org.valvolor.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.valvolor.Activities.TouchpointDisplay.TouchpointDetailActivity;
import org.valvolor.api.Models.RedeemRequest;
import org.valvolor.api.Models.SignInData;
import org.valvolor.api.Models.SignInPartner;
import org.valvolor.api.Models.User;
import org.valvolor.app.Activities.CitygoerHistoryActivity.CitygoerHistoryActivity;
import org.valvolor.app.Activities.ReceiptActivity.ReceiptActivity;
import org.valvolor.app.R;
import org.valvolor.app.Utils.Services;
import org.valvolor.testing.AppRun;
import org.valvolor.testing.AppTestRunner;

import java.util.List;

/** The engagement history (drawer item, donationhistory and peoplemet links): payments and interactions tabs. */
@RunWith(AppTestRunner.class)
public class HistoryTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own AppRun.
     */
    private final AppRun run = new AppRun();

    private static RecyclerView listOf(Activity history, int tab) {
        ViewPager pager = history.findViewById(R.id.history_pager);
        // instantiateItem hands back the fragment for a tab index: 0 for payments, 1 for
        // touchpoints. requireView throws if that fragment has no view yet, so listOf is called
        // only after the screen has launched.
        androidx.fragment.app.Fragment page = (androidx.fragment.app.Fragment) pager.getAdapter().instantiateItem(pager, tab);
        return page.requireView().findViewById(R.id.history_list_recycler_view);
    }

    private static void redeem(User user, double amount, String what) {
        RedeemRequest request = new RedeemRequest();
        request.setAmount(amount);
        // The description follows a fixed layout: merchant and kind, the item under "Description",
        // and then the request type.
        request.setDescription("Corner Market - Redemption\n\n- Description:\n" + what + "\n\n- Request Type:\nFulfillment\n\n");
        // The redemption is made against the handle with the merchant's own api and session
        // tokens, and blockingFirst waits until the server has stored it.
        Services.INSTANCE.getAPIv3Service("", user.getApiToken()).makeRedemption("7K2D-QW4RT", request, user.getSessionToken()).blockingFirst();
    }

    @Test
    public void donationHistoryLinkListsRedemptionsAndATapOpensTheReceipt() {
        User merchant = AppRun.signIn("merchant@cornermarket.example", "market123");
        // A $2.00 redemption of "Apples" becomes the row whose receipt must show "$2.00" and
        // Marcus Reed.
        redeem(merchant, 2.0, "Apples");
        Activity history = run.launch("samaritan://donationhistory");
        assertEquals(CitygoerHistoryActivity.class, history.getClass());
        List<String> texts = AppRun.visibleTexts(history);
        assertTrue(texts.toString(), texts.containsAll(List.of("Transactions", "Touchpoints")));

        RecyclerView payments = listOf(history, 0);
        payments.getChildAt(0).performClick();
        Activity receipt = run.settle();
        assertEquals(ReceiptActivity.class, receipt.getClass());
        assertTrue(AppRun.visibleTexts(receipt).toString(), AppRun.visibleTexts(receipt).containsAll(List.of("Marcus Reed", "Amount Charged", "$2.00")));
    }

    @Test
    public void peopleMetLinkListsTouchpointsAndATapOpensTheTouchpoint() {
        AppRun.signIn("partner@harborlight.example", "harbor123");
        Activity history = run.launch("samaritan://peoplemet");
        RecyclerView touchpoints = listOf(history, 1);
        // The peoplemet link opens the pager on index 1, the touchpoints tab.
        assertEquals(1, ((ViewPager) history.findViewById(R.id.history_pager)).getCurrentItem());
        assertTrue(AppRun.visibleTexts(history).contains("Marcus Reed"));
        for (int i = 0; i < touchpoints.getChildCount(); i++) { // other tests' visits may come first
            if (AppRun.visibleTexts(touchpoints.getChildAt(i)).contains("Marcus Reed")) {
                touchpoints.getChildAt(i).performClick();
                break;
            }
        }
        Activity touchpoint = run.settle();
        assertEquals(TouchpointDetailActivity.class, touchpoint.getClass());
        assertTrue(AppRun.visibleTexts(touchpoint).containsAll(List.of("Checked in with Harbor Light Shelter", "Check-in with Marcus Reed")));
    }

    @Test
    public void anEmptyTabShowsTheEmptyStateAndTheNextPageLoadsAtTheBottom() {
        // The nanoTime address gives a new merchant with no earlier redemptions on the shared
        // server, so the counts below start from zero.
        String email = "shop" + System.nanoTime() + "@example.com";
        Services.INSTANCE.getApiService().registerMerchant(new SignInData(new SignInPartner(email, "secret123", "Lee", "Park", "Park Grocers", "206-555-0199"))).blockingFirst();
        User merchant = AppRun.signIn(email, "secret123");
        // 21 redemptions is one more than the 20 rows on the first page, so scrolling must load
        // exactly one more.
        for (int i = 1; i <= 21; i++) {
            redeem(merchant, 0.1, "Item " + i);
        }
        Activity history = run.launch("samaritan://donationhistory");
        // Only texts that start with "Nothing" are kept, and there must be exactly one of them.
        // With the payments tab holding 20 rows, that one comes from the tab this new merchant has
        // no entries in.
        assertEquals(List.of("Nothing here yet"), AppRun.visibleTexts(history).stream().filter(t -> t.startsWith("Nothing")).collect(java.util.stream.Collectors.toList()));
        RecyclerView payments = listOf(history, 0);
        assertEquals(20, payments.getAdapter().getItemCount());

        // The payments list sits inside a NestedScrollView two levels up, and scrolling that view
        // is what reaches the list's end.
        NestedScrollView scroll = (NestedScrollView) payments.getParent().getParent();
        // The scroll target is the content height minus the viewport height, which is the bottom.
        // For example, content 3000 px tall in a 1000 px view scrolls to 2000.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight() - scroll.getHeight());
        run.settle();
        // 21 is the first page of 20 plus the one redemption left over.
        assertEquals(21, payments.getAdapter().getItemCount());
    }
}
