/*
 * Handles any message, whatever its what value, by starting MainActivity and finishing the
 * SplashActivity. Back from MainActivity then does not return to the splash screen.
 */
package com.mileno.magicparticles;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class SplashHandler extends Handler 
{

    final SplashActivity splashActivity;

    SplashHandler(SplashActivity activity) 
    {
        splashActivity = activity;
    }

    @Override
	public final void handleMessage(Message message) 
    {
    	Intent intent = new Intent(splashActivity, MainActivity.class);
    	splashActivity.startActivity(intent);
        splashActivity.finish();
    }
}
