/*
 * OK button handler: sets RESULT_OK and closes SettingActivity. Every value was already stored by
 * the other listeners as each control changed.
 */
package com.mileno.magicparticles;

import android.app.Activity;
import android.view.View;

final class SaveClickListener implements View.OnClickListener
{
	final SettingActivity settingsActivity;

    SaveClickListener(SettingActivity activity) 
    {
        settingsActivity = activity;
    }

    @Override
	public final void onClick(View view) 
	{
		settingsActivity.setResult(Activity.RESULT_OK);
        settingsActivity.finish();
	}
}
