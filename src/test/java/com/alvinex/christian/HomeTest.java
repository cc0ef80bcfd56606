/*
 * Checks MainActivity's Home against the API server. It covers the counts in the featured pager
 * and two lists, the intents their taps start, the offline view and its retry, the all-categories
 * button with back navigation, the search box, and the toolbar music and Bible items. startMain
 * builds the activity, waits for Home's data, and clears activity starts queued so far, so each
 * test sees only its own. tap sends a real down and up touch at an item's centre, so the list's
 * own touch handling decides the click; CategoriesTest reuses it.
 */
package com.alvinex.christian;

import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alvinex.utils.UserPrefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;

import app.quotes.model.Quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J3: Home filled from the API stand-in, its taps, "all" buttons, offline view and search box. */
public class HomeTest extends AppTestBase {

    @Test
    public void homeShowsServerSectionsAndTapsOpenTheQuote() {
        MainActivity main = startMain();
        ViewPager featured = main.findViewById(R.id.vp_home);
        RecyclerView prayers = main.findViewById(R.id.rv_home_popular_prayers);
        // These numbers come from the server's data: three featured pages, three categories and
        // four prayers.
        assertEquals(3, featured.getAdapter().getCount());
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.rv_home_cat)).getAdapter().getItemCount());
        assertEquals(4, prayers.getAdapter().getItemCount());

        // Tapping row 1 starts the image details screen.
        tap(prayers, 1);
        Intent prayer = shadowOf(main).getNextStartedActivity();
        // "pos" is the tapped index and "arr" the full list, so arr[1] is the tapped prayer, with
        // id "10".
        assertEquals(QuoteDetailsImage.class.getName(), prayer.getComponent().getClassName());
        assertEquals(1, prayer.getIntExtra("pos", -1));
        assertTrue(prayer.getBooleanExtra("isPrayer", false));
        assertEquals("10", ((ArrayList<Quote>) prayer.getSerializableExtra("arr")).get(1).getId());

        // getChildAt(0) is the first page view the pager holds, which need not be item 0. For that
        // reason the quote is looked up by the intent's own "pos".
        featured.getChildAt(0).findViewById(R.id.iv_vp_home).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        ArrayList<Quote> pages = (ArrayList<Quote>) page.getSerializableExtra("arr");
        assertEquals(QuoteDetailsImage.class.getName(), page.getComponent().getClassName());
        assertEquals("9", pages.get(page.getIntExtra("pos", -1)).getId());
    }

    @Test
    public void offlineViewRetriesOnceNetworkIsBack() {
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network Home sends nothing, so the empty view shows and the pager gets no
        // adapter.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling lets posted work finish, so the offline state is settled before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        View empty = main.findViewById(R.id.fl_empty);
        ViewPager featured = main.findViewById(R.id.vp_home);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertNull(featured.getAdapter());

        // The network must be restored before the retry click, or the retry would still find it
        // offline.
        shadowOf(cm).setActiveNetworkInfo(online);
        empty.findViewById(R.id.btn_empty_try).performClick();
        waitFor(() -> featured.getAdapter() != null && featured.getAdapter().getCount() == 3);
        // Once the pager has its three pages, the empty view is hidden.
        assertEquals(View.GONE, empty.getVisibility());
    }

    @Test
    public void categoryTapAllButtonAndSearchLeaveHome() {
        MainActivity main = startMain();
        // Row 1 of the category row is Hope, whose "cid" is 2.
        tap(main.findViewById(R.id.rv_home_cat), 1);
        Intent category = shadowOf(main).getNextStartedActivity();
        assertEquals(QuotesByCategory.class.getName(), category.getComponent().getClassName());
        assertEquals("2", category.getStringExtra("cid"));
        assertEquals("Hope", category.getStringExtra("cname"));

        // The all-categories button switches to the Categories screen and hides Home. Back then
        // returns to Home with no back-stack entry left.
        main.findViewById(R.id.button_all_cat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.categories), main.getSupportActionBar().getTitle());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.home)).isHidden());
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.home), main.getSupportActionBar().getTitle());
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The search item is expanded, as a user would do before typing. setQuery with submit true
        // fires the query submission, which starts SearchQuotes with the text in "search".
        toolbar.getMenu().findItem(R.id.search).expandActionView();
        ((SearchView) toolbar.getMenu().findItem(R.id.search).getActionView()).setQuery("hope", true);
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchQuotes.class.getName(), search.getComponent().getClassName());
        assertEquals("hope", search.getStringExtra("search"));
    }

    @Test
    public void musicItemTogglesMusicAndIcon() {
        // the jingle as MediaPlayer.create opens it, and the service the app binds to
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app().getPackageName() + "/"
                + R.raw.jingle), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // startCommand(0, 1) runs onStartCommand with flags 0 and start id 1, so the service is
        // started before the app binds to it.
        ServiceController<MusicService> service = Robolectric.buildService(MusicService.class).create().startCommand(0, 1);
        // The app is bound to this service instance's binder whenever it binds to MusicService's
        // component.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), MusicService.class),
                service.get().onBind(null));
        // The static field is set to this service so MainActivity can find it, and it is cleared
        // at the end of the test.
        MyApplication.musicService = service.get();
        MainActivity main = startMain();
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        MenuItem music = menu.findItem(R.id.action_music_on);
        // getCreatedFromResId shows which drawable the icon was loaded from.
        assertEquals(R.drawable.musicon, shadowOf(music.getIcon()).getCreatedFromResId());
        assertTrue(service.get().player.isPlaying());

        // Each toggle changes three things together: whether the player is playing, the saved
        // music preference and the item's icon.
        menu.performIdentifierAction(R.id.action_music_on, 0);
        assertFalse(service.get().player.isPlaying());
        assertFalse(new UserPrefs(app()).isMusicOn());
        assertEquals(R.drawable.musicoff, shadowOf(music.getIcon()).getCreatedFromResId());
        menu.performIdentifierAction(R.id.action_music_on, 0);
        assertTrue(service.get().player.isPlaying());
        assertTrue(new UserPrefs(app()).isMusicOn());
        assertEquals(R.drawable.musicon, shadowOf(music.getIcon()).getCreatedFromResId());

        // The Bible verses item starts a VIEW intent whose data is the bible_verse_spanish string.
        menu.performIdentifierAction(R.id.action_bible_verses_app, 0);
        Intent bible = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, bible.getAction());
        assertEquals(main.getString(R.string.bible_verse_spanish), bible.getDataString());
        MyApplication.musicService = null;
    }

    /** Opens the main screen and waits for Home's featured pager and top prayers. */
    private static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager featured = main.findViewById(R.id.vp_home);
        RecyclerView prayers = main.findViewById(R.id.rv_home_popular_prayers);
        RecyclerView cats = main.findViewById(R.id.rv_home_cat);
        // The category row only needs an adapter here, because its count is checked by the tests
        // themselves.
        waitFor(() -> featured.getAdapter() != null && featured.getAdapter().getCount() > 0
                && prayers.getAdapter() != null && prayers.getAdapter().getItemCount() > 0
                && cats.getAdapter() != null);
        // Clearing drops activity starts queued during setup, so a test's first
        // getNextStartedActivity returns what it caused itself.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    /** A finger's tap on the row's item at the position. */
    static void tap(RecyclerView list, int position) {
        // The item must be laid out, or findViewByPosition gives null. Its bounds are in the
        // list's coordinates, which is what dispatchTouchEvent expects.
        View item = list.getLayoutManager().findViewByPosition(position);
        // For example, an item with left 0 and width 480 gives x = 240, the middle of the item.
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up comes 50 ms after the down at the same point, so it counts as a tap, not a scroll
        // or long press.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
