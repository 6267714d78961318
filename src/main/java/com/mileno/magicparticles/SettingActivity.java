/*
 * Settings screen that binds six seek bars, their value labels and three check boxes to the shared
 * Settings store. onCreate finds the views, attaches listeners, sets the ranges, then fills the
 * controls through loadSettings. After that, CheckBoxListener and SeekBarListener write each
 * change at once, ResetClickListener rewrites the defaults and reloads, and SaveClickListener
 * finishes with RESULT_OK.
 */
package com.mileno.magicparticles;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mileno.util.Settings;

public class SettingActivity extends Activity
{
	Button okButton;
	Button resetButton;
	
	TextView countText;
	TextView sizeText;
	TextView speedText;
	TextView redText;
	TextView greenText;
	TextView blueText;
	
	SeekBar countSeekBar;
	SeekBar sizeSeekBar;
	SeekBar speedSeekBar;
	SeekBar redSeekBar;
	SeekBar greenSeekBar;
	SeekBar blueSeekBar;
	
	CheckBox colorCycleBox;
	CheckBox preventSleepBox;
	CheckBox repeatTrackBox;

	/**
	 * Written through by every listener; it is assigned in onCreate before any view exists to fire
	 * an event.
	 */
	Settings preferences;
	
	/**
	 * Created during field initialisation, before onCreate; the constructors only keep the
	 * activity reference.
	 */
	CompoundButton.OnCheckedChangeListener checkListener = new CheckBoxListener(this);
	SeekBar.OnSeekBarChangeListener seekListener = new SeekBarListener(this);
	
	/**
	 * Requires onCreate to have assigned every view and preferences. It sets each seek bar's
	 * progress and the matching label text, then each check box.
	 */
	final void loadSettings() 
	{
		int value;
		
		// These fallback defaults match the values ResetClickListener writes.
		value = preferences.getInt("particle_count", 2000);
		countSeekBar.setProgress(value);
		countText.setText(String.valueOf(value));
		
		sizeSeekBar.setProgress(value = preferences.getInt("particle_size", 0));
		sizeText.setText(String.format("%.2f", (value + 100F) / 100F));
		
		speedSeekBar.setProgress(value = preferences.getInt("particle_speed", 100));
		speedText.setText(String.format("%.2f", value / 100F));
		
		redSeekBar.setProgress(value = preferences.getInt("particle_red", 100));
		redText.setText(String.format("%.2f", value / 100F));
		
		greenSeekBar.setProgress(value = preferences.getInt("particle_green", 0));
		greenText.setText(String.format("%.2f", value / 100F));
		
		blueSeekBar.setProgress(value = preferences.getInt("particle_blue", 0));
		blueText.setText(String.format("%.2f", value / 100F));
		
		// setChecked fires checkListener when the state changes, which writes the same value
		// straight back.
		if(preferences.getBoolean("color_cycle", true))
			colorCycleBox.setChecked(true);
		else
			colorCycleBox.setChecked(false);
		
		if(preferences.getBoolean("prevent_sleep", true))
			preventSleepBox.setChecked(true);
		else
			preventSleepBox.setChecked(false);
		
		if(preferences.getBoolean("repeat_track", false))
			repeatTrackBox.setChecked(true);
		else
			repeatTrackBox.setChecked(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		preferences = Settings.getInstance(this);
		
		setContentView(R.layout.settings);
		
		countSeekBar = (SeekBar)findViewById(R.id.seekbar_particle_count);
		sizeSeekBar = (SeekBar)findViewById(R.id.seekbar_particle_size);
		speedSeekBar = (SeekBar)findViewById(R.id.seekbar_particle_speed);
		redSeekBar = (SeekBar)findViewById(R.id.seekbar_particle_red);
		greenSeekBar = (SeekBar)findViewById(R.id.seekbar_particle_green);
		blueSeekBar = (SeekBar)findViewById(R.id.seekbar_particle_blue);
		
		countText = (TextView)findViewById(R.id.text_particle_count);
		sizeText = (TextView)findViewById(R.id.text_particle_size);
		speedText = (TextView)findViewById(R.id.text_particle_speed);
		redText = (TextView)findViewById(R.id.text_particle_red);
		greenText = (TextView)findViewById(R.id.text_particle_green);
		blueText = (TextView)findViewById(R.id.text_particle_blue);
		
		colorCycleBox = (CheckBox)findViewById(R.id.checkbox_color_cycle);
		preventSleepBox = (CheckBox)findViewById(R.id.checkbox_prevent_sleep);
		repeatTrackBox = (CheckBox)findViewById(R.id.checkbox_repeat_track);
		
		colorCycleBox.setOnCheckedChangeListener(checkListener);
		preventSleepBox.setOnCheckedChangeListener(checkListener);
		repeatTrackBox.setOnCheckedChangeListener(checkListener);
		
		// The maximums must be set before loadSettings, because setProgress clamps to the current
		// maximum. With the default of 100, a count of 2000 would show as 100.
		countSeekBar.setMax(2000);
		sizeSeekBar.setMax(400);
		speedSeekBar.setMax(100);
		redSeekBar.setMax(100);
		greenSeekBar.setMax(100);
		blueSeekBar.setMax(100);
		
		countSeekBar.setOnSeekBarChangeListener(seekListener);
		sizeSeekBar.setOnSeekBarChangeListener(seekListener);
		speedSeekBar.setOnSeekBarChangeListener(seekListener);
		redSeekBar.setOnSeekBarChangeListener(seekListener);
		greenSeekBar.setOnSeekBarChangeListener(seekListener);
		blueSeekBar.setOnSeekBarChangeListener(seekListener);
		
		// Listeners are already attached, so the labels are also refreshed by onProgressChanged.
		// Nothing is stored, because no touch ends.
		loadSettings();
		
		okButton = (Button)findViewById(R.id.ok_button);
		okButton.setOnClickListener(new SaveClickListener(this));
		resetButton = (Button)findViewById(R.id.reset_button);
		resetButton.setOnClickListener(new ResetClickListener(this));
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
		
		// Umeng analytics session tracking
    	com.umeng.a.a.a(this);
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// Umeng analytics session tracking
    	com.umeng.a.a.b(this);
	}
}
