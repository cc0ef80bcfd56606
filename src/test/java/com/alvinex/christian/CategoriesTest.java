/*
 * Checks the Categories screen, opened from the navigation drawer, and the per-category quote list
 * against the API server that AppTestBase runs in a separate process. The helpers open the screen
 * through the drawer menu and find a tab page's list by the "someInt" argument each child fragment
 * carries. They also read a list's row names in adapter order, and wait for and dismiss the
 * refusal dialog. The offline-and-refused test stops and restarts the server through the static
 * process held by AppTestBase. Its finally blocks restart the server so later tests in the class
 * find one running.
 */
package com.alvinex.christian;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alvinex.utils.ApiClient;
import com.alvinex.utils.HttpUtils;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import app.quotes.model.Quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4 and J5: the Categories screen from the drawer and the paged quotes of a category. */
public class CategoriesTest extends AppTestBase {

    @Test
    public void categoriesScreenListsServerCategoriesAndOpensTheTappedOne() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_category, 0);
        // Idling runs pending main-looper work, such as the fragment change from the menu action,
        // so the lookup by the categories title tag can find the screen.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment screen = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.categories));
        ViewPager pager = screen.getView().findViewById(R.id.viewpager);
        // Two child fragments means both tab pages exist. The expected names show five categories
        // split three and two across them.
        waitFor(() -> pager.getAdapter() != null && screen.getChildFragmentManager().getFragments().size() == 2);
        assertEquals(main.getString(R.string.categories), main.getSupportActionBar().getTitle());
        // names reads rows through the layout manager, so the order is adapter order.
        assertEquals("[Faith, Hope, Prayers]", names(page(screen, 0)));
        assertEquals("[Bible Verses, Wisdom]", names(page(screen, 1)));

        // findViewById returns the first tv_tab_text in the screen's tree. Clicking it moves the
        // pager to page 1, as the next line asserts.
        screen.getView().findViewById(R.id.tv_tab_text).performClick();
        assertEquals(1, pager.getCurrentItem());
        // Clearing earlier starts makes the peek below see only the start caused by the tap.
        shadowOf(main).clearNextStartedActivities();
        // Row 1 of the second page is "Wisdom", which carries "cid" 5.
        HomeTest.tap(page(screen, 1), 1);
        Intent open = shadowOf(main).peekNextStartedActivity();
        assertEquals("5", open.getStringExtra("cid"));
        assertEquals("Wisdom", open.getStringExtra("cname"));

        // startNext consumes the intent that was peeked above.
        QuotesByCategory wisdom = startNext(main, QuotesByCategory.class);
        RecyclerView list = wisdom.findViewById(R.id.rv_quote_by_cat);
        waitFor(() -> list.getAdapter() != null);
        assertEquals("Wisdom", wisdom.getSupportActionBar().getTitle());
        // The extra item is the loading footer, so this category lists four quotes.
        assertEquals(4 + 1, list.getAdapter().getItemCount());
    }

    @Test
    public void categoryPagesOnScrollUntilAnEmptyPage() {
        // Uploads seven image quotes with the app's own ApiClient request builder. Each reply must
        // contain "1" in quotes. The counts below depend on these uploads: the Hope list gains one
        // quote beyond a full first page.
        ApiClient api = new ApiClient(app());
        for (int i = 0; i < 7; i++) {
            assertTrue(HttpUtils.sendPost("https://api.example/stickers/php_web_services/api_prayers_31.php",
                    api.buildRequest("upload_image_quote", 0, "1", "", "", "", "2", "", "", "", "", "", "", "",
                            new File("stubs/api/images/gold.png"))).contains("\"1\""));
        }
        Intent intent = new Intent(app(), QuotesByCategory.class).putExtra("cid", "2").putExtra("cname", "Hope").putExtra("pos", 0);
        QuotesByCategory hope = Robolectric.buildActivity(QuotesByCategory.class, intent).setup().get();
        RecyclerView grid = hope.findViewById(R.id.rv_quote_by_cat);
        waitFor(() -> grid.getAdapter() != null);
        // The first page holds ten quotes plus the footer row.
        assertEquals(10 + 1, grid.getAdapter().getItemCount());

        // Showing the footer at position 10 asks for page two. It adds one quote, so the count
        // becomes 11 quotes plus the footer.
        grid.scrollToPosition(10);
        waitFor(() -> grid.getAdapter().getItemCount() == 11 + 1);
        // Showing the new footer at 11 asks for page three. The wait ends when that footer's
        // progress bar is GONE, after which the count stays at 12.
        grid.scrollToPosition(11);
        waitFor(() -> grid.getLayoutManager().findViewByPosition(11) != null
                && grid.getLayoutManager().findViewByPosition(11).findViewById(R.id.pb).getVisibility() == View.GONE);
        assertEquals(11 + 1, grid.getAdapter().getItemCount());

        // Position 10 is the quote that page two brought in.
        grid.getLayoutManager().findViewByPosition(10).findViewById(R.id.iv_by_cat).performClick();
        Intent details = shadowOf(hope).getNextStartedActivity();
        // The details intent carries the whole loaded list in "arr" and the tapped index in "pos",
        // so arr[10] is the tapped quote with id "5".
        assertEquals(10, details.getIntExtra("pos", -1));
        assertEquals("5", ((ArrayList<Quote>) details.getSerializableExtra("arr")).get(10).getId());
    }

    @Test
    public void categoriesOfflineAndRefusedReplies() throws Exception {
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null); // Home then loads nothing, so the dialogs below are the screen's own
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View offline = openCategories(main).getView();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(((ViewPager) offline.findViewById(R.id.viewpager)).getAdapter()); // offline it sends nothing
        assertEquals(View.GONE, offline.findViewById(R.id.pb_cat).getVisibility());
        assertEquals(View.VISIBLE, offline.findViewById(R.id.ll_empty).getVisibility());
        assertEquals(main.getString(R.string.err_internet_not_conn), ((TextView) offline.findViewById(R.id.tv_empty)).getText().toString());
        // Restoring the saved network info lets the requests below go out.
        shadowOf(cm).setActiveNetworkInfo(online);

        Fragment screen;
        stopApi(); // no reply: the empty view and its retry
        try {
            screen = openCategories(main);
            // With the server down the request fails. The screen shows its empty view and the
            // err_server toast.
            waitFor(() -> screen.getView().findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
            assertEquals(main.getString(R.string.err_server), ShadowToast.getTextOfLatestToast());
        } finally {
            // Runs in finally so the server comes back even when an assertion fails, keeping later
            // tests in the class working.
            startApi();
        }
        // The retry button sends the request again, now to the restarted server, and fills both
        // pages as in the first test.
        screen.getView().findViewById(R.id.btn_empty_try).performClick();
        waitFor(() -> ((ViewPager) screen.getView().findViewById(R.id.viewpager)).getAdapter() != null
                && screen.getChildFragmentManager().getFragments().size() == 2);
        assertEquals("[Faith, Hope, Prayers]", names(page(screen, 0)));
        assertEquals("[Bible Verses, Wisdom]", names(page(screen, 1)));

        // The old server must stop first. Otherwise startApi's connect loop would reach it on port
        // 443 and return before the new one is up.
        stopApi();
        startApi("-Dapistandin.signKey=other"); // the app's signs no longer match
        try {
            View refused = openCategories(main).getView();
            assertRefused(main);
            // On refusal the pager is hidden, whereas offline it stays visible with no adapter.
            assertEquals(View.GONE, refused.findViewById(R.id.viewpager).getVisibility());
            Intent intent = new Intent(app(), QuotesByCategory.class).putExtra("cid", "1").putExtra("cname", "Faith").putExtra("pos", 0);
            // The category quote list also shows the refusal dialog when its request is refused.
            assertRefused(Robolectric.buildActivity(QuotesByCategory.class, intent).setup().get());
        } finally {
            stopApi();
            // Restarting with no settings restores the default key for later tests.
            startApi();
        }
    }

    /**
     * Opens the screen by the drawer item, idles so the fragment is added, and returns it by its
     * title tag.
     */
    private static Fragment openCategories(MainActivity main) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_category, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.categories));
    }

    /** Waits for the unauthorised dialog with the server's message, then closes it. */
    private static void assertRefused(android.app.Activity screen) {
        // Both the type and the showing state are checked. Without the showing check, an earlier
        // dialog already closed could satisfy the wait.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.error_unauth_access),
                ((TextView) d.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Unauthorised request", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        // Dismissing matters: otherwise a second call would match this still-showing dialog at
        // once, without waiting for a new one.
        d.dismiss();
    }

    /**
     * Each tab page's arguments hold its index under "someInt". Throws if no page matches, for
     * example before the pager has created it.
     */
    private static RecyclerView page(Fragment screen, int position) {
        for (Fragment f : screen.getChildFragmentManager().getFragments()) {
            if (f.getArguments().getInt("someInt") == position) {
                return f.getView().findViewById(R.id.rv_category);
            }
        }
        throw new AssertionError("no page " + position);
    }

    /**
     * Assumes every row is laid out, because findViewByPosition gives null for rows that are not.
     */
    private static String names(RecyclerView list) {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) list.getLayoutManager().findViewByPosition(i).findViewById(R.id.textView)).getText().toString());
        }
        return names.toString();
    }
}
