/*
 * Holds a wake lock through AccessClass from creation until destruction and plays a muted beep
 * clip in a loop. Each start command plays the clip if it is idle. Each completion schedules
 * another play ten seconds later. START_STICKY asks the system to recreate the service after it is
 * killed.
 */
package com.example.user.tms1;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.example.user.tms1.utils.AccessClass;

public class ProtectService extends Service implements MediaPlayer.OnCompletionListener  {

    /**
     * AccessClass receives this service as its context; acquire and release are paired across
     * onCreate and onDestroy.
     */
    public AccessClass aClass=new AccessClass(this);
    private MediaPlayer mediaPlayer;
    private boolean mPausePlay = false;
    private Handler mHandler=new Handler();
    @Override
    public void onCreate() {
        super.onCreate();
        aClass.acquireWakeLock();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The player is created once per service instance; later start commands reuse it.
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer.create(this, R.raw.beep);
            // Both channels are set to zero, so the clip plays silently.
            mediaPlayer.setVolume(0f, 0f);
            mediaPlayer.setOnCompletionListener(this);
        }
        play();
        // START_STICKY makes the system restart the service after it is killed, calling
        // onStartCommand again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    private void play() {
        // Once pause() sets mPausePlay, play() stays a no-op, because nothing in this class clears
        // the flag.
        if (mediaPlayer != null && !mediaPlayer.isPlaying() && !mPausePlay){
            mediaPlayer.start();
            Log.e("TS","播放");
        }
        }
    private void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()){
            mediaPlayer.pause();
            Log.e("TS","停止播放");
        }
        mPausePlay = true;
    }
    @Override
    public void onCompletion(MediaPlayer mp) {
        // Each time the clip finishes, it restarts 10 s (10000 ms) later unless paused in the
        // meantime or destroyed.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                play();
                Log.e("TS","播放完成");

            }
        },10000);
    }

    @Override
    public void onDestroy() {
        // Pending restarts are dropped and the player is released with the service.
        mHandler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        aClass.releaseWakeLock();
        Log.e("TS","播放销毁");
        super.onDestroy();
    }
}
