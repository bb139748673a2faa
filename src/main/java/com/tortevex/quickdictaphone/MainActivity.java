package com.tortevex.quickdictaphone;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

/**
 * Launcher screen with a start/stop button that goes through the widget's toggle, and the owner
 * of the values that every part of the app stores.
 */
public class MainActivity extends Activity {

    /**
     * Log tag only; the stored values live in the file named by PREFS.
     */
    private static final String TAG = "QuickDictaphone:Main";
    private static final String PREFS = "QuickDictaphone";

    /** Kept on create for callers that have no Context of their own, such as SettingsActivity. */
    private static Context appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "Executing onCreate");
        super.onCreate(savedInstanceState);
        // Kept on every create. A null context works only after this has run once in the process,
        // because until then appContext is still null.
        appContext = getApplicationContext();
        setContentView(R.layout.activity_main);
        // Asked on every create with request code 0. No result callback is handled here.
        requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, 0);
    }

    /** Bound to the three buttons of activity_main. */
    public void onClick(View view) {
        if (view.getId() == R.id.button_switch) {
            // The button does not start MainService itself. The widget's toggle decides between
            // start and stop, so both entry points follow one rule.
            Intent intent = new Intent(this, MainWidget.class);
            intent.setAction(MainWidget.PROXY_SWITCH_ACTION);
            sendBroadcast(intent);
        } else if (view.getId() == R.id.button_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
        } else {
            startActivity(new Intent(this, QuickClickActivity.class));
        }
    }

    /** The stored string, or "" when nothing is stored; a null context uses the kept one. */
    public static String getValue(String key, Context context) {
        return prefs(context).getString(key, "");
    }

    public static void saveValue(String key, String value, Context context) {
        // apply() writes to disk in the background, but a getValue straight after already sees the
        // new value.
        prefs(context).edit().putString(key, value).apply();
    }

    private static SharedPreferences prefs(Context context) {
        // One private file holds every key. Keys carry their own prefix, such as
        // "QuickDictaphone:Settings:".
        return (context != null ? context : appContext).getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
