/*
 * Drives the quote pager activities and the wallpaper cropper against the running quote server,
 * checking that opening a quote and tapping its buttons change both the screen and what the server
 * and the stored favourites report afterwards. fetch loads a list through the app's own list task.
 * open builds a pager with the "pos", "arr" and "isPrayer" extras a list tap sends. server and
 * favorite re-read a quote by id, so each assertion compares the pager's copy with an independent
 * one. Tests also share static state such as AppConstants.imageUri and the global toast and
 * wallpaper shadows, which each test sets before relying on it.
 */
package com.alvinex.christian;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.alvinex.utils.ApiClient;
import com.alvinex.utils.AppConstants;
import com.alvinex.utils.AppUtils;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import app.quotes.callback.QuoteListCallback;
import app.quotes.model.Quote;
import app.quotes.task.QuoteListTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J9, J10, J18: the image and text quote pagers opened as a list tap opens them, and the wallpaper cropper. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuotePagersTest extends AppTestBase {

    @Before
    public void remoteConfigDefaults() {
        // Granted before every test so that the steps which write image files (save, share, set
        // wallpaper) do not depend on a permission grant.
        shadowOf(app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // MainActivity sets these on a real start
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults);
    }

    @Test
    public void imagePagerCountsViewLikesFavouritesAndOpensWallpaper() {
        // The list comes from the app's own task, so each Quote carries the server's current
        // counts at the moment of the fetch.
        ArrayList<Quote> quotes = fetch("get_image_quotes_cat_id", "1");
        Quote q = quotes.get(1);
        // Both counts are read before the pager opens, and every later expectation is an offset
        // from them: opening adds one view, the first heart tap adds one like, and the second tap
        // takes it back.
        int views = Integer.parseInt(q.getTotalViews()), likes = Integer.parseInt(q.getTotalLikes());
        // Storing the quote as an image favourite first makes the heart start as fav_on. It also
        // lets the test check that the new view count is written into the stored favourite row as
        // well as to the server.
        new AppUtils(app()).addFavorite(q, "image"); // a favourite row is kept up to date
        QuoteDetailsImage a = open(QuoteDetailsImage.class, quotes, 1);
        assertIcon(R.drawable.fav_on, a.favButton);
        // The view is sent off the main thread, so the test waits until the same Quote object
        // shows views + 1 (for example 7 becomes 8) before comparing the server and favourite
        // copies.
        waitFor(() -> q.getTotalViews().equals(String.valueOf(views + 1)));
        assertEquals(String.valueOf(views + 1), server(q, "get_image_quotes_cat_id", "1").getTotalViews());
        assertEquals(String.valueOf(views + 1), favorite(q, "image").getTotalViews());

        // Removing the favourite is local and checked at once, while the like goes over the
        // network and is waited for.
        a.favButton.performClick(); // removes the favourite, sends a like
        assertFalse(new AppUtils(app()).isFavorite(q.getId()));
        assertIcon(R.drawable.fav_off, a.favButton);
        waitFor(q::isLiked);
        assertEquals(String.valueOf(likes + 1), q.getTotalLikes());
        Quote onServer = server(q, "get_image_quotes_cat_id", "1");
        assertTrue(onServer.isLiked());
        assertEquals(String.valueOf(likes + 1), onServer.getTotalLikes());
        a.favButton.performClick(); // adds it back, takes the like back
        assertIcon(R.drawable.fav_on, a.favButton);
        waitFor(() -> !q.isLiked());
        assertEquals(String.valueOf(likes), q.getTotalLikes());
        assertEquals(String.valueOf(likes), server(q, "get_image_quotes_cat_id", "1").getTotalLikes());

        // Save, share and set-wallpaper finish off the main thread, so each step waits for its
        // visible outcome: a toast for save and a started activity for the other two.
        a.findViewById(R.id.button_save).performClick();
        waitFor(() -> a.getString(R.string.image_saved).equals(ShadowToast.getTextOfLatestToast()));
        a.findViewById(R.id.button_share_image).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        // The share button starts a chooser. The real share intent is the chooser's EXTRA_INTENT,
        // and its EXTRA_STREAM must name a file that was actually written.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
        a.findViewById(R.id.button_setwall).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(SetWallpaperActivity.class.getName(), shadowOf(a).peekNextStartedActivity().getComponent().getClassName());
        // Set-wallpaper leaves its image in the file behind AppConstants.imageUri, the same place
        // the cropper test below fills by hand before opening SetWallpaperActivity.
        assertTrue(new File(AppConstants.imageUri.getPath()).length() > 0);
    }

    @Test
    public void textPagerCountsViewCopiesAndShares() {
        ArrayList<Quote> quotes = fetch("get_text_quotes_cat_id", "4");
        Quote q = quotes.get(2);
        int views = Integer.parseInt(q.getTotalViews());
        // q is watched directly, so the view count is expected to land on the Quote object passed
        // to the pager in "arr".
        QuoteDetailsText a = open(QuoteDetailsText.class, quotes, 2);
        waitFor(() -> q.getTotalViews().equals(String.valueOf(views + 1)));
        assertEquals(String.valueOf(views + 1), server(q, "get_text_quotes_cat_id", "4").getTotalViews());

        a.findViewById(R.id.button_copy_text).performClick();
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(q.getText(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The send_download_link flag in MyPref decides whether sharing appends a store link. With
        // the flag on, the text must be the quote, a blank line, then anything containing
        // play.google.com; Pattern.quote stops characters in the quote from acting as regex, and
        // (?s) lets .* cross newlines. With the flag off, the text is exactly the quote.
        app().getSharedPreferences("MyPref", 0).edit().putBoolean("send_download_link", true).commit();
        a.findViewById(R.id.button_share_text).performClick();
        assertTrue(sharedText(a).matches("(?s)" + java.util.regex.Pattern.quote(q.getText()) + "\n\n.*play\\.google\\.com.*"));
        app().getSharedPreferences("MyPref", 0).edit().putBoolean("send_download_link", false).commit();
        a.findViewById(R.id.button_share_text).performClick();
        assertEquals(q.getText(), sharedText(a));
    }

    @Test
    public void cropperSetsHomeLockOrBothWallpapers() throws Exception {
        // A 60x90 PNG is written into the cache and AppConstants.imageUri is pointed at it, so the
        // cropper has a known image to load.
        File file = new File(app().getCacheDir(), "wall.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppConstants.imageUri = Uri.fromFile(file);
        // Each row pairs a label, used as the assertion message, with the id of that option in the
        // sheet; ids are held as strings to fit the String[][] and are parsed back below.
        String[][] choices = {{"home", "" + R.id.tv_set_home}, {"lock", "" + R.id.tv_set_lock}, {"all", "" + R.id.tv_set_all}};
        for (String[] choice : choices) {
            // Without the reset, a home bitmap set in an earlier pass would still be present when
            // the lock-only choice is checked.
            ShadowWallpaperManager.reset(); // each choice is checked on its own
            SetWallpaperActivity a = Robolectric.buildActivity(SetWallpaperActivity.class).setup().get();
            // The crop view loads its image asynchronously; clicking before getCroppedImage is
            // non-null would leave nothing to set.
            waitFor(() -> a.cropView.getCroppedImage() != null);
            a.findViewById(R.id.button_setwallpaper).performClick();
            // The set button opens an options sheet, the choice is tapped inside it, and the
            // activity finishing marks the end of the attempt.
            a.optionsSheet.findViewById(Integer.parseInt(choice[1])).performClick();
            waitFor(a::isFinishing);
            assertEquals(a.getString(R.string.wallpaper_set), ShadowToast.getTextOfLatestToast());
            Bitmap home = shadowOf(WallpaperManager.getInstance(app())).getBitmap(WallpaperManager.FLAG_SYSTEM);
            Bitmap lock = shadowOf(WallpaperManager.getInstance(app())).getBitmap(WallpaperManager.FLAG_LOCK);
            // Home must be set for every choice except "lock", and lock for every choice except
            // "home", so "all" sets both. The height of whichever bitmap was set must equal the
            // 90-pixel height of the source PNG.
            assertEquals(choice[0], !choice[0].equals("lock"), home != null);
            assertEquals(choice[0], !choice[0].equals("home"), lock != null);
            assertEquals(90, (home != null ? home : lock).getHeight());
        }
    }

    @Test
    public void offlineLikeSaysNotConnectedAndSendsNothing() {
        // The quote is fetched while still online, because fetch itself needs the network.
        ArrayList<Quote> quotes = fetch("get_image_quotes_cat_id", "2");
        Quote q = quotes.get(0);
        // The active network is saved, cleared for the pager and restored before server is called,
        // so the view and the like attempted offline must not reach the server.
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        QuoteDetailsImage a = open(QuoteDetailsImage.class, quotes, 0);
        a.favButton.performClick();
        assertEquals(a.getString(R.string.err_internet_not_conn), ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(online);
        Quote onServer = server(q, "get_image_quotes_cat_id", "2");
        // With nothing sent, the server's counts still match q's counts from before going offline,
        // and the quote is still not liked.
        assertEquals(q.getTotalViews(), onServer.getTotalViews());
        assertEquals(q.getTotalLikes(), onServer.getTotalLikes());
        assertFalse(onServer.isLiked());
    }

    @Test
    public void adPagesEveryFrequencyWhenSwitchedOn() throws Exception {
        // Reflection reaches the private defaults map of the remote-config instance and switches
        // native ads on with frequency 4 without a fetch; the pager reads these values when it
        // opens.
        Field field = FirebaseRemoteConfig.class.getDeclaredField("defaults");
        field.setAccessible(true);
        Map<String, String> config = (Map<String, String>) field.get(FirebaseRemoteConfig.getInstance());
        config.put("native_ad_switch", "true");
        config.put("native_ad_frequency", "4");
        // The ad arithmetic below needs exactly 10 quotes in this list.
        ArrayList<Quote> quotes = fetch("image_quotes_top_likes", "");
        assertEquals(10, quotes.size());
        QuoteDetailsImage a = open(QuoteDetailsImage.class, quotes, 0);
        waitFor(() -> a.adapter.getCount() == 12); // 10 / 4 = 2 ads loaded, then inserted
        for (int i = 0; i < 12; i++) {
            a.viewPager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            // With frequency 4 the 12 pages are quotes 0-3, an ad at 4, quotes at 5-7, an ad at 8
            // and quotes at 9-11, which together hold all 10 quotes. An ad page is a null entry in
            // a.quotes, and the heart, the floating menu and the share button are hidden on it.
            // Each page is selected without animation and the looper is idled so the page-change
            // handling runs before the assertions.
            boolean ad = i == 4 || i == 8;
            assertEquals("page " + i, ad, a.quotes.get(i) == null);
            int shown = ad ? View.GONE : View.VISIBLE;
            assertEquals("page " + i, shown, a.favButton.getVisibility());
            assertEquals("page " + i, shown, a.floatingMenu.getVisibility());
            assertEquals("page " + i, shown, a.shareButton.getVisibility());
        }

        // A fresh fetch gives the second pager its own list, untouched by the ads inserted into
        // the first one.
        ArrayList<Quote> fresh = fetch("image_quotes_top_likes", "");
        String seventh = fresh.get(6).getId();
        Intent intent = new Intent(app(), QuoteDetailsImage.class).putExtra("pos", 0).putExtra("arr", fresh).putExtra("isPrayer", false);
        // The activity is only created, not started, so the ads have not yet been inserted and the
        // adapter holds the 10 quotes.
        QuoteDetailsImage b = Robolectric.buildActivity(QuoteDetailsImage.class, intent).create().get();
        assertEquals(10, b.adapter.getCount()); // the ads are not in yet
        // Page 6 lies beyond where the first ad will go; with no ad present yet, position 6 must
        // still be the seventh quote by id, unshifted.
        b.viewPager.setCurrentItem(6, false); // past the first ad's place
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(seventh, b.quotes.get(b.position).getId());
    }

    @Test
    @Config(shadows = RefusingWallpaperManager.class)
    public void failedWallpaperSaysSoAndStays() {
        // The uri names a file that does not exist, and the shadow below makes setBitmap throw.
        // The screen must show the error toast, stay open and dismiss its progress dialog.
        AppConstants.imageUri = Uri.fromFile(new File("none.png"));
        SetWallpaperActivity a = Robolectric.buildActivity(SetWallpaperActivity.class).setup().get();
        a.findViewById(R.id.button_setwallpaper).performClick();
        a.optionsSheet.findViewById(R.id.tv_set_home).performClick();
        waitFor(() -> a.getString(R.string.err_set_wall).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertFalse(a.progressDialog.isShowing());
    }

    @Implements(WallpaperManager.class)
    public static class RefusingWallpaperManager extends ShadowWallpaperManager {
        @Implementation
        protected int setBitmap(Bitmap image, android.graphics.Rect hint, boolean backup, int which) {
            throw new SecurityException("wallpapers barred"); // as on a device that bars them
        }
    }

    /**
     * setup() creates, starts and resumes the activity with the extras a list tap passes: the
     * start index, the whole list and isPrayer false.
     */
    private static <T extends Activity> T open(Class<T> type, ArrayList<Quote> quotes, int pos) {
        Intent intent = new Intent(app(), type).putExtra("pos", pos).putExtra("arr", quotes).putExtra("isPrayer", false);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A list as the list screens fetch it, through the app's own task. */
    private static ArrayList<Quote> fetch(String method, String catId) {
        // The callback writes into a one-element array because an anonymous class can only capture
        // effectively final locals; waitFor then waits for the flag to turn true.
        ApiClient api = new ApiClient(app());
        ArrayList<Quote> out = new ArrayList<>();
        boolean[] done = {false};
        new QuoteListTask(new QuoteListCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(String result, String success, String message, ArrayList<Quote> quotes) {
                out.addAll(quotes);
                done[0] = true;
            }
        }, api.buildRequest(method, 1, api.getDeviceId(), "", "", "", catId, "", "", "", "", "", "", "", null)).execute();
        waitFor(() -> done[0]);
        // An empty reply fails the test here, so callers may index into the result.
        assertFalse(out.isEmpty());
        return out;
    }

    /**
     * Refetches the whole list and returns the entry with q's id, so assertions see the server's
     * current counts; an id that is absent fails with an AssertionError.
     */
    private static Quote server(Quote q, String method, String catId) {
        for (Quote s : fetch(method, catId)) {
            if (s.getId().equals(q.getId())) return s;
        }
        throw new AssertionError("not on the server: " + q.getId());
    }

    /**
     * The same lookup over the locally stored favourites of the given type.
     */
    private static Quote favorite(Quote q, String type) {
        for (Quote f : new AppUtils(app()).getFavorites(type)) {
            if (f.getId().equals(q.getId())) return f;
        }
        throw new AssertionError("not a favourite: " + q.getId());
    }

    /**
     * Takes the next started activity off the queue, requires it to be a chooser and returns the
     * text of the intent it wraps. Because the activity is consumed, a second share can be read in
     * turn.
     */
    private static String sharedText(Activity a) {
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
    }

    /** The clans button draws its icon as the top layer of its background. */
    private static void assertIcon(int res, android.view.View button) {
        // The icon comparison uses Bitmap.sameAs on pixels; the class runs in native graphics mode
        // so that decoded drawables carry real pixel data.
        LayerDrawable layers = (LayerDrawable) button.getBackground();
        Bitmap shown = ((BitmapDrawable) layers.getDrawable(layers.getNumberOfLayers() - 1)).getBitmap();
        assertTrue(shown.sameAs(((BitmapDrawable) app().getDrawable(res)).getBitmap()));
    }
}
