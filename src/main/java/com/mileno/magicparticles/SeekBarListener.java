/*
 * Shared by the six particle seek bars of SettingActivity. While a bar moves, only its label is
 * updated; the raw progress is stored in Settings under that bar's key when the touch ends. Labels
 * use the same formulas as SettingActivity.loadSettings, so the two must change together.
 */
package com.mileno.magicparticles;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener 
{
    final SettingActivity settingsActivity;

    SeekBarListener(SettingActivity activity) 
    {
        settingsActivity = activity;
    }

	@Override
	public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) 
	{
        switch(seekbar.getId())
        {
        case R.id.seekbar_particle_count:
            // The count label shows the raw progress, 0 to 2000.
            settingsActivity.countText.setText(String.valueOf(progress));
        	break;
        case R.id.seekbar_particle_size:
            // The size label shows (progress + 100) / 100, so the 0..400 range reads 1.00..5.00;
            // for example, progress 150 gives "2.50".
            settingsActivity.sizeText.setText(String.format("%.2f", (progress + 100F) / 100F));
        	break;
        case R.id.seekbar_particle_speed:
            // Speed and the colour channels show progress / 100, so the 0..100 range reads
            // 0.00..1.00; for example, 35 gives "0.35". Formatting uses the default locale, so the
            // decimal separator can vary.
            settingsActivity.speedText.setText(String.format("%.2f", progress / 100F));
        	break;
        case R.id.seekbar_particle_red:
            settingsActivity.redText.setText(String.format("%.2f", progress / 100F));
        	break;
        case R.id.seekbar_particle_green:
            settingsActivity.greenText.setText(String.format("%.2f", progress / 100F));
        	break;
        case R.id.seekbar_particle_blue:
            settingsActivity.blueText.setText(String.format("%.2f", progress / 100F));
            break;
        }
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekbar) 
	{		
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekbar) 
    {
        // Only the end of a touch stores a value. setProgress calls from loadSettings update the
        // labels through onProgressChanged but write nothing.
        int progress = seekbar.getProgress();
        switch(seekbar.getId())
        {
        case R.id.seekbar_particle_count:
            // The raw progress is stored, not the shown value, so readers must apply the same
            // scaling themselves.
            settingsActivity.preferences.putInt("particle_count", progress);
        	break;
        case R.id.seekbar_particle_size:
            settingsActivity.preferences.putInt("particle_size", progress);
        	break;
        case R.id.seekbar_particle_speed:
            settingsActivity.preferences.putInt("particle_speed", progress);
        	break;
        case R.id.seekbar_particle_red:
            settingsActivity.preferences.putInt("particle_red", progress);
        	break;
        case R.id.seekbar_particle_green:
            settingsActivity.preferences.putInt("particle_green", progress);
        	break;
        case R.id.seekbar_particle_blue:
            settingsActivity.preferences.putInt("particle_blue", progress);
            break;
        }
    }
}
