/*
 * Callback with one method, which receives a started track's raw resource entry name, such as
 * track1.
 */
package com.mileno.music;

/** Told by BackgroundMusic as each track starts. */
public interface TrackListener
{
	void onTrackStarted(String name);
}
