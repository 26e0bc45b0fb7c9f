package com.elnorix.dara.diclockwallpaper;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import preferences.PreferencesFragment;

public class MyPreferenceActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            // Without an action bar this returns null; the exception is swallowed, so the screen
            // opens either way.
            getSupportActionBar().hide();
        }catch (Exception ex){

        }

        // Display the fragment as the main content.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content,
                new PreferencesFragment()).commit();
    }

}
