/*
 * Opens SettingsActivity and checks what it shows with nothing stored, that a quality change is
 * stored under the QuickDictaphone:Settings prefix with a new summary, and that an unlisted value
 * leaves no summary.
 */
package com.tortevex.quickdictaphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void showsDefaultsAndStoresChanges() {
        // MainActivity is created first so its kept appContext exists for SettingsActivity's calls
        // that pass no context.
        Robolectric.setupActivity(MainActivity.class);
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        ListPreference quality = (ListPreference) settings.findPreference("quality_type");
        assertEquals("Low", quality.getSummary().toString());
        assertEquals("3GP", settings.findPreference("format_type").getSummary().toString());
        assertFalse(((CheckBoxPreference) settings.findPreference("ckbsound")).isChecked());
        // Vibrate shows as checked with nothing stored, matching MainService treating a blank
        // vibrate setting as on.
        assertTrue(((CheckBoxPreference) settings.findPreference("ckbvibrate")).isChecked());

        // true means the listener accepts the new value.
        assertTrue(quality.getOnPreferenceChangeListener().onPreferenceChange(quality, "2"));
        // Reading with a null context goes through the appContext kept by MainActivity.
        assertEquals("2", MainActivity.getValue("QuickDictaphone:Settings:quality_type", null));
        assertEquals("Medium", quality.getSummary().toString());

        // "9" is not one of the list's values, so the summary becomes null.
        quality.getOnPreferenceChangeListener().onPreferenceChange(quality, "9");
        assertNull(quality.getSummary());
    }
}
