/*
 * Hosts one of two settings fragments in a single container, chosen by whether a virtual consumer
 * is in use. It rebuilds itself whenever the configuration changes or a local RELOAD_USER
 * broadcast arrives. The receiver is registered in onCreate and unregistered in onDestroy, and
 * each onStart resumes LocationFinder.
 */
package net.valdeza.turunjoukkoliikenne.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.barcode3.LanguageUpdater;
import app.barcode3.StatusBarColors;
import app.crypto.LocationFinder;
import app.prefs.VirtualConsumerManager;
import app.webshop.NativeSettingsFragment;
import app.webshop.SettingsFragment;

import net.milafen.paikkuri.R;

public class SettingsActivity extends AppCompatActivity {
		
	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context with LanguageUpdater before the activity uses it for resources.
		super.attachBaseContext(LanguageUpdater.wrapContext(newBase));
	}
	
	public void recreateActivity()
	{
       recreate();
	}
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Only changes the manifest lets this activity handle arrive here; recreating reloads
        // layout and resources for them anyway.
        super.onConfigurationChanged(newConfig);
        recreateActivity();
    }
    
    
    /**
     * Any RELOAD_USER local broadcast rebuilds the activity, whatever the intent carries.
     */
    private final BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			recreateActivity();
		}
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_single_fragment);
		StatusBarColors.setStatusBarColor2(this, R.color.statusBarColor);
        LocalBroadcastManager.getInstance(this).registerReceiver(settingsReceiver,
                new IntentFilter("RELOAD_USER"));
        
        // After a recreation, the fragment manager restores the existing fragment, so one is added
        // only on a fresh start.
        if (savedInstanceState == null) {
            // A virtual consumer gets SettingsFragment, and any other user gets
            // NativeSettingsFragment; both use the tag "NativeSettingsFragment".
            if (VirtualConsumerManager.getInstance().isVirtualConsumerInUse()) {
                Fragment nativeSettingsFragment = SettingsFragment.newInstance();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, nativeSettingsFragment,
                                "NativeSettingsFragment")
                        .commit();
                // commit only schedules the transaction, so the fragment is not yet added when the
                // intent extras are set as its arguments.
                nativeSettingsFragment.setArguments(getIntent().getExtras());
            } else {
                Fragment nativeSettingsFragment = NativeSettingsFragment.newInstance();
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, nativeSettingsFragment,
                                "NativeSettingsFragment")
                        .commit();
                nativeSettingsFragment.setArguments(getIntent().getExtras());
            }
    	}
	}
	
	@Override
	protected void onDestroy() {
        // Unregisters before super so no broadcast can recreate an activity that is being
        // destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(settingsReceiver);
		super.onDestroy();
	}


	@Override
	public void onPause() {
		super.onPause();
	}


	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		// LocationFinder is resumed each time the screen becomes visible.
		LocationFinder.getInstance().resume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
