/*
 * Keeps one MediaPlayer at a time and chains the tracks: each player's completion callback starts
 * the next one, and every start reports the track's resource entry name to the listener.
 * setListener must be called before playFirst, because play reports to the listener. pause and
 * resume need a player, so they belong between playFirst and release.
 */
package com.mileno.music;

import android.content.Context;
import android.media.MediaPlayer;

import com.mileno.magicparticles.R;
import com.mileno.util.Settings;

/**
 * Plays the tracks in res/raw in order, the first again after the last, or the same track again
 * when the setting repeat_track is on.
 */
public final class BackgroundMusic implements MediaPlayer.OnCompletionListener
{
	private static final int[] TRACKS = { R.raw.track1, R.raw.track2 };

	private final Context context;
	private TrackListener listener;
	private MediaPlayer player;
	private int current;
	private boolean repeat;

	public BackgroundMusic(Context context)
	{
		this.context = context;
		loadRepeatSetting();
	}

	public void setListener(TrackListener listener)
	{
		this.listener = listener;
	}

	public void loadRepeatSetting()
	{
		repeat = Settings.getInstance(context).getBoolean("repeat_track", false);
	}

	public void playFirst()
	{
		play(0);
	}

	private void play(int index)
	{
		// Releasing the old player first means only one player, and its resources, stays alive.
		if(player != null)
			player.release();
		current = index;
		player = MediaPlayer.create(context, TRACKS[index]);
		player.setOnCompletionListener(this);
		player.start();
		listener.onTrackStarted(context.getResources().getResourceEntryName(TRACKS[index]));
	}

	@Override
	public void onCompletion(MediaPlayer finished)
	{
		// The repeat flag is read again at each completion, so a reloaded setting takes effect
		// when the current track ends. For example, with current 1 and 2 tracks, (1 + 1) % 2 = 0
		// starts track1.
		play(repeat ? current : (current + 1) % TRACKS.length);
	}

	public void pause()
	{
		if(player.isPlaying())
			player.pause();
	}

	public void resume()
	{
		if(!player.isPlaying())
			player.start();
	}

	public void release()
	{
		player.release();
		// Clearing the field keeps a later play from releasing this player a second time.
		player = null;
	}
}
