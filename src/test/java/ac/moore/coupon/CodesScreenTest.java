/*
 * Robolectric tests of the Codes screen, which play the part of both the user and the host: they
 * seed saved coupons and preferences, start the screen, then feed it page loads, link taps, pop-up
 * windows and menu clicks by calling its web view clients and views directly. The helpers keep the
 * order the screen needs: each page is pushed to history and reported finished before the next
 * link, and the main looper is idled after each step so posted work and dialog transactions run.
 * When a change to the saved coupons is not visible right away, the tests poll with
 * AppLauncher.runUntil.
 */
package ac.moore.coupon;

import ac.moore.coupon.database.CodeItem;
import ac.moore.coupon.database.DatabaseHelper;

import android.app.DialogFragment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Codes screen: browsing, the cart, the saved coupons and the ads. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CodesScreenTest.LoadedWebView.class)
public class CodesScreenTest {
    /**
     * The screen must load this url first; setUp stores it as the codes_url preference, and its
     * host is the codes domain that the add tests rely on.
     */
    private static final String CODES_URL = "https://coupons.example.com/list";

    /** Robolectric's web view loads no page: here every page has finished loading. */
    @Implements(WebView.class)
    public static class LoadedWebView extends ShadowWebView {
        /**
         * Reporting 100 makes every page count as fully loaded to any code that checks the
         * progress.
         */
        @Implementation
        protected int getProgress() {
            return 100;
        }
    }

    private DatabaseHelper databaseHelper;
    private CodesScreen screen;
    private WebView webView;
    private WebViewClient client;

    @Before
    public void setUp() {
        // The singletons are cleared first, so the helper fetched next opens the database of this
        // test's new application.
        AppLauncher.resetSingletons();
        databaseHelper = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        // The preferences are stored as strings; click_count "2" means that after two followed
        // pages, the next link asks for an interstitial. apply() updates the in-memory preferences
        // at once, so the screen built later sees these values.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("codes_url", CODES_URL).putString("click_count", "2").apply();
    }

    /**
     * Coupons are saved before the screen is built, so they are present when it loads. Each one is
     * named "saved", which lets the tests show that the cart numbers rows by position instead.
     */
    private void start(String... savedUrls) {
        for (String url : savedUrls) {
            CodeItem codeItem = new CodeItem();
            codeItem.setName("saved");
            codeItem.setUrl(url);
            databaseHelper.createCode(codeItem);
        }
        screen = Robolectric.buildActivity(CodesScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        webView = screen.findViewById(R.id.web_view);
        client = shadowOf(webView).getWebViewClient();
        // The first load must be the codes_url preference; loaded() then completes that page as
        // the host would.
        assertEquals(CODES_URL, shadowOf(webView).getLastLoadedUrl());
        loaded(CODES_URL);
    }

    /** What the host does when a page has loaded: Robolectric's web view loads none. */
    private void loaded(String url) {
        // The page goes into the shadow's history before onPageFinished, so getUrl and back and
        // forward already see it when the screen reacts.
        shadowOf(webView).pushEntryToHistory(url);
        client.onPageFinished(webView, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A link that the user follows in the main view, and its page finishing. */
    private void follow(String url) {
        // True means the screen handled the link itself by loading it into the same view, which
        // the next check confirms.
        assertTrue(client.shouldOverrideUrlLoading(webView, url));
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        loaded(url);
    }

    private MenuItem menuItem(int id) {
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    private void clickMenu(int id) {
        // The menu items use action views, so the click goes to the icon inside each one rather
        // than through the menu's item selection.
        menuItem(id).getActionView().findViewById(R.id.icon).performClick();
    }

    private List<String> savedUrls() {
        List<String> urls = new ArrayList<>();
        for (CodeItem codeItem : databaseHelper.getCodes()) {
            urls.add(codeItem.getUrl());
        }
        return urls;
    }

    private RecyclerView cart() {
        // Tapping the cart tab switches to the list, and idling lets the adapter lay out its rows
        // before the caller counts them.
        screen.findViewById(R.id.cart_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return screen.findViewById(R.id.recycler_view);
    }

    private static String name(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.name)).getText().toString();
    }

    private View dialog(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) screen.getFragmentManager().findFragmentByTag(tag);
        // Returns null when the fragment is absent, has no dialog yet or its dialog was dismissed,
        // so tests can assert that a dialog closed.
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing() ? dialog.getView() : null;
    }

    /** A pop-up window that the page opens: the app hands back its child web view. */
    private WebView openPopUp() {
        // The message targets the main looper. onCreateWindow stores the new child web view in the
        // transport, and the test reads it back from there.
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        WebView.WebViewTransport transport = webView.new WebViewTransport();
        message.obj = transport;
        assertTrue(shadowOf(webView).getWebChromeClient().onCreateWindow(webView, false, true, message));
        return transport.getWebView();
    }

    @Test
    public void browsingLoadsCodesUrlWalksHistoryAndOpensPopUps() {
        start();
        follow("https://coupons.example.com/deal");

        // The pop-up's web view becomes the main web view's first child.
        assertSame(openPopUp(), webView.getChildAt(0));

        // Back closes the pop-up and goes back in the main view's history; forward returns.
        clickMenu(R.id.previous);
        // With history CODES_URL then deal, one back click both removes the pop-up and returns to
        // CODES_URL.
        assertEquals(0, webView.getChildCount());
        assertEquals(CODES_URL, webView.getUrl());
        clickMenu(R.id.next);
        assertEquals("https://coupons.example.com/deal", webView.getUrl());
    }

    @Test
    public void interstitialIsAskedForOnceClickCountIsReachedThenTheCountStartsAgain() {
        start();
        follow("https://coupons.example.com/1");
        // showingAd is read by reflection; one followed page is below the click_count of 2, so no
        // ad is requested yet.
        assertFalse(ReflectionHelpers.<Boolean>getField(screen, "showingAd"));
        follow("https://coupons.example.com/2");
        // Two pages followed: the next link asks for an ad, and the no-fill clears the request.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://coupons.example.com/3"));
        // The flag is set synchronously while the third link is handled.
        assertTrue(ReflectionHelpers.<Boolean>getField(screen, "showingAd"));
        shadowOf(Looper.getMainLooper()).idle();
        // Idling delivers the ad's failure callback, which clears the flag again.
        assertFalse(ReflectionHelpers.<Boolean>getField(screen, "showingAd"));
        loaded("https://coupons.example.com/3");
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://coupons.example.com/4"));
        // The count started over after the ad request, so the single page followed since then is
        // not enough to ask again.
        assertFalse(ReflectionHelpers.<Boolean>getField(screen, "showingAd"));
    }

    @Test
    public void addSavesThePageOnTheCodesDomainElseThePopUpsPage() {
        start();
        // Before any link is followed, the page that the screen loaded is saved.
        clickMenu(R.id.add);
        // Saving may finish later, so the test waits up to 2000 ms of looper time for the first
        // row.
        AppLauncher.runUntil(() -> savedUrls().size() == 1, 2000);
        follow("https://coupons.example.com/deal");
        clickMenu(R.id.add);
        AppLauncher.runUntil(() -> savedUrls().size() == 2, 2000);

        // Off the codes domain, the page last loaded in a pop-up window is saved instead.
        follow("https://elsewhere.example.org/page");
        WebView popUp = openPopUp();
        // The pop-up's own client reports this link, so the screen records it as the pop-up's
        // page; the return value is not needed.
        shadowOf(popUp).getWebViewClient().shouldOverrideUrlLoading(popUp, "https://coupons.example.com/popup");
        clickMenu(R.id.add);
        AppLauncher.runUntil(() -> savedUrls().size() == 3, 2000);

        // getCodes orders by the id column, so the urls come back in saving order.
        assertEquals(Arrays.asList(CODES_URL, "https://coupons.example.com/deal", "https://coupons.example.com/popup"),
                savedUrls());
        RecyclerView list = cart();
        // Rows are named from their position, not from the stored name.
        assertEquals("Coupon 1", name(list, 0));
        assertEquals("Coupon 3", name(list, 2));
    }

    @Test
    public void cartTabShowsEmptyTextOnlyForAnEmptyCartAndCouponsTabSwitchesBack() {
        start();
        View emptyText = screen.findViewById(R.id.emptyList);
        RecyclerView list = cart();
        assertEquals(View.VISIBLE, list.getVisibility());
        // On an empty cart the empty text is shown alongside the list.
        assertEquals(View.VISIBLE, emptyText.getVisibility());
        // The cart tab shows only delete, and the coupons tab shows only add, previous and next.
        assertTrue(menuItem(R.id.delete).isVisible());
        assertFalse(menuItem(R.id.add).isVisible() || menuItem(R.id.previous).isVisible() || menuItem(R.id.next).isVisible());

        screen.findViewById(R.id.coupons_layout).performClick();
        // Switching back to the coupons tab hides both the list and the empty text.
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.GONE, emptyText.getVisibility());
        assertTrue(menuItem(R.id.add).isVisible() && menuItem(R.id.previous).isVisible() && menuItem(R.id.next).isVisible());
        assertFalse(menuItem(R.id.delete).isVisible());

        follow("https://coupons.example.com/deal");
        clickMenu(R.id.add);
        AppLauncher.runUntil(() -> savedUrls().size() == 1, 2000);
        cart();
        // With one coupon saved, the empty text is hidden and one row is shown.
        assertEquals(View.GONE, emptyText.getVisibility());
        assertEquals(1, list.getChildCount());
    }

    @Test
    public void tappingACouponOpensItsPageAfterTheInterstitialAndRemoveRemovesIt() {
        start("https://coupons.example.com/a", "https://coupons.example.com/b");
        RecyclerView list = cart();
        list.getChildAt(0).performClick();
        // Right after the tap the dialog does not exist yet; it appears only once the looper has
        // run, after the interstitial step.
        assertNull(screen.getFragmentManager().findFragmentByTag("CodeDialog"));
        View dialog = dialog("CodeDialog");
        assertEquals("Coupon 1", ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString());
        // The dialog's web view loads the tapped coupon's saved url.
        assertEquals("https://coupons.example.com/a", shadowOf((WebView) dialog.findViewById(R.id.web_view)).getLastLoadedUrl());
        // Cancel closes the dialog without deleting anything, as the count of 2 confirms.
        dialog.findViewById(R.id.cancel).performClick();
        assertNull(dialog("CodeDialog"));
        assertEquals(2, savedUrls().size());

        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's button removes this coupon, closes the dialog and leaves one row.
        dialog("CodeDialog").findViewById(R.id.button).performClick();
        AppLauncher.runUntil(() -> savedUrls().size() == 1, 2000);
        assertNull(dialog("CodeDialog"));
        assertEquals(Collections.singletonList("https://coupons.example.com/b"), savedUrls());
        assertEquals(1, list.getChildCount());
    }

    @Test
    public void deleteIconRemovesItsCoupon() {
        start("https://coupons.example.com/a", "https://coupons.example.com/b");
        RecyclerView list = cart();
        // The row's icon deletes its coupon directly, with no dialog.
        list.getChildAt(0).findViewById(R.id.icon).performClick();
        AppLauncher.runUntil(() -> savedUrls().size() == 1, 2000);
        assertEquals(Collections.singletonList("https://coupons.example.com/b"), savedUrls());
        // Idling lets the list drop the deleted row before it is counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getChildCount());
    }

    @Test
    public void deleteAllEmptiesTheCartOnlyAfterYes() {
        start("https://coupons.example.com/a", "https://coupons.example.com/b");
        RecyclerView list = cart();
        clickMenu(R.id.delete);
        // Answering no closes the warning and keeps both coupons.
        dialog("WarningDialog").findViewById(R.id.no).performClick();
        assertNull(dialog("WarningDialog"));
        assertEquals(2, savedUrls().size());

        clickMenu(R.id.delete);
        dialog("WarningDialog").findViewById(R.id.yes).performClick();
        // The test waits until both the table and the list are empty, since either may change
        // later than the other.
        AppLauncher.runUntil(() -> savedUrls().isEmpty() && list.getChildCount() == 0, 2000);
        assertNull(dialog("WarningDialog"));
        // After everything is deleted, the empty text is shown again.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.emptyList).getVisibility());
    }

    @Test
    public void backAsksForARatingAndCloseClosesTheScreen() {
        start();
        screen.onBackPressed();
        // Back does not finish the screen by itself; it opens the rating dialog, and only that
        // dialog's cancel finishes it.
        assertFalse(screen.isFinishing());
        dialog("RateDialog").findViewById(R.id.cancel).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void savedCouponsAreLoadedAtStartNumberedInOrder() {
        start("https://coupons.example.com/a", "https://coupons.example.com/b", "https://coupons.example.com/c");
        RecyclerView list = cart();
        assertEquals(3, list.getChildCount());
        assertEquals("Coupon 1", name(list, 0));
        assertEquals("Coupon 3", name(list, 2));
    }

    @Test
    public void bannerIsHiddenWhenNoAdFills() {
        start();
        // The banner is the first child of ad_layout; with no ad filled, the screen hides it
        // entirely.
        View banner = ((ViewGroup) screen.findViewById(R.id.ad_layout)).getChildAt(0);
        assertTrue(banner instanceof AdView);
        assertEquals(View.GONE, banner.getVisibility());
    }
}
