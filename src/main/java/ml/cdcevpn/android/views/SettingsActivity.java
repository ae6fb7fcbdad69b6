/*
 * Inflates the preference tree from R.xml.cdce_settings with the PreferenceActivity API. Each
 * preference writes its own value when it changes, so this class needs no save logic.
 */
package ml.cdcevpn.android.views;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import ml.cdcevpn.android.R;

/**
 * The settings screen: the upstream proxy preferences, kept in the default preferences.
 */
public class SettingsActivity extends PreferenceActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.cdce_settings);
    }
}
