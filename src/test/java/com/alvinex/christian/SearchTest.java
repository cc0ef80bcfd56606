/*
 * Opens the search screen with a query in its "search" extra and checks the results the server
 * returns for it. The checks cover the image grid, the text list, the empty panel with its retry,
 * paging, and the pager that a tapped result opens. Results arrive off the main thread, so every
 * check waits on view or adapter state. Expected counts follow the server's data: two matches for
 * "possible", twelve image quotes for "a" and eleven for "e", each list shown with a footer row.
 */
package com.alvinex.christian;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import app.quotes.model.Quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11: SearchQuotes against the API stand-in (seed: "possible" matches image quotes 6 and 3). */
public class SearchTest extends AppTestBase {

    @Test
    public void queryListsBothMatchesAndTapOpensPagerOnThatQuote() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults); // as MainActivity does
        SearchQuotes search = open("possible");
        RecyclerView grid = search.findViewById(R.id.rv_search_image);
        // Three children are the two matches plus the footer, so both quote rows are laid out
        // before one is tapped.
        waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getChildCount() == 3);
        assertEquals("possible", search.getSupportActionBar().getTitle());
        assertEquals(3, grid.getAdapter().getItemCount()); // two quotes and the footer

        // The second row is tapped. Its intent must carry the whole result list with id 3 at index
        // 1, and the pager must open on page 1, so the order and index from the search are kept.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_by_cat).performClick();
        Intent next = shadowOf(search).peekNextStartedActivity();
        ArrayList<Quote> shown = (ArrayList<Quote>) next.getSerializableExtra("arr");
        assertEquals("3", shown.get(1).getId());
        QuoteDetailsImage details = startNext(search, QuoteDetailsImage.class);
        assertEquals(1, ((ViewPager) details.findViewById(R.id.view_pager_extended)).getCurrentItem());
    }

    @Test
    public void noMatchAndOfflineShowTheirMessagesAndTryAgainSearchesAgain() {
        SearchQuotes none = open("zzzz");
        waitFor(() -> none.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
        assertEquals(none.getString(R.string.err_no_quotes_found), emptyText(none));

        // With the network cleared, the empty panel and the not-connected message must already
        // show right after setup, without waiting.
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        SearchQuotes offline = open("possible");
        assertEquals(View.VISIBLE, offline.findViewById(R.id.ll_empty).getVisibility());
        assertEquals(offline.getString(R.string.err_internet_not_conn), emptyText(offline));

        shadowOf(cm).setActiveNetworkInfo(online);
        // Once the network is back, Try again must rerun the query; the grid reaching 3 items with
        // the panel hidden shows that it did.
        offline.findViewById(R.id.btn_empty_try).performClick();
        RecyclerView grid = offline.findViewById(R.id.rv_search_image);
        waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter().getItemCount() == 3);
        assertEquals(View.GONE, offline.findViewById(R.id.ll_empty).getVisibility());
    }

    @Test
    public void pagingEndsOnEmptyPageAndNewQueryStartsAtPageOne() {
        SearchQuotes search = open("a"); // all 12 image quotes: pages of 10 and 2, then an empty one (rows + footer)
        RecyclerView grid = search.findViewById(R.id.rv_search_image);
        waitFor(() -> grid.getAdapter() != null);
        // Each scroll to the last row triggers the next page. Ten rows plus the footer make 11,
        // page two adds 2 for 13, and the empty third page adds nothing, so the count settles at
        // 13 and the footer spinner goes GONE.
        waitFor(() -> scrollToEnd(grid) == 13);
        waitFor(() -> footerSpinner(grid) == View.GONE);
        assertEquals(13, scrollToEnd(grid));

        Toolbar toolbar = search.findViewById(R.id.tb_search);
        SearchView searchView = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
        // A new query must restart paging at page one. The 11 matches give 10 rows plus the footer
        // (11 items), and scrolling then loads the last one for 12. If paging continued from page
        // three, the first wait would never be met.
        searchView.setQuery("e", true); // 11 image quotes: page 1 again, then page 2 on scrolling
        waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter().getItemCount() == 11);
        waitFor(() -> scrollToEnd(grid) == 12);
    }

    @Test
    public void filterDialogSwitchesToTextQuotes() {
        // The filter dialog's text option and select button move the screen from the image grid to
        // the text list.
        SearchQuotes search = open("Lord"); // image quotes 9, 11, 12; text quotes 14, 16
        RecyclerView grid = search.findViewById(R.id.rv_search_image);
        waitFor(() -> grid.getVisibility() == View.VISIBLE);
        shadowOf(search).clickMenuItem(R.id.menu_filter);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.rb_text).performClick();
        dialog.findViewById(R.id.button_select_type).performClick();

        RecyclerView list = search.findViewById(R.id.rv_search_text);
        // Three children are the two text matches plus a footer, and each shown quote must contain
        // the query word.
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 3);
        assertEquals(View.GONE, grid.getVisibility());
        for (int i = 0; i < 2; i++) {
            TextView quote = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_quote);
            assertTrue(quote.getText().toString().contains("Lord"));
        }
    }

    private static SearchQuotes open(String query) {
        Intent intent = new Intent(app(), SearchQuotes.class).putExtra("search", query).putExtra("pos", 0);
        return Robolectric.buildActivity(SearchQuotes.class, intent).setup().get();
    }

    private static String emptyText(SearchQuotes search) {
        return ((TextView) search.findViewById(R.id.tv_empty)).getText().toString();
    }

    /** Scrolls the list to its last row, as a user flinging down does; returns the row count. */
    private static int scrollToEnd(RecyclerView list) {
        // Because the count is read straight after the scroll, waitFor keeps calling this method
        // until a later page load has grown the adapter to the expected size.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        return list.getAdapter().getItemCount();
    }

    /**
     * A footer that is not yet bound counts as VISIBLE, so a wait on GONE only ends once the last
     * row exists and its progress bar is hidden.
     */
    private static int footerSpinner(RecyclerView list) {
        RecyclerView.ViewHolder footer = list.findViewHolderForAdapterPosition(list.getAdapter().getItemCount() - 1);
        return footer == null ? View.VISIBLE : footer.itemView.findViewById(R.id.pb).getVisibility();
    }
}
