/*
 * Checks the settings screen, the about screen and the background music service. The before-method
 * resets the shared process lifecycle owner, because the music follows whether the app is in
 * front. musicHost registers the jingle with the media player shadow and routes bindService to a
 * MusicService built by the test. Screens are paused, stopped, started and resumed by hand, and
 * idle advances the main looper, by a second after a stop so that ProcessLifecycleOwner's delayed
 * stop report is delivered. Preferences persist between two builds of a screen within a test,
 * which several tests use to check a saved choice.
 */
package com.alvinex.christian;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.alvinex.utils.AppConstants;
import com.alvinex.utils.AppInfoCache;
import com.alvinex.utils.UserPrefs;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.quotes.model.QuoteCategory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings (J12), About (J13) and the background music (J19), against the API stand-in. */
public class SettingsAboutMusicTest extends AppTestBase {
    /**
     * ProcessLifecycleOwner is a static singleton that outlives each test's application: earlier
     * tests leave their activities counted as started and their MyApplication observing. Forget them.
     */
    @Before
    public void freshProcessLifecycle() throws Exception {
        // Observers are read from the registry's private mObserverMap. All but the current
        // application are collected first and removed afterwards, so the map is not changed while
        // it is being iterated.
        Object owner = ProcessLifecycleOwner.get();
        LifecycleRegistry registry = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        List<LifecycleObserver> stale = new ArrayList<>();
        for (Map.Entry<LifecycleObserver, ?> entry : (Iterable<Map.Entry<LifecycleObserver, ?>>) field(registry, "mObserverMap").get(registry)) {
            if (entry.getKey() != app()) {
                stale.add(entry.getKey());
            }
        }
        for (LifecycleObserver observer : stale) {
            registry.removeObserver(observer);
        }
        // the registry itself is back at CREATED since AppTestBase's providers attached it again
        field(owner, "mStartedCounter").setInt(owner, 0);
        // Zeroed counters and pause and stop marked as sent make the owner treat the next started
        // activity as the app coming to the front.
        field(owner, "mResumedCounter").setInt(owner, 0);
        field(owner, "mPauseSent").setBoolean(owner, true);
        field(owner, "mStopSent").setBoolean(owner, true);
    }

    @Test
    public void settingsSwitchIsKeptAndRowsOpenAboutAndPrivacy() {
        // The link switch starts unchecked; the click must be saved, so a second SettingActivity
        // shows it checked.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SwitchCompat link = settings.findViewById(R.id.switch_setting);
        assertFalse(link.isChecked());
        link.performClick();
        settings.finish();

        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((SwitchCompat) settings.findViewById(R.id.switch_setting)).isChecked());
        settings.findViewById(R.id.tv_about).performClick();
        // The about screen is launched from the row's intent, and its app name filling in shows
        // that its details have loaded.
        AcitivityAbout about = startNext(settings, AcitivityAbout.class);
        waitFor(() -> text(about, R.id.textView_about_appname).length() > 0);

        // The privacy row opens a dialog whose WebView is loaded with HTML data containing the
        // privacy text.
        settings.findViewById(R.id.tv_privacy).performClick();
        WebView web = ShadowDialog.getLatestDialog().findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("We keep no personal data"));
    }

    @Test
    public void aboutShowsAndCachesDetailsFromServer() {
        // AppConstants.quoteCategory is cleared before the screen opens so the screen must request
        // its details. It is cleared again afterwards, so the email found after hasCachedInfo must
        // come back from the stored cache.
        AppConstants.quoteCategory = null;
        AcitivityAbout about = Robolectric.buildActivity(AcitivityAbout.class).setup().get();
        waitFor(() -> text(about, R.id.textView_about_appname).length() > 0);
        assertEquals("Christian Quotes & Prayers", text(about, R.id.textView_about_appname));
        assertEquals("1.0", text(about, R.id.textView_about_appversion));
        assertEquals("Alvinex", text(about, R.id.textView_about_company));
        assertEquals("+1 555 0100", text(about, R.id.textView_about_contact));
        assertEquals("support@example.com", text(about, R.id.textView_about_email));
        assertEquals(View.VISIBLE, about.findViewById(R.id.ll_email).getVisibility());

        AppConstants.quoteCategory = null;
        assertTrue(new AppInfoCache(app()).hasCachedInfo());
        assertEquals("support@example.com", AppConstants.quoteCategory.getEmail());
    }

    @Test
    public void musicPlaysInFrontAndPausesBehind() {
        ServiceController<MusicService> service = musicHost();
        // Volume is stored as a percentage. When the screen shows, the stream is set to max * 60 /
        // 100, which is 9 when the maximum is 15.
        new UserPrefs(app()).setMusicVolume(60);
        ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class).setup();
        idle(0);
        assertEquals(MusicService.class.getName(),
                shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertSame(service.get(), MyApplication.musicService);
        // Setup starts and binds the service, and MyApplication.musicService must be the instance
        // built here. The start command then begins playback.
        service.startCommand(0, 1);
        assertTrue(service.get().player.isPlaying());
        assertEquals(audio().getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 60 / 100,
                audio().getStreamVolume(AudioManager.STREAM_MUSIC));

        SwitchCompat music = screen.get().findViewById(R.id.switch_music);
        // Turning music off stores the choice and stops the player, and turning it back on resumes
        // playback.
        music.performClick();
        assertFalse(new UserPrefs(app()).isMusicOn() || service.get().player.isPlaying());
        music.performClick();
        assertTrue(service.get().player.isPlaying());

        // Pausing and stopping the only screen, then idling one second, sends the app behind and
        // pauses playback; bringing the screen back resumes it.
        screen.pause().stop();
        idle(1000);
        assertFalse(service.get().player.isPlaying());
        screen.start().resume();
        idle(0);
        assertTrue(service.get().player.isPlaying());

        shadowOf(service.get().player).invokeErrorListener(1, 0); // a playback error releases the player
        service.startCommand(0, 2); // the app's next start finds the service silent
        music.performClick();
        music.performClick();
        // Toggling off and on after the error must not create a new player.
        assertNull(service.get().player);
        // With an IOException registered for the jingle's source, a newly created and started
        // service fails to open it and keeps a null player.
        ShadowMediaPlayer.addException(DataSource.toDataSource("android.resource://" + app().getPackageName() + "/"
                + R.raw.jingle), new IOException("unreadable"));
        assertNull(Robolectric.buildService(MusicService.class).create().startCommand(0, 1).get().player);
    }

    @Test
    public void cacheSizeIsShownAndClearedToZero() throws Exception {
        // 3 * 1024 * 1024 / 2 is 1,572,864 bytes, exactly 1.5 × 1024 × 1024, shown as "1.5 MB";
        // tapping the cache row deletes the file and the label becomes "0 MB".
        try (FileOutputStream out = new FileOutputStream(new File(app().getCacheDir(), "big"))) {
            out.write(new byte[3 * 1024 * 1024 / 2]);
        }
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("1.5 MB", text(settings, R.id.tv_cachesize));
        settings.findViewById(R.id.ll_cache).performClick();
        waitFor(() -> text(settings, R.id.tv_cachesize).equals("0 MB"));
        assertFalse(new File(app().getCacheDir(), "big").exists());
    }

    @Test
    public void offlineAboutShowsCachedDetails() {
        // Offline, the about screen must fall back to the details stored by cacheInfo from the
        // QuoteCategory built here.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AppConstants.quoteCategory = new QuoteCategory("Cached app", "", "", "2.0", "Co", "123", "a@b.c", "", "", "");
        new AppInfoCache(app()).cacheInfo();
        AppConstants.quoteCategory = null;
        AcitivityAbout about = Robolectric.buildActivity(AcitivityAbout.class).setup().get();
        idle(0);
        assertEquals("Cached app", text(about, R.id.textView_about_appname));
        assertEquals("a@b.c", text(about, R.id.textView_about_email));
        assertEquals("2.0", text(about, R.id.textView_about_appversion));
    }

    @Test
    public void volumeIsHalfWhenNoneStoredElseTheStoredPercentage() {
        musicHost();
        // With no volume stored, showing the screen sets half the maximum (7 of 15), and going
        // behind restores the earlier volume of 3.
        int max = audio().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audio().setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class).setup();
        assertEquals(max / 2, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
        screen.pause().stop();
        idle(1000);
        assertEquals(3, audio().getStreamVolume(AudioManager.STREAM_MUSIC));

        screen.start().resume();
        // A volume changed while in front is stored on going behind as a percentage: max * 4 / 5
        // is 80 percent (12 of 15). It is set back as max * 80 / 100 on return.
        audio().setStreamVolume(AudioManager.STREAM_MUSIC, max * 4 / 5, 0);
        screen.pause().stop();
        idle(1000);
        assertEquals(80, new UserPrefs(app()).getMusicVolume());
        screen.start().resume();
        assertEquals(max * 80 / 100, audio().getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void consentRowMoreAppsAndNotificationSwitch() {
        // The more-apps row opens the store address from a string resource, and turning off the
        // notification switch, which starts on, must be kept for the next build.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.GONE, settings.findViewById(R.id.ll_consent).getVisibility()); // outside the EEA
        settings.findViewById(R.id.tv_moreapp).performClick();
        Intent more = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, more.getAction());
        assertEquals(settings.getString(R.string.play_more_apps), more.getDataString());
        SwitchCompat notif = settings.findViewById(R.id.switch_notif);
        assertTrue(notif.isChecked());
        notif.performClick();
        settings.finish();

        // Setting the debug geography in the consent library's preferences makes the next screen
        // treat the device as inside the EEA and show the consent row.
        app().getSharedPreferences("consent_information", 0).edit().putString("debug_geography", "DEBUG_GEOGRAPHY_EEA").commit();
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(((SwitchCompat) settings.findViewById(R.id.switch_notif)).isChecked());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_consent).getVisibility());
        SwitchCompat consent = settings.findViewById(R.id.switch_consent);
        assertFalse(consent.isChecked());
        // The consent switch moves the status between PERSONALIZED and NON_PERSONALIZED.
        consent.performClick();
        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(app()).getConsentStatus());
        consent.performClick();
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(app()).getConsentStatus());
        // The row itself opens the consent form as an alert dialog; its positive button sets
        // PERSONALIZED, and the switch must follow.
        settings.findViewById(R.id.ll_consent).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // the form's choice
        idle(0);
        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(app()).getConsentStatus());
        assertTrue(consent.isChecked());
    }

    /** The jingle as MediaPlayer.create opens it, and the service that bindService connects to. */
    private static ServiceController<MusicService> musicHost() {
        // MediaInfo(1000, 0) gives the jingle a one-second duration and no preparation delay so
        // that MediaPlayer.create succeeds. bindService then hands back the binder of the service
        // created here.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app().getPackageName() + "/"
                + R.raw.jingle), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ServiceController<MusicService> service = Robolectric.buildService(MusicService.class).create();
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), MusicService.class),
                service.get().onBind(null));
        return service;
    }

    /**
     * The field is looked up on the object's own class only, not its superclasses, so the name
     * must be declared by that exact class.
     */
    private static Field field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static AudioManager audio() {
        return (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Advances the main looper's clock by millis and runs every task due within it; 0 runs only
     * tasks that are already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
