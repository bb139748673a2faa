/*
 * A settings screen for recording quality, output format, notification sound and vibration, backed
 * by the app's own key-value store instead of the preference framework's storage. setupSettings
 * builds the screen from XML resources and section headers, then calls load for each of the four
 * keys to copy stored values into the widgets. Finally it attaches changeListener to each, which
 * writes every edit back to the store. Both directions use the key SETTINGS + ":" + the preference
 * key, through MainActivity.getValue and saveValue.
 */
package com.tortevex.quickdictaphone;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.util.Log;
import android.view.WindowManager;

public class SettingsActivity extends PreferenceActivity {

    private static final String TAG = "QuickDictaphone:Settings";
    /**
     * Prefix for the storage keys. load and changeListener both build keys as this prefix plus ":"
     * plus the preference key, so the two must stay in agreement.
     */
    private static final String SETTINGS = "QuickDictaphone:Settings";

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        Log.d(TAG, "Executing onPostCreate");
        super.onPostCreate(savedInstanceState);
        // The screen is built here, after onCreate has already applied full-screen mode.
        setupSettings();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "Executing onCreate");
        super.onCreate(savedInstanceState);
        goFullScreen();
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
    }

    private void setupSettings() {
        Log.d(TAG, "Executing setupSettings");

        // pref_empty supplies the root preference screen. The categories and resources that follow
        // are appended in call order, and that order is the order shown on screen.
        addPreferencesFromResource(R.xml.pref_empty);

        // A bare category used only as a section title above the quality preferences.
        PreferenceCategory fakeHeader = new PreferenceCategory(this);
        fakeHeader.setTitle("Settings");
        getPreferenceScreen().addPreference(fakeHeader);

        addPreferencesFromResource(R.xml.pref_quality);

        PreferenceCategory notificationHeader = new PreferenceCategory(this);
        notificationHeader.setTitle("Notification settings");
        getPreferenceScreen().addPreference(notificationHeader);

        addPreferencesFromResource(R.xml.pref_notification);

        // load quality pref
        load(findPreference("quality_type"));

        // load checkbox pref
        load(findPreference("ckbsound"));
        // load checkbox pref
        load(findPreference("ckbvibrate"));

        // load list pref
        load(findPreference("format_type"));

        // on change
        findPreference("quality_type").setOnPreferenceChangeListener(changeListener);
        // Listeners are attached only after all four preferences have been loaded.
        findPreference("ckbsound").setOnPreferenceChangeListener(changeListener);
        findPreference("ckbvibrate").setOnPreferenceChangeListener(changeListener);
        findPreference("format_type").setOnPreferenceChangeListener(changeListener);
    }

    /**
     * A static listener shared by all four preferences. Every new value is saved as its toString
     * form; for the checkboxes that is "true" or "false", which load later tests with
     * contains("true").
     */
    private static Preference.OnPreferenceChangeListener changeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            Log.d(TAG, "Executing onPreferenceChange");
            String stringValue = value.toString();
            String stringKey = preference.getKey();
            Log.d(TAG, "Got key: [" + stringKey + "] [ value: ["+stringValue+"]");
            MainActivity.saveValue(SETTINGS + ":" + stringKey, stringValue, null);

            if (stringKey.contains("quality_type")) {
                ListPreference listPreference = (ListPreference) preference;
                // findIndexOfValue returns -1 when the value is not among the entry values, and
                // the summary is then cleared to null.
                int index = listPreference.findIndexOfValue(stringValue);

                // Set the summary to reflect the new value.
                preference
                        .setSummary(index >= 0 ? listPreference.getEntries()[index]
                                : null);

            } else if (stringKey.contains("format_type")) {
                ListPreference listPreference = (ListPreference) preference;
                int index = listPreference.findIndexOfValue(stringValue);

                // Set the summary to reflect the new value.
                preference
                        .setSummary(index >= 0 ? listPreference.getEntries()[index]
                                : null);

            }
            // Returning true lets the preference also accept the new value as its own state.
            return true;
        }
    };

    /**
     * Reads the stored string for one preference and substitutes a per-key default when it is
     * empty. It then sets the list index and summary, or the checkbox state, to match.
     */
    private static void load(Preference preference) {
        String stringKey = preference.getKey();
        String stringValue = MainActivity.getValue(SETTINGS + ":" + stringKey, null);

        Log.d(TAG, "Executing load for [" + stringKey + "] value: [" + stringValue + "]");

        // Defaults for empty values: quality "1" (first entry), sound off, vibrate on, format "1"
        // (first entry).
        if(stringKey.contains("quality_type") && stringValue.trim().isEmpty()) {
            stringValue = "1";
        } else if (stringKey.contains("ckbsound") && stringValue.trim().isEmpty()) {
            stringValue = "false";
        } else if (stringKey.contains("ckbvibrate") && stringValue.trim().isEmpty()) {
            stringValue = "true";
        } else if (stringKey.contains("format_type") && stringValue.trim().isEmpty()) {
            stringValue = "1";
        }

        if(stringKey.contains("quality_type")) {
            ListPreference list = (ListPreference) preference;
            if (list != null) {
                // Matching uses contains and is checked in the order 1, 2, 3. For example, a
                // stored "2" selects index 1 and shows the second entry as the summary. A value
                // containing none of these digits leaves the list as it was.
                if (stringValue.contains("1")) {
                    list.setValueIndex(0);
                    list.setSummary(list.getEntries()[0]);
                } else if (stringValue.contains("2")) {
                    list.setValueIndex(1);
                    list.setSummary(list.getEntries()[1]);
                } else if (stringValue.contains("3")) {
                    list.setValueIndex(2);
                    list.setSummary(list.getEntries()[2]);
                }
            }
        } else if (stringKey.contains("ckbsound")) {
            CheckBoxPreference ckb = (CheckBoxPreference) preference;
            if(ckb != null) {
                // Any value that does not contain "true" unchecks the box.
                if (stringValue.contains("true")) {
                    ckb.setChecked(true);
                } else {
                    ckb.setChecked(false);
                }
            }
        } else if(stringKey.contains("format_type")) {
            ListPreference list = (ListPreference) preference;
            if (list != null) {
                // Only two format values are mapped: "1" selects index 0 and "2" selects index 1.
                if (stringValue.contains("1")) {
                    list.setValueIndex(0);
                    list.setSummary(list.getEntries()[0]);
                } else if (stringValue.contains("2")) {
                    list.setValueIndex(1);
                    list.setSummary(list.getEntries()[1]);
                }
            }
        } else if (stringKey.contains("ckbvibrate")) {
            CheckBoxPreference ckb = (CheckBoxPreference) preference;
            if(ckb != null) {
                if (stringValue.contains("true")) {
                    ckb.setChecked(true);
                } else {
                    ckb.setChecked(false);
                }
            }
        }
    }

    private void goFullScreen() {
        try {
            // As in the other screens, a missing action bar or window failure is only logged, and
            // the settings are still built afterwards.
            getActionBar().hide();
        } catch (Throwable t) {
            Log.d(TAG, "Exception in getActionBar.hide");
        }
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Throwable t) {
            Log.d(TAG, "Exception in getWindow.setFlags");
        }
    }
}
