/*
 * Shows the podcast preference screen and keeps each list preference's summary showing the entry
 * currently chosen, and also offers a static reader for the default play mode. The
 * DEFAULT_PLAY_MODE summary is set on every resume, and a change listener that is registered in
 * onResume and removed in onPause updates summaries while the screen is visible.
 */
package com.mivorio.dev128364.app353262;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class PodcastPreferences
extends
	SherlockPreferenceActivity
implements
	SharedPreferences.OnSharedPreferenceChangeListener
{

	private ListPreference playModePreference;


	/**
	 * Returns STREAM when no value is stored. A stored value must exactly match a PlayMode
	 * constant name because valueOf needs an exact match.
	 */
	public static PlayMode getDefaultPlayMode(Context context) {
		PlayMode defaultMode = PlayMode.STREAM;
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		if (sharedPreferences == null)
			return defaultMode;
		else {
			String key = "DEFAULT_PLAY_MODE";
			if (sharedPreferences.contains(key))
				return PlayMode.valueOf(
						sharedPreferences.getString(key, PlayMode.STREAM.name()));
			else
				return defaultMode;
		}
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.podcast_prefs);
		
		// Configure for ActionBarSherlock support
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setDisplayOptions(actionBar, true, false);
			ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
			actionBar.setHomeButtonEnabled(false);
		}

		// Keep a reference to the play mode preference
		playModePreference = (ListPreference)getPreferenceScreen().findPreference("DEFAULT_PLAY_MODE");
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		ActivityLifecycle.onStop();
	}
	
	
	@Override
	protected void onResume() {
		// The summary is refreshed here because changes made while paused are not seen by the
		// listener, which is unregistered then.
		super.onResume();
		// Set the current play mode
		playModePreference.setSummary(playModePreference.getEntry().toString());
		// Set up a listener whenever a key changes
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		if (sharedPreferences != null)
			sharedPreferences.registerOnSharedPreferenceChangeListener(this);
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Registered again by onResume.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		if (sharedPreferences != null)
			sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
	}
	
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// A key that is not on this screen gives null, which fails the instanceof test, so the
		// change is ignored. Only ListPreference summaries are updated.
		Preference preference = findPreference(key);
		// Set summary to be the user-description for the selected value
		if (preference instanceof ListPreference) {
			preference.setSummary(((ListPreference) preference).getEntry());
		}
	}
	
}
