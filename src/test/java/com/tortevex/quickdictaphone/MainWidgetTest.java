/*
 * Places one MainWidget through Robolectric's widget manager and checks that its toggle icon and
 * click follow MainService's running state. When idle it shows the unselected icon and a click
 * starts the service; once a recording runs it shows the selected icon and a click stops it.
 */
package com.tortevex.quickdictaphone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class MainWidgetTest {

    @Test
    public void toggleStartsAndStopsTheService() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // createWidget inflates widget_main through the provider, so the toggle icon can be
        // checked right away.
        int id = widgets.createWidget(MainWidget.class, R.layout.widget_main);
        assertEquals(R.drawable.ic_launcher_unselected, icon(widgets, id));

        // The click only sends a broadcast; the looper idle below delivers it before the started
        // service is checked.
        widgets.getViewFor(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Robolectric only records start requests, so the test runs the service itself; its
        // onStartCommand broadcasts the widget update that the idle below delivers.
        ServiceController<MainService> service = Robolectric.buildService(MainService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.ic_launcher_selected, icon(widgets, id));

        // With isRunning now 1, the same click asks for a stop instead.
        widgets.getViewFor(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // The recorded stop does not run the service, so destroy resets the running flag for later
        // tests.
        service.destroy();
    }

    private static int icon(ShadowAppWidgetManager widgets, int id) {
        ImageView toggle = widgets.getViewFor(id).findViewById(R.id.serviceToggle);
        // getCreatedFromResId gives the resource the drawable was loaded from, to compare against
        // R.drawable ids.
        return shadowOf(toggle.getDrawable()).getCreatedFromResId();
    }
}
