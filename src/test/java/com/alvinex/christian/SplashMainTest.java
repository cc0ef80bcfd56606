/*
 * Drives the splash and main screens under Robolectric through their real views and dialogs. It
 * also checks the intents and toasts the screens produce. The first test turns connectivity off by
 * clearing the shadow's active network. It walks the splash's offline dialog through retry and
 * exit. It then shows that once the main screen has opened, a later splash goes on without a
 * dialog. The second test covers drawer navigation, titles, the back stack, outgoing intents and
 * the exit dialog. The third submits rating feedback to a fake mail client. The helpers share
 * Robolectric's latest-dialog record, so each dialog check sees only the newest dialog.
 */
package com.alvinex.christian;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1 (splash's offline dialog, retry, later starts) and J2 (drawer, titles, back, exit, consent then banner). */
public class SplashMainTest extends AppTestBase {

    @Test
    public void splashOfflineOffersRetryAndExitThenLaterStartSkipsFetch() {
        // The current network is kept so it can be put back after each offline stretch, at the
        // retry and at the end of the test.
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // On this dialog "try again" is the negative button and "exit" the positive one, and the
        // clicks below follow that mapping.
        AlertDialog offline = dialogTitled(splash.getString(R.string.err_internet_not_conn));
        assertEquals(splash.getString(R.string.try_again), offline.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        assertEquals(splash.getString(R.string.exit), offline.getButton(DialogInterface.BUTTON_POSITIVE).getText());

        click(offline, DialogInterface.BUTTON_NEGATIVE); // still offline: asked again
        AlertDialog again = dialogTitled(splash.getString(R.string.err_internet_not_conn));
        // A different instance proves retrying while offline built a new dialog instead of leaving
        // the old one up.
        assertNotSame(offline, again);
        click(again, DialogInterface.BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());

        // A fresh splash is needed because the first has finished; the dialog appearing again
        // shows an exited first start is not counted as done.
        SplashActivity retry = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog third = dialogTitled(retry.getString(R.string.err_internet_not_conn));
        // The network is restored before the click so the retry finds it connected.
        shadowOf(cm).setActiveNetworkInfo(online);
        click(third, DialogInterface.BUTTON_NEGATIVE); // back online: fetches and goes on
        // The test waits until the splash has launched its next screen, which only happens after
        // the fetch.
        waitFor(() -> shadowOf(retry).peekNextStartedActivity() != null);
        startNext(retry, MainActivity.class); // the main screen marks the first open done

        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity later = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(later).peekNextStartedActivity() != null); // a later start: no fetch, no dialog
        MainActivity main = startNext(later, MainActivity.class);
        // While offline, the not-connected message reaches the user as a toast from the main
        // screen instead of the splash dialog.
        waitFor(() -> main.getString(R.string.err_internet_not_conn).equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(cm).setActiveNetworkInfo(online);
    }

    @Test
    public void drawerShowsScreensUnderTitlesBackPopsAndExitAsks() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout ads = main.findViewById(R.id.ll_adView);
        waitFor(() -> ads.getChildCount() > 0); // details fetched, consent given, banner added
        // The banner is the first child added to the ad container.
        assertTrue(ads.getChildAt(0) instanceof AdView);

        select(main, R.id.nav_category);
        assertEquals(main.getString(R.string.categories), main.getSupportActionBar().getTitle());
        // Fragments are looked up by the same string that becomes the toolbar title, so tag and
        // title must stay equal.
        View categories = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.categories)).getView();
        assertEquals(PixelFormat.OPAQUE, categories.getBackground().getOpacity()); // Home beneath is hidden from sight
        select(main, R.id.nav_latest);
        assertEquals(main.getString(R.string.popular_quotes), main.getSupportActionBar().getTitle());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.popular_quotes)).isVisible());
        // Each back press pops one screen in reverse order of opening: latest, then categories,
        // then home.
        main.onBackPressed();
        assertEquals(main.getString(R.string.categories), main.getSupportActionBar().getTitle());
        main.onBackPressed();
        assertEquals(main.getString(R.string.home), main.getSupportActionBar().getTitle());
        NavigationView nav = main.findViewById(R.id.nav_view);
        // After popping back to home, the drawer's checked item follows the title back to home.
        assertEquals(R.id.nav_home, nav.getCheckedItem().getItemId());

        // Upload and settings start activities instead of fragments; getNextStartedActivity
        // consumes each intent, so every check sees only the newest launch.
        select(main, R.id.nav_upload);
        assertEquals(UploadQuotes.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        select(main, R.id.nav_settings);
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        select(main, R.id.action_bible_verses_app);
        assertEquals(main.getString(R.string.bible_verse_spanish), shadowOf(main).getNextStartedActivity().getDataString());
        select(main, R.id.tv_shareapp);
        // Sharing goes through a chooser whose wrapped intent carries text containing the package
        // name.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("com.alvinex.christian"));
        select(main, R.id.write_to_us);
        // No activity handles email in this test, so the item falls back to a toast.
        assertEquals("No email client found on the device.", ShadowToast.getTextOfLatestToast());

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The drawer is opened without animation so it is fully open before back is pressed.
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed(); // an open drawer closes first
        waitClosed(drawer);
        // With the drawer closed, back asks through the exit dialog: negative keeps the activity,
        // positive finishes it.
        main.onBackPressed();
        AlertDialog exit = dialogTitled(main.getString(R.string.exit));
        click(exit, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        click(dialogTitled(main.getString(R.string.exit)), DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void rateAppFeedbackSendsMail() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Rate app opens the rating library's dialog instead of starting an activity.
        select(main, R.id.tv_rateapp);
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating instanceof com.codemybrainsout.ratingdialog.RatingDialog && rating.isShowing());
        ((RatingBar) rating.findViewById(R.id.dialog_rating_rating_bar)).setRating(2); // below 5: the form
        EditText feedback = rating.findViewById(R.id.dialog_rating_feedback);
        assertEquals(android.view.View.VISIBLE, feedback.getVisibility());
        feedback.setText("More psalms");
        // One fake client is registered for both SENDTO with mailto and plain SEND, so the intent
        // resolves whichever way Robolectric matches it.
        android.content.IntentFilter mail = new android.content.IntentFilter(Intent.ACTION_SENDTO);
        mail.addDataScheme("mailto");
        mail.addCategory(Intent.CATEGORY_DEFAULT);
        android.content.IntentFilter send = new android.content.IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT); // Robolectric resolves the intent itself, not its selector
        android.content.ComponentName client = new android.content.ComponentName("mail.app", "mail.app.Compose");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(client);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(client, mail);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(client, send);
        // Earlier launches are cleared so the next started activity is the one fired by submit.
        shadowOf(main).clearNextStartedActivities();
        rating.findViewById(R.id.dialog_rating_button_feedback_submit).performClick();
        Intent sent = shadowOf(main).getNextStartedActivity();
        // The sent intent is a SEND whose selector is the SENDTO, which is why both filters were
        // needed.
        assertEquals(Intent.ACTION_SENDTO, sent.getSelector().getAction());
        assertEquals("More psalms", sent.getStringExtra(Intent.EXTRA_TEXT));
        // A rating of 2 appears in the subject as a float: "2.0 stars".
        assertEquals("Bible Verse App - 2.0 stars", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertFalse(rating.isShowing());
    }

    /** Opens the drawer and taps the item, as a user does; the drawer closes behind it. */
    private static void select(Activity main, int id) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // performIdentifierAction returns true only if the item exists and its action ran, so a
        // missing menu id fails here.
        assertTrue(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0));
        waitClosed(drawer);
    }

    /** Runs the drawer's closing slide frame by frame (nothing draws here) until it is closed. */
    private static void waitClosed(DrawerLayout drawer) {
        waitFor(() -> {
            // Without drawing, computeScroll must be called by hand to step the drawer's settle
            // animation toward closed.
            drawer.computeScroll();
            return !drawer.isDrawerOpen(GravityCompat.START);
        });
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling the main looper runs work the click posted, such as dismissing the dialog or
        // showing the next one, before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the showing dialog with this title. */
    private static AlertDialog dialogTitled(String title) {
        // Only the newest dialog is checked, and its title is read from the appcompat title view,
        // so the dialog must be an appcompat AlertDialog.
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && d.isShowing()
                    && title.equals(((TextView) d.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
