/*
 * Checks the popular quotes, popular prayers and favourites screens. Each is a MainActivity
 * fragment tagged with its title string, and its tab pages are found in the child fragment manager
 * by position. Tab fragments are looked up by the "android:switcher:" tag that
 * FragmentPagerAdapter gives its pages. The helpers read a tab's rv_latest list, tap its first row
 * and return the started intent, and detach and reattach a tab to rebuild its view. Paging is
 * judged from the item count, which includes one loading-footer row, and from that footer's pb bar
 * turning GONE after a page comes back empty.
 */
package com.alvinex.christian;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

import app.adapter.ImageQuotesAdapter;
import app.adapter.TextQuotesAdapter;
import app.quotes.model.Quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6 popular quotes, J7 popular prayers, J8 favourites, opened from the drawer or Home as a user does. */
public class PopularFavouritesTest extends AppTestBase {

    @Test
    public void popularQuotesFromHomeTextButtonListsMostLikedAndOpensPager() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Home's all-text button opens popular quotes on the text tab, as the current item of 1
        // asserts below.
        main.findViewById(R.id.button_all_text).performClick();
        String tag = main.getString(R.string.popular_quotes);
        RecyclerView text = list(main, tag, 1), image = list(main, tag, 0);
        // The image list needs more than one item, because a list holding only its footer already
        // counts one.
        waitFor(() -> count(text) > 0 && count(image) > 1);
        assertEquals(tag, main.getSupportActionBar().getTitle());
        ViewPager pager = main.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());

        ArrayList<Quote> texts = quotes(tap(main, text, R.id.ll_text, QuoteDetailsText.class));
        // The server returns eight text quotes and ten image quotes for this screen.
        assertEquals(8, texts.size());
        // assertMostLikedFirst checks each quote's kind by whether its image URL is empty, and
        // that likes never rise down the list.
        assertMostLikedFirst(texts, false);

        // The image tab label moves the pager to page 0.
        main.findViewById(R.id.tv_tab_image).performClick();
        assertEquals(0, pager.getCurrentItem());
        ArrayList<Quote> images = quotes(tap(main, image, R.id.iv_by_cat, QuoteDetailsImage.class));
        assertEquals(10, images.size());
        assertMostLikedFirst(images, true);
    }

    @Test
    public void popularPrayersOpenPagerTitledPrayers() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        drawer(main, R.id.nav_prayers);
        RecyclerView prayers = list(main, main.getString(R.string.popular_prayers), 0);
        waitFor(() -> count(prayers) > 1);
        assertEquals(main.getString(R.string.popular_prayers), main.getSupportActionBar().getTitle());

        // Tapping opens the details pager with all four prayers.
        Intent pager = tap(main, prayers, R.id.iv_by_cat, QuoteDetailsImage.class);
        assertEquals(4, quotes(pager).size());
        // open builds the details activity from the intent. Its toolbar is expected to carry the
        // title of the screen it came from.
        QuoteDetailsImage details = open(pager);
        assertEquals(main.getString(R.string.popular_prayers),
                ((Toolbar) details.findViewById(R.id.toolbar_imageDetails)).getTitle());

        // After four prayers the footer sits at position 4. Showing it asks for page two, which
        // comes back empty.
        prayers.scrollToPosition(4);
        waitFor(() -> footerHidden(prayers, 4)); // the next page was asked for and came back empty
        // A rebuilt view must show the four prayers plus the footer again, not start empty.
        RecyclerView again = rebuilt(main, main.getString(R.string.popular_prayers), 0);
        waitFor(() -> count(again) == 4 + 1);
    }

    @Test
    public void favouritesEmptyThenAddedInPagerListedAndRemoved() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both favourites tabs start with the no-favourites message.
        assertFavouritesEmpty(main);

        drawer(main, R.id.nav_prayers);
        RecyclerView prayers = list(main, main.getString(R.string.popular_prayers), 0);
        waitFor(() -> count(prayers) > 1);
        Intent pager = tap(main, prayers, R.id.iv_by_cat, QuoteDetailsImage.class);
        // The favourite button in the details screen adds the first prayer to favourites.
        open(pager).findViewById(R.id.button_fav_image).performClick();

        drawer(main, R.id.nav_fav);
        RecyclerView favourites = list(main, main.getString(R.string.favourites), 0);
        // The wait requires exactly one row in the favourites image list.
        waitFor(() -> count(favourites) == 1);
        Intent listed = tap(main, favourites, R.id.iv_by_cat, QuoteDetailsImage.class);
        // The listed favourite must be the same quote that was added from the prayers pager.
        assertEquals(quotes(pager).get(0).getId(), quotes(listed).get(0).getId());
        // Clicking the button again removes the favourite, so both tabs show the empty message
        // again.
        open(listed).findViewById(R.id.button_fav_image).performClick();

        assertFavouritesEmpty(main);
    }

    @Test
    public void popularQuotesLoadPageTwoOnScrollAndStopAtEmptyPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The drawer's nav_latest item opens the popular quotes screen, which is then looked up by
        // that title tag.
        drawer(main, R.id.nav_latest);
        RecyclerView image = list(main, main.getString(R.string.popular_quotes), 0);
        waitFor(() -> count(image) == 11); // ten quotes and the loading footer
        image.scrollToPosition(10);
        // Showing the footer at 10 loads page two. A count of 13 means two more quotes plus the
        // footer.
        waitFor(() -> count(image) == 13);
        image.scrollToPosition(12);
        // The footer is now at 12. Page three comes back empty, so the footer hides, the count
        // stays 13, and the list stays visible.
        waitFor(() -> footerHidden(image, 12));
        assertEquals(13, count(image));
        assertEquals(View.VISIBLE, image.getVisibility());

        // Detach and attach rebuild the tab's view, as a pager does for a page it drops and shows
        // again.
        RecyclerView again = rebuilt(main, main.getString(R.string.popular_quotes), 0);
        waitFor(() -> count(again) == 11); // from the first page again
    }

    @Test
    public void eachListHidesOnlyItsOwnFooter() {
        // hideProgressBar on one adapter must leave a second adapter of the same class untouched.
        // One footer holder is created from each adapter and all four are checked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FrameLayout parent = new FrameLayout(main);
        ImageQuotesAdapter images = new ImageQuotesAdapter(main, new ArrayList<>()), otherImages = new ImageQuotesAdapter(main, new ArrayList<>());
        TextQuotesAdapter texts = new TextQuotesAdapter(main, new ArrayList<>()), otherTexts = new TextQuotesAdapter(main, new ArrayList<>());
        View image = images.onCreateViewHolder(parent, 0).itemView, otherImage = otherImages.onCreateViewHolder(parent, 0).itemView;
        View text = texts.onCreateViewHolder(parent, 0).itemView, otherText = otherTexts.onCreateViewHolder(parent, 0).itemView;
        images.hideProgressBar();
        texts.hideProgressBar();
        assertEquals(View.GONE, image.findViewById(R.id.pb).getVisibility());
        assertEquals(View.VISIBLE, otherImage.findViewById(R.id.pb).getVisibility());
        assertEquals(View.GONE, text.findViewById(R.id.pb).getVisibility());
        assertEquals(View.VISIBLE, otherText.findViewById(R.id.pb).getVisibility());
    }

    private static void assertFavouritesEmpty(MainActivity main) {
        drawer(main, R.id.nav_fav);
        // Favourites has two tab pages, and each must show its own empty view and message.
        for (int page = 0; page < 2; page++) {
            View view = page(main, main.getString(R.string.favourites), page).getView();
            waitFor(() -> view.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
            assertEquals(main.getString(R.string.err_no_fav_found),
                    ((TextView) view.findViewById(R.id.tv_empty)).getText().toString());
        }
    }

    private static void assertMostLikedFirst(ArrayList<Quote> quotes, boolean image) {
        for (int i = 0; i < quotes.size(); i++) {
            assertEquals(image, !quotes.get(i).getImageUrl().isEmpty());
            // The i == 0 test short-circuits, so index i - 1 is never -1. Likes are strings parsed
            // as ints.
            assertTrue(i == 0 || Integer.parseInt(quotes.get(i - 1).getTotalLikes())
                    >= Integer.parseInt(quotes.get(i).getTotalLikes()));
        }
    }

    private static void drawer(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Idling runs the fragment change the menu item caused.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The tab page at the given position of the screen added under the given tag. */
    private static Fragment page(MainActivity main, String tag, int position) {
        // Idles first, so a fragment added by a just-run transaction is found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag(tag).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
    }

    private static RecyclerView list(MainActivity main, String tag, int position) {
        return page(main, tag, position).getView().findViewById(R.id.rv_latest);
    }

    private static boolean footerHidden(RecyclerView list, int footer) {
        // The holder is null until the footer at that position is bound, so this stays false until
        // then.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(footer);
        return holder != null && holder.itemView.findViewById(R.id.pb).getVisibility() == View.GONE;
    }

    /** The tab page's view built again, as a pager does for a page it lets go of and shows again. */
    private static RecyclerView rebuilt(MainActivity main, String tag, int position) {
        Fragment tab = page(main, tag, position);
        FragmentManager tabs = main.getSupportFragmentManager().findFragmentByTag(tag).getChildFragmentManager();
        // commitNow runs each step at once. Detach destroys the tab's view and attach builds a new
        // one, so the returned RecyclerView is a fresh instance.
        tabs.beginTransaction().detach(tab).commitNow();
        tabs.beginTransaction().attach(tab).commitNow();
        return tab.getView().findViewById(R.id.rv_latest);
    }

    private static int count(RecyclerView list) {
        // Returning 0 when there is no adapter lets the waits start before data arrives.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Taps the first row's view and returns the pager's intent, checked to open on that row. */
    private static Intent tap(MainActivity main, RecyclerView list, int view, Class<?> pager) {
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        // The empty loop drains every queued start, so the intent read after the click is the
        // tap's own.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drops what was started before
        }
        // Only row 0 is tapped, so the intent's "pos" must be 0.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(view).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(pager.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("pos", -1));
        return next;
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<Quote> quotes(Intent pager) {
        // The cast is unchecked; it assumes "arr" holds an ArrayList of Quote, as every caller's
        // intent does.
        return (ArrayList<Quote>) pager.getSerializableExtra("arr");
    }

    private static QuoteDetailsImage open(Intent pager) {
        // setup() creates, starts and resumes the details screen from the tapped intent.
        return Robolectric.buildActivity(QuoteDetailsImage.class, pager).setup().get();
    }
}
