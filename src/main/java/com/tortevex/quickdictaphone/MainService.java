/*
 * Records microphone audio into a timestamped file in the app's external files directory for as
 * long as the service lives, picking encoder, sample rate and container from settings strings
 * stored through MainActivity. onStartCommand reads those strings, builds and starts a
 * MediaRecorder, sets the static running flag, moves to the foreground with a notification and
 * broadcasts a widget update. onDestroy stops and releases the recorder, clears the flag, drops
 * the notification and broadcasts again so MainWidget can redraw from isRunning. If recorder setup
 * throws, the recorder is released and the service stops itself without ever setting the flag.
 */
package com.tortevex.quickdictaphone;

import android.app.Notification;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records the microphone into a new file while it runs, with the quality and format that
 * SettingsActivity stores, and shows a foreground notification.
 */
public class MainService extends Service {

    private static final String TAG = "QuickDictaphone:Service";
    private static final String SETTINGS = "QuickDictaphone:Settings";

    /**
     * Static, so MainWidget can read it through isRunning without binding; it becomes 1 only after
     * recorder.start succeeds.
     */
    private static int running = 0;
    private MediaRecorder recorder;

    /** 1 while recording, else 0. */
    public static int isRunning() {
        return running;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started and stopped, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "Executing onStartCommand");
        // Same defaults and contains() matching as SettingsActivity.load.
        String quality = MainActivity.getValue(SETTINGS + ":quality_type", this);
        String format = MainActivity.getValue(SETTINGS + ":format_type", this);
        String sound = MainActivity.getValue(SETTINGS + ":ckbsound", this);
        String vibrate = MainActivity.getValue(SETTINGS + ":ckbvibrate", this);

        // The MPEG-4 container needs a "2" and no "1" in the stored format, so "2" gives .mp4
        // while "", "1" or "12" give .3gp.
        boolean mp4 = !format.contains("1") && format.contains("2");
        // These AMR_NB at 8000 Hz defaults stay for "", "1" or any value with a "1" in it; "2"
        // switches to AMR_WB at 16000 Hz and "3" to AAC at 44100 Hz.
        int encoder = MediaRecorder.AudioEncoder.AMR_NB;
        int rate = 8000;
        if (!quality.contains("1") && quality.contains("2")) {
            encoder = MediaRecorder.AudioEncoder.AMR_WB;
            rate = 16000;
        } else if (!quality.contains("1") && quality.contains("3")) {
            encoder = MediaRecorder.AudioEncoder.AAC;
            rate = 44100;
        }

        // Locale.US keeps the digits ASCII whatever the device locale is.
        String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + (mp4 ? ".mp4" : ".3gp");
        File file = new File(getExternalFilesDir(null), name);
        recorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, then output format, then encoder, rate and
            // file, then prepare before start; setting the encoder before the format throws
            // IllegalStateException.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(mp4 ? MediaRecorder.OutputFormat.MPEG_4 : MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(encoder);
            recorder.setAudioSamplingRate(rate);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            Log.d(TAG, "Exception in MediaRecorder.start");
            // Nulling the field keeps onDestroy, which stopSelf leads to, from calling stop on a
            // recorder that never started.
            recorder.release();
            recorder = null;
            stopSelf();
            return START_NOT_STICKY;
        }
        running = 1;

        int defaults = 0;
        if (sound.contains("true")) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        // Vibration is on when nothing is stored (blank) or "true" is stored, but sound needs
        // "true", so with no settings the notification vibrates silently.
        if (vibrate.trim().isEmpty() || vibrate.contains("true")) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher_selected)
                .setContentTitle("Recording")
                .setContentText(name)
                .setDefaults(defaults)
                .build();
        // The same notification id 1 is removed by stopForeground(true) in onDestroy.
        startForeground(1, notification);
        updateWidget();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Executing onDestroy");
        if (recorder != null) {
            try {
                // stop throws a RuntimeException when too little has been recorded; it is caught
                // so release, the flag reset and the widget update still run.
                recorder.stop();
            } catch (RuntimeException e) {
                Log.d(TAG, "Exception in MediaRecorder.stop");
            }
            recorder.release();
            recorder = null;
        }
        // Cleared before updateWidget so the redraw reads 0.
        running = 0;
        stopForeground(true);
        updateWidget();
        super.onDestroy();
    }

    /** Asks every MainWidget to redraw from the new state. */
    private void updateWidget() {
        Intent intent = new Intent(this, MainWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // The extra carries the ids of every placed MainWidget, which may be an empty array.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(this)
                .getAppWidgetIds(new ComponentName(this, MainWidget.class)));
        sendBroadcast(intent);
    }
}
