/*
 * A home-screen widget with one toggle button that starts or stops MainService. onUpdate draws
 * each widget instance with an icon chosen from MainService.isRunning(), where 1 means running,
 * and points the button at a PROXY_SWITCH_ACTION broadcast addressed back to this provider.
 * onReceive handles that broadcast: it redraws every instance, then stops the service if it is
 * running and starts it otherwise.
 */
package com.tortevex.quickdictaphone;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

public class MainWidget extends AppWidgetProvider {

    public static final String TAG = "QuickDictaphone:Widget";
    /**
     * Action of the broadcast that the toggle button sends back to this provider. onReceive
     * compares against it to tell taps apart from the standard widget broadcasts.
     */
    public static final String PROXY_SWITCH_ACTION = "com.tortevex.quickdictaphone.MainWidget.PROXY_SWITCH_ACTION";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Executing onReceive " +  intent.getAction());
        // The base class first handles the standard widget broadcasts, such as dispatching updates
        // to onUpdate. The custom action is checked only after that.
        super.onReceive(context, intent);

        if (intent.getAction().equals(PROXY_SWITCH_ACTION)) {
            Log.d(TAG, "Executing onReceive");
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_main);

            // refresh the toggle icon from the current service state
            try {
                // The icon is picked from the state as read here, before the toggle further down
                // changes it.
                if(MainService.isRunning() == 1) {
                    views.setImageViewResource(R.id.serviceToggle, R.drawable.ic_launcher_selected);
                } else {
                    views.setImageViewResource(R.id.serviceToggle, R.drawable.ic_launcher_unselected);
                }

                // The new RemoteViews replaces each widget's whole view set, so the click intent
                // must be attached again. Without it the button would lose its tap action.
                Intent mainIntent = new Intent(context, MainWidget.class);
                mainIntent.setAction(PROXY_SWITCH_ACTION);
                // Request code 0 and the same action give every widget instance one shared
                // PendingIntent.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, mainIntent, 0);
                views.setOnClickPendingIntent(R.id.serviceToggle, pendingIntent);

                AppWidgetManager awm = AppWidgetManager.getInstance(context);
                // The broadcast carries no widget id, so all instances of this provider are
                // updated together.
                awm.updateAppWidget(awm.getAppWidgetIds(new ComponentName(context, MainWidget.class)), views);
            } catch (Exception e) {
                // A failed redraw is only logged, so the toggle below still runs.
                Log.d(TAG, "Exception in updateAppWidget");
            }

            // toggle the service
            if(MainService.isRunning() == 1) {
                try {
                    // The service state is read again here to decide between stop and start.
                    context.stopService(new Intent(context, MainService.class));
                } catch (Exception e) {
                    Log.d(TAG, "Exception in stopService");
                }
            } else {
                try {
                    Intent i = new Intent();
                    i.setClass(context, MainService.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    context.startService(i);
                } catch (Exception e) {
                    Log.d(TAG, "Exception in startService");
                }
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d(TAG, "onUpdate");
        // Perform this loop procedure for each App Widget that belongs to this provider
        final int N = appWidgetIds.length;

        // Each id gets its own RemoteViews with the same icon and the same click intent.
        for (int i=0; i<N; i++) {
            int appWidgetId = appWidgetIds[i];
            Log.d(TAG, "onUpdate + " + appWidgetId);

            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_main);
            if(MainService.isRunning() == 1) {
                Log.d(TAG, "Service is running");
                views.setImageViewResource(R.id.serviceToggle, R.drawable.ic_launcher_selected);
            } else {
                Log.d(TAG, "Service is stopped");
                views.setImageViewResource(R.id.serviceToggle, R.drawable.ic_launcher_unselected);
            }

            Intent intent = new Intent(context, MainWidget.class);
            intent.setAction(PROXY_SWITCH_ACTION);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            views.setOnClickPendingIntent(R.id.serviceToggle, pendingIntent);

            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
