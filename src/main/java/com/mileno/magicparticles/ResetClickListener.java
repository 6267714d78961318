/*
 * Restores every setting to the same values loadSettings uses as fallbacks: count 2000, size 0,
 * speed 100, red 100, green 0, blue 0, color cycle on, prevent sleep on, repeat off.
 */
package com.mileno.magicparticles;

import android.view.View;

final class ResetClickListener implements View.OnClickListener
{

	final SettingActivity settingsActivity;
	
	ResetClickListener(SettingActivity activity) 
	{
        settingsActivity = activity;
	}

	@Override
	public final void onClick(View view) 
	{
		settingsActivity.preferences.putInt("particle_count", 2000);
		settingsActivity.preferences.putInt("particle_size", 0);
		settingsActivity.preferences.putInt("particle_speed", 100);
		settingsActivity.preferences.putInt("particle_red", 100);
		settingsActivity.preferences.putInt("particle_green", 0);
		settingsActivity.preferences.putInt("particle_blue", 0);
		settingsActivity.preferences.putBoolean("color_cycle", true);
		settingsActivity.preferences.putBoolean("prevent_sleep", true);
		settingsActivity.preferences.putBoolean("repeat_track", false);
		
		// Reloading pushes the new values into the seek bars, labels and check boxes, which would
		// otherwise still show the old ones.
		settingsActivity.loadSettings();
	}

}
