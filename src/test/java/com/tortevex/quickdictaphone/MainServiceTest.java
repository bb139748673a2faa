/*
 * Drives MainService through create, startCommand and destroy under Robolectric, with settings
 * stored through MainActivity.saveValue, and inspects the private recorder through its shadow. One
 * test stores quality "3" and format "2"; the other stores nothing and checks the AMR/3GP
 * defaults.
 */
package com.tortevex.quickdictaphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.media.MediaRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void recordsWithStoredSettingsUntilDestroyed() {
        // "3" selects AAC at 44100 Hz and "2" the MPEG-4 container in onStartCommand.
        MainActivity.saveValue("QuickDictaphone:Settings:quality_type", "3", app);
        MainActivity.saveValue("QuickDictaphone:Settings:format_type", "2", app);
        // startCommand(0, 1) passes flags 0 and startId 1.
        ServiceController<MainService> controller = Robolectric.buildService(MainService.class).create().startCommand(0, 1);
        ShadowMediaRecorder recorder = recorder(controller.get());

        assertEquals(MediaRecorder.AudioEncoder.AAC, recorder.getAudioEncoder());
        assertEquals(44100, recorder.getAudioSamplingRate());
        assertEquals(MediaRecorder.OutputFormat.MPEG_4, recorder.getOutputFormat());
        assertTrue(recorder.getOutputPath().startsWith(app.getExternalFilesDir(null).getPath()));
        assertTrue(recorder.getOutputPath().endsWith(".mp4"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals(1, MainService.isRunning());
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        // Sound and vibrate are not stored, so blank vibrate counts as on and blank sound as off,
        // leaving only DEFAULT_VIBRATE.
        assertEquals(Notification.DEFAULT_VIBRATE, notification.defaults);

        // Clearing here makes index 0 the broadcast sent by onDestroy, not the one sent by
        // onStartCommand.
        shadowOf(app).clearBroadcastIntents();
        controller.destroy();
        // The shadow captured before destroy still reports the state after the service nulls its
        // field.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
        assertEquals(0, MainService.isRunning());
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void recordsAmrInto3gpWithNothingStored() {
        // Nothing is stored here, so both settings read as "", which onStartCommand maps to AMR_NB
        // in a .3gp file.
        ServiceController<MainService> controller = Robolectric.buildService(MainService.class).create().startCommand(0, 1);
        ShadowMediaRecorder recorder = recorder(controller.get());
        assertEquals(MediaRecorder.AudioEncoder.AMR_NB, recorder.getAudioEncoder());
        assertTrue(recorder.getOutputPath().endsWith(".3gp"));
        // Destroying resets the static running flag so it cannot leak into other tests in the same
        // JVM.
        controller.destroy();
    }

    private static ShadowMediaRecorder recorder(MainService service) {
        // Reads the private field by name, so renaming recorder in MainService breaks this helper.
        return shadowOf((MediaRecorder) ReflectionHelpers.getField(service, "recorder"));
    }
}
