/*
 * Ties background music and the music stream volume to the app's process-wide lifecycle. When the
 * app comes to the foreground it records the user's stream volume, sets the app's own level from a
 * stored percentage, binds the music service and starts it if music is enabled. Pause, stop and
 * destroy events restore the user's volume, or save a changed level as the new percentage, and
 * pause the music; resume reapplies the app level and resumes playback. The static fields carry
 * volumes and the bound service between these callbacks, and volumeAdjusted makes the
 * restore-or-save step run once per trip to the background.
 */
package com.alvinex.christian;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.os.StrictMode;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.onesignal.OneSignal;
import com.alvinex.utils.AppUtils;
import com.alvinex.utils.UserPrefs;

public class MyApplication extends Application implements LifecycleObserver {
    UserPrefs preferences;
    /**
     * Set when the bind connects and cleared on disconnect; every caller checks for null because
     * binding completes asynchronously after onAppStarted.
     */
    public static MusicService musicService;
    Boolean musicEnabled = true;
    /**
     * Music stream volume captured at each foreground start and put back when the app goes to the
     * background.
     */
    static int originalVolume;
    static int maxVolume;
    /**
     * True once a background handler has restored or saved the volume; it blocks a second run when
     * ON_STOP follows ON_PAUSE, and start and resume clear it.
     */
    static boolean volumeAdjusted;
    /**
     * The app's level on the music stream, derived from the stored percentage in onAppStarted.
     */
    static int targetVolume;

    private ServiceConnection musicConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {

            try {
                // The binder is cast to ServiceBinder; any other binder type throws, the exception
                // is swallowed and musicService keeps its previous value.
                musicService = ((MusicService.ServiceBinder) service).getService();
            } catch (Exception ignored) {
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            musicService = null;
        }
    };

    void bindMusicService() {
        try {
            Intent intent = new Intent(MyApplication.this, MusicService.class);
            bindService(intent, musicConnection,
                    Context.BIND_AUTO_CREATE);
        } catch (Exception ignored) {
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onAppResumed() {
        Log.e("musicSystem", "onresume");
        preferences = new UserPrefs(this);
        try {

            // A pause without a stop put the user's volume back; the app's volume returns with it.
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // If the user changed the volume while away, the stream no longer equals
            // originalVolume and is left alone.
            if (volumeAdjusted && audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == originalVolume) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, 0);
            }
            // Clearing the flag lets the next pause restore the user's volume again.
            volumeAdjusted = false;
            musicEnabled = preferences.isMusicOn();

            if (musicService != null && (musicEnabled || musicEnabled == null)) {
                musicService.resumeMusic();
            }
        } catch (Exception e) {

            Log.e("music", "error" + e.getMessage());
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onAppPaused() {
        Log.e("musicSystem", "onpause");
        preferences = new UserPrefs(this);
        // reset system volume
        try {

            if (!volumeAdjusted) {
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

                // A stream still at targetVolume means the level was not changed in the app, so
                // the user's original volume comes back; otherwise the new level is saved as a
                // percentage for the next start. Example: max 15 and volume 9 stores 9*100/15 =
                // 60.
                if (targetVolume == audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
                } else {
                    int newVolPercentage = (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100) / maxVolume;
                    preferences.setMusicVolume(newVolPercentage);
                }
                volumeAdjusted = true;
            }
        } catch (Exception e) {
            Log.e("music", "error" + e.getMessage());
        }

        try {
            musicEnabled = preferences.isMusicOn();
            if (musicService != null && (musicEnabled || musicEnabled == null)) {
                musicService.pauseMusic();
            }
        } catch (Exception e) {
            Log.e("music", "error" + e.getMessage());
        }
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppClosed() {
        Log.e("musicSystem", "onstop");

        preferences = new UserPrefs(this);

        //reset system volume
        try {

            // Same restore-or-save step as onAppPaused; after a pause it is skipped because
            // volumeAdjusted is already true.
            if (!volumeAdjusted) {
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

                if (targetVolume == audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);
                } else {
                    int newVolPercentage = (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100) / maxVolume;
                    preferences.setMusicVolume(newVolPercentage);
                }

                volumeAdjusted = true;
            }
        } catch (Exception e) {

            Log.e("music", "error" + e.getMessage());
        }

        try {
            musicEnabled = preferences.isMusicOn();
            if (musicService != null && (musicEnabled || musicEnabled == null)) {
                musicService.pauseMusic();
            }
        } catch (Exception e) {
            Log.e("music", "error" + e.getMessage());
        }


    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onAppDestroy() {
        Log.e("musicSystem", "ondestroy");

        preferences = new UserPrefs(this);

        // reset system volume
        try {

            // Same step for ON_DESTROY, guarded by the same flag.
            if (!volumeAdjusted) {
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

                if (targetVolume == audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, 0);

                } else {
                    int newVolPercentage = (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100) / maxVolume;
                    preferences.setMusicVolume(newVolPercentage);
                }

                volumeAdjusted = true;
            }
        } catch (Exception e) {

            Log.e("music", "error" + e.getMessage());
        }

        try {
            musicEnabled = preferences.isMusicOn();
            if (musicService != null && (musicEnabled || musicEnabled == null)) {
                musicService.pauseMusic();
            }
        } catch (Exception e) {
            Log.e("music", "error" + e.getMessage());
        }


    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppStarted() {
        Log.e("musicSystem", "onstart");
        preferences = new UserPrefs(this);
        try {

            // A new foreground session begins, so the next background event must restore the
            // volume again.
            volumeAdjusted = false;
            // set system volume
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // Captured before the stream is overwritten so the background handlers can restore it.
            originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            // A negative stored percentage falls back to half the maximum: max 15 gives 7,
            // truncated from 7.5. Integer math also truncates stored percentages, so 46 percent of
            // 15 becomes 6.
            if (preferences.getMusicVolume() >= 0) {

                targetVolume = (maxVolume * preferences.getMusicVolume()) / 100;
            } else {
                targetVolume = (int) (maxVolume * 0.5f);
            }

            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, 0);
        } catch (Exception e) {
            Log.e("music", "error" + e.getMessage());
        }


        try {
            musicEnabled = preferences.isMusicOn();

            // Binding happens on every start and BIND_AUTO_CREATE creates the service if needed;
            // startService runs only with music on, and the service's onStartCommand begins
            // playback.
            bindMusicService();
            Intent intent = new Intent();
            intent.setClass(MyApplication.this, MusicService.class);
            if (musicEnabled || musicEnabled == null) {
                startService(intent);
            }

        } catch (Exception e) {
            Log.e("music", "error" + e.getMessage());
        }

    }

    @Override
    public void onCreate() {
        Log.e("musicSystem", "oncreate");
        super.onCreate();

        // Registers this object so the annotated methods receive ProcessLifecycleOwner's events,
        // which describe the app as a whole rather than any single activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // Onesignal Initialization
        OneSignal.K0(this);
        // OneSignal Initialization
        OneSignal.w1(getString(R.string.onesignal_app_id));
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // Installs a VM policy built with no detections, replacing the one in effect.
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            builder.detectFileUriExposure();
        }

        AppUtils db = new AppUtils(getApplicationContext());
        // Calls AppUtils.onCreate with the writable database on every application start.
        db.onCreate(db.getWritableDatabase());
    }


}
