/*
 * Drives the activity's music through Robolectric's fake media player and main looper. Each test
 * builds MainActivity, advances the clock by track lengths, and then checks which tracks started
 * (from the log) and the player's state (read by reflection). The media info provider makes every
 * track exactly 3 s long, so one 3000 ms idle ends exactly one track.
 */
package com.mileno.magicparticles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.mileno.util.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BackgroundMusicTest {

  @Before
  public void setUp() {
    // The device's part: every track plays for 3 s.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
  }

  /**
   * Collects the messages logged under tag mileno; the tests expect one "Start play" line per
   * started track, in order.
   */
  private static List<String> started() {
    List<String> lines = new ArrayList<>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("mileno"))
      lines.add(item.msg);
    return lines;
  }

  /**
   * Reads the private player field of the activity's playController by reflection, since no getter
   * exposes it.
   */
  private static MediaPlayer player(ActivityController<MainActivity> main) {
    return ReflectionHelpers.getField(main.get().playController, "player");
  }

  @Test
  public void openingTheParticleScreenStartsTheFirstTrack() {
    ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();

    assertEquals(List.of("Start play track1"), started());
    assertTrue(player(main).isPlaying());
  }

  @Test
  public void eachEndedTrackStartsTheNextAndTheLastTheFirst() {
    Robolectric.buildActivity(MainActivity.class).setup();

    // The first idle ends track1 and starts track2; the second ends track2, and (1 + 1) % 2 = 0
    // wraps back to track1.
    ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
    ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);

    assertEquals(List.of("Start play track1", "Start play track2", "Start play track1"), started());
  }

  @Test
  public void withRepeatOnTheSameTrackStartsAgain() {
    // Stored before the activity is built, so the repeat flag is already on when the first track
    // ends.
    Settings.getInstance(RuntimeEnvironment.getApplication()).putBoolean("repeat_track", true);
    Robolectric.buildActivity(MainActivity.class).setup();

    ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);

    assertEquals(List.of("Start play track1", "Start play track1"), started());
  }

  @Test
  public void leavingPausesAndComingBackResumesWhereItPaused() {
    ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
    ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);

    main.pause().stop();
    int pausedAt = player(main).getCurrentPosition();
    // Idling 5 s is longer than a whole track, so a player still running would have finished and
    // logged a new start.
    ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
    assertFalse(player(main).isPlaying());

    main.restart().start().resume();
    assertTrue(player(main).isPlaying());
    // An unchanged position shows that resume continues the paused track instead of starting it
    // over.
    assertEquals(pausedAt, player(main).getCurrentPosition());
    assertEquals(List.of("Start play track1"), started());
  }

  @Test
  public void destroyingTheScreenReleasesThePlayer() {
    ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
    MediaPlayer player = player(main);

    main.pause().stop().destroy();

    // END is the state a released player reaches, so destroy must have released it.
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
  }
}
