/*
 * Restarts the quote server with changed settings and checks how the splash, main, about and
 * search screens react to its replies. restartApi stops the server and starts it again with -D
 * settings, such as a seed file or a sign key. Each test restores the default server in finally,
 * so later tests get normal replies. dialogTitled waits for the showing dialog with a given title,
 * and click idles the main looper after pressing a button so that any navigation has happened
 * before it is asserted.
 */
package com.alvinex.christian;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1/J2 server replies: the splash's update dialog, and refused ("-1") replies on splash, main, about and search. */
public class ServerRepliesTest extends AppTestBase {

    @Test
    public void updateDialogShowsServersTextLaterContinuesUpdateOpensStore() throws Exception {
        // The seed is read and its app object edited to announce version 99 with both the cancel
        // and confirm buttons allowed. The result is written under target, and the server restarts
        // on that copy, so the seed file itself is left unchanged.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/api/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject details = seed.getAsJsonObject("app");
        details.addProperty("app_update_status", "true");
        details.addProperty("app_new_version", "99"); // installed versionCode is 1
        details.addProperty("cancel_update_status", "true");
        details.addProperty("confirm_update_status", "true");
        Files.write(Paths.get("target/update-seed.json"), seed.toString().getBytes(StandardCharsets.UTF_8));
        restartApi("-Dapistandin.seed=target/update-seed.json");
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            AlertDialog update = dialogTitled("Update");
            assertEquals("A new version is available.", message(update));
            assertEquals("Later", update.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
            assertEquals("Update now", update.getButton(DialogInterface.BUTTON_POSITIVE).getText());
            assertNull(shadowOf(splash).peekNextStartedActivity()); // main waits behind the dialog
            // "Later" lets the splash go on to MainActivity and finish.
            click(update, DialogInterface.BUTTON_NEGATIVE);
            assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
            assertTrue(splash.isFinishing());

            SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get(); // still a first open
            // "Update now" starts an ACTION_VIEW intent for the store address taken from the
            // server's data and leaves the splash open.
            click(dialogTitled("Update"), DialogInterface.BUTTON_POSITIVE);
            Intent store = shadowOf(again).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("https://play.example/store", store.getDataString());
            assertFalse(again.isFinishing());
        } finally {
            restartApi();
        }
    }

    @Test
    public void refusedRepliesShowUnauthorisedDialogWithServersMessage() throws Exception {
        restartApi("-Dapistandin.signKey=other"); // the app's signs no longer match
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // On a refused reply the splash offers only an exit button; pressing it finishes the
            // splash without starting any other screen.
            AlertDialog refused = dialogTitled(splash.getString(R.string.error_unauth_access));
            assertEquals("Unauthorised request", message(refused));
            assertFalse(refused.getButton(DialogInterface.BUTTON_NEGATIVE).isShown()); // no Try again
            assertEquals(splash.getString(R.string.exit), refused.getButton(DialogInterface.BUTTON_POSITIVE).getText());
            click(refused, DialogInterface.BUTTON_POSITIVE);
            assertTrue(splash.isFinishing());
            assertNull(shadowOf(splash).getNextStartedActivity());

            // created only: Home's loads wait for the start, so the dialog is main's own app-details branch
            assertRefused(Robolectric.buildActivity(MainActivity.class).create().get());
            // The about screen and a search for "faith" must each show the same dialog carrying
            // the server's message.
            assertRefused(Robolectric.buildActivity(AcitivityAbout.class).setup().get());
            Intent search = new Intent(app(), SearchQuotes.class).putExtra("search", "faith").putExtra("pos", 0);
            assertRefused(Robolectric.buildActivity(SearchQuotes.class, search).setup().get());
        } finally {
            restartApi();
        }
    }

    /**
     * The dialog is dismissed so that the next screen's dialog is the latest one for dialogTitled
     * to find.
     */
    private static void assertRefused(Activity screen) {
        AlertDialog refused = dialogTitled(screen.getString(R.string.error_unauth_access));
        assertEquals("Unauthorised request", message(refused));
        refused.dismiss();
    }

    /**
     * Called with no settings, this brings back the default server.
     */
    private static void restartApi(String... settings) throws Exception {
        stopApi();
        startApi(settings);
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Idling runs the main-thread work queued by the button, such as starting the next activity,
     * before the caller asserts.
     */
    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the showing dialog with this title. */
    private static AlertDialog dialogTitled(String title) {
        // Only the latest dialog is checked, and it must be both showing and an AlertDialog whose
        // title matches exactly.
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && d.isShowing()
                    && title.equals(((TextView) d.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
