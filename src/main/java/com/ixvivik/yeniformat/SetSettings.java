/*
 * Hosts the preference screen: the activity inflates its layout, then puts a SettingsFragment into
 * that layout's main container.
 */
package com.ixvivik.yeniformat;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class SetSettings extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setsettings);
        // This transaction runs after setContentView so that the main container already exists.
        getFragmentManager().beginTransaction()
                .replace(R.id.main, new SettingsFragment()).commit();
    }
}
