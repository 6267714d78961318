/*
 * Full-screen activity that shows a ParticleView and drives a BackgroundMusic player, starting the
 * first track when it is created. The options menu toggles the particle animation and opens
 * SettingActivity. When that activity returns, effects are cleared and the repeat setting is
 * reloaded. Lifecycle callbacks pass pause and resume on to the view and the player, pause the
 * music on stop and release it on destroy.
 */
package com.mileno.magicparticles;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;

import com.mileno.music.BackgroundMusic;
import com.mileno.music.TrackListener;
import com.mileno.particles.ParticleView;
import com.mileno.util.Settings;

public class MainActivity extends Activity implements TrackListener
{
	private ParticleView particleView;
	/**
	 * Menu toggle state: it decides whether the play/pause item resumes or pauses the particle
	 * view.
	 */
	public boolean paused;
	public BackgroundMusic playController;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Umeng SDK
        com.umeng.a.a.c(this);
        com.umeng.b.b.a(this);
        
        // The flag is applied only here, so a prevent_sleep change made in settings takes effect
        // the next time this activity is created. An unset key counts as true.
        if(Settings.getInstance(this).getBoolean("prevent_sleep", true))
        	getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        particleView = new ParticleView(this);
        setContentView(particleView);
        
        playController = new BackgroundMusic(this);
        // This activity receives onTrackStarted callbacks, which only log the track name.
        playController.setListener(this);
        playController.playFirst();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.mileno, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
        case R.id.mileno_playpause:
            // While paused, selecting the item resumes the view and shows the pause icon;
            // otherwise it pauses the view and shows the play icon.
            if(paused)
            {
            	particleView.resume();
            	item.setIcon(R.drawable.ic_media_pause);
            }
            else
            {
            	particleView.pause();
            	item.setIcon(R.drawable.ic_media_play);
            }
            
        	break;
        case R.id.mileno_settings:
        	Intent intent = new Intent(this, SettingActivity.class);
        	// Request code 2012 is matched in onActivityResult.
        	startActivityForResult(intent, 2012);
        	break;
        }
        return true;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	// The result code is not checked, so leaving settings with Back also clears effects and
    	// reloads the repeat setting.
    	if(requestCode == 2012)
    	{
    		particleView.clearEffects();
    		playController.loadRepeatSetting();
    	}
    }
    
    public final void openMenu()
    {
    	super.openOptionsMenu();
    }
    
    @Override
    protected void onPause()
    {
    	super.onPause();
    	particleView.onPause();
    	
    	// Umeng analytics session tracking
    	com.umeng.a.a.a(this);
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    	particleView.onResume();
    	// Music paused in onStop resumes here. onResume also runs right after onCreate.
    	playController.resume();
    	
    	// Umeng analytics session tracking
    	com.umeng.a.a.b(this);
    }
    
    @Override
	protected void onStart() 
	{
		super.onStart();
	}

    @Override
	protected void onStop() 
    {
		super.onStop();
		playController.pause();
	}
    
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Releasing after super.onDestroy is fine, since playController is not used again.
		playController.release();
	}

	@Override
	public final void onTrackStarted(String name) 
	{
		Log.d("mileno", "Start play " + name);
	}
}
