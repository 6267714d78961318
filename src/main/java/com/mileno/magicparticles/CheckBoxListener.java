/*
 * Saves each settings check box's new state straight into the SettingActivity's shared Settings
 * under one boolean key per box, at the moment it is toggled. Ids other than the three handled
 * ones are ignored.
 */
package com.mileno.magicparticles;

import android.widget.CompoundButton;

final class CheckBoxListener implements CompoundButton.OnCheckedChangeListener
{
    final SettingActivity settingsActivity;

    CheckBoxListener(SettingActivity activity) 
    {
        settingsActivity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) 
    {
        // These keys must match the ones SettingActivity.loadSettings reads back; MainActivity
        // also reads prevent_sleep.
        switch(button.getId())
        {
        case R.id.checkbox_color_cycle:
            settingsActivity.preferences.putBoolean("color_cycle", checked);
        	break;
        case R.id.checkbox_prevent_sleep:
            settingsActivity.preferences.putBoolean("prevent_sleep", checked);
        	break;
        case R.id.checkbox_repeat_track:
            settingsActivity.preferences.putBoolean("repeat_track", checked);
        	break;
        }
    }
}
