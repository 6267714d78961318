/*
 * Splash screen that runs startup initialisers, shows the splash layout and asks SplashHandler to
 * open MainActivity after 3000 ms. The pending message is removed in onStop and posted again in
 * onRestart, so the switch happens only while the splash is on screen.
 */
package com.mileno.magicparticles;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

public class SplashActivity extends Activity
{
	Handler handler = new SplashHandler(this);
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        
        sdk.startup.core.CoreInitializer.init(this);
    	sdk.startup.core.SdkBootstrap.start();
    	
    	com.vendor.config.ConfigLoader.load(this);
    	
    	com.vendor.module.ModuleInitializer.init(this);

        setContentView(R.layout.splash);

        handler.sendEmptyMessageDelayed(0, 3000);
    }

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Every restart waits a fresh 3000 ms.
		handler.sendEmptyMessageDelayed(0, 3000);
	}

	@Override
	protected void onStop()
	{
		// Leaving the splash (Back or Home) cancels the pending switch; onRestart sends it again.
		handler.removeMessages(0);
		super.onStop();
	}
}
