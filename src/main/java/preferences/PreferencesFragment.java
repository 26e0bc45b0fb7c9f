package preferences;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.elnorix.dara.diclockwallpaper.R;

/**
 * The settings screen: every key that MainActivity and the wallpaper read, from res/xml/preferences.xml.
 */
public class PreferencesFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // A null rootKey shows the whole preference hierarchy.
        setPreferencesFromResource(R.xml.preferences, rootKey);
    }
}
