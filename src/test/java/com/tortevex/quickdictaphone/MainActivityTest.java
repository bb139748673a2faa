/*
 * Checks that each of MainActivity's three buttons reaches its target and that stored values
 * round-trip with or without a context.
 */
package com.tortevex.quickdictaphone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void buttonsReachTheOtherParts() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The switch button only broadcasts to MainWidget; idling the main looper delivers that
        // broadcast, and the widget's reaction is what records the service start checked next.
        main.findViewById(R.id.button_switch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        main.findViewById(R.id.button_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Any id other than switch and settings falls to onClick's else branch.
        main.findViewById(R.id.button_premium).performClick();
        assertEquals(QuickClickActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void storesValuesWithOrWithoutContext() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // A key never stored reads as "", not null.
        assertEquals("", MainActivity.getValue("never stored", main));
        // A null context falls back to appContext, which setupActivity's onCreate set just above.
        MainActivity.saveValue("key", "value", null);
        assertEquals("value", MainActivity.getValue("key", main));
    }
}
