/*
 * Loops one raw clip for the whole app: a start command starts playback, and clients that bind get
 * this instance through ServiceBinder to pause and resume it. pausedPosition carries the playback
 * point from pauseMusic to resumeMusic.
 */
package com.alvinex.christian;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

/**
 * A bound and started service that loops one raw audio clip. Its player is null after an error or
 * after destruction, and then start, pause and resume do nothing.
 */
public class MusicService extends Service implements OnErrorListener {

    private final IBinder binder = new ServiceBinder();
    MediaPlayer player;
    private int pausedPosition = 0;

    public void pauseMusic() {
        if (player != null && player.isPlaying()) {
            player.pause();
            // The position is saved after pausing so resumeMusic can seek back to it.
            pausedPosition = player.getCurrentPosition();
        }
    }

    public void resumeMusic() {

        // Resume also starts a player that was never started; before any pause pausedPosition is
        // 0, so playback begins at the clip's start.
        if (player != null && !player.isPlaying()) {
            player.seekTo(pausedPosition);
            player.start();
        }
    }

    public IBinder onBind(Intent arg0) {

        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        this.player = MediaPlayer.create(this, R.raw.jingle);
        // MediaPlayer.create returns null when the resource cannot be prepared; the service then
        // has no player and stays silent.
        if (player != null) {
            player.setOnErrorListener(this);

            player.setLooping(true);
            player.setVolume(1.0f, 1.0f);

            // Replaces the listener set above; the wrapper forwards to onError and returns true,
            // telling MediaPlayer the error was handled so no completion callback follows.
            player.setOnErrorListener(new OnErrorListener() {

                public boolean onError(MediaPlayer mp, int what, int
                        extra) {

                    MusicService.this.onError(player, what, extra);
                    return true;
                }
            });
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            try {
                player.stop();
                player.release();
            } finally {
                player = null;
            }
        }
    }

    public class ServiceBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        Toast.makeText(this, "music player failed", Toast.LENGTH_SHORT).show();
        if (player != null) {
            try {
                player.stop();
                player.release();
            } finally {
                player = null;
            }
        }
        return false;
    }

    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.e("music", "I am getting called");
        if (player != null) {
            player.start();
        }

        // The system will not recreate the service after killing it unless new start intents are
        // pending.
        return START_NOT_STICKY;
    }
}
