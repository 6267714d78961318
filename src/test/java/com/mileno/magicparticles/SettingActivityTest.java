/*
 * Exercises the settings screen as opened from the particle screen's menu. Sliders are driven by
 * raw touch events on the SeekBar and checked against both their labels and the shared Settings.
 * Robolectric gives each test a fresh application, so a test sees the defaults of a new install
 * unless it stores values before opening the screen. The last two tests follow a change back into
 * a particle screen.
 */
package com.mileno.magicparticles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.SeekBar;

import com.mileno.particles.ParticleScreen;
import com.mileno.util.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

  /**
   * The same shared instance the app uses, so the test can read what the screen stored and store
   * values before it opens.
   */
  private final Settings settings = Settings.getInstance(RuntimeEnvironment.getApplication());

  @Before
  public void setUp() {
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
  }

  /** Opens the settings screen as the menu of a particle screen does. */
  private static SettingActivity openFrom(Activity main) {
    // Opening must go through the menu item and a start for a result with this request code, as
    // the particle screen's menu does.
    shadowOf(main).clickMenuItem(R.id.mileno_settings);
    ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
    assertEquals(2012, started.requestCode);
    return Robolectric.buildActivity(SettingActivity.class, started.intent).setup().get();
  }

  private static SettingActivity open() {
    return openFrom(Robolectric.buildActivity(MainActivity.class).setup().get());
  }

  private static void touch(SeekBar bar, int action, float fraction) {
    // Maps a fraction onto the bar's track between its paddings: 0 is the left end, 1 the right
    // end, and 1.5 lies past the right end, where the bar holds its maximum.
    float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
    long now = SystemClock.uptimeMillis();
    // Touches land at half the bar's height, so they fall inside the bar.
    bar.onTouchEvent(MotionEvent.obtain(now, now, action, x, bar.getHeight() / 2f, 0));
  }

  /** A finger down on the bar at one fraction of its width, dragged to another, not yet up. */
  private static void drag(SeekBar bar, float from, float to) {
    touch(bar, MotionEvent.ACTION_DOWN, from);
    touch(bar, MotionEvent.ACTION_MOVE, to);
  }

  @Test
  public void opensFromTheMenuWithTheDefaultsOfANewInstall() {
    SettingActivity screen = open();

    assertEquals("2000", screen.countText.getText().toString());
    assertEquals("1.00", screen.sizeText.getText().toString());
    assertEquals("1.00", screen.speedText.getText().toString());
    assertEquals("1.00", screen.redText.getText().toString());
    assertEquals("0.00", screen.greenText.getText().toString());
    assertEquals("0.00", screen.blueText.getText().toString());
    assertEquals(2000, screen.countSeekBar.getProgress());
    assertTrue(screen.colorCycleBox.isChecked());
    assertTrue(screen.preventSleepBox.isChecked());
    assertFalse(screen.repeatTrackBox.isChecked());
  }

  @Test
  public void draggedSliderLabelFollowsAndItsRawProgressIsStoredOnRelease() {
    SettingActivity screen = open();

    // While the finger is still down, the label already shows the dragged value, but nothing is
    // stored yet (-1 means absent).
    drag(screen.sizeSeekBar, 0f, 1.5f);
    assertEquals("5.00", screen.sizeText.getText().toString());
    assertEquals(-1, settings.getInt("particle_size", -1));

    touch(screen.sizeSeekBar, MotionEvent.ACTION_UP, 1.5f);
    // The raw progress is stored, not the label. Taken with the other tests, the size label is 1 +
    // progress / 100: 0 gives 1.00, 150 gives 2.50 and 400 gives 5.00.
    assertEquals(400, settings.getInt("particle_size", -1));
  }

  @Test
  public void checkBoxStoresAtOnce() {
    SettingActivity screen = open();

    // A checkbox needs no release step; one click writes the stored value.
    screen.repeatTrackBox.performClick();

    assertTrue(settings.getBoolean("repeat_track", false));
  }

  @Test
  public void resetBringsControlsAndStoredValuesBackToTheDefaults() {
    // Non-default values are stored before the screen opens; the 2.50 label for size 150 then
    // shows the screen loaded them.
    settings.putInt("particle_count", 10);
    settings.putInt("particle_size", 150);
    settings.putInt("particle_speed", 20);
    settings.putInt("particle_red", 30);
    settings.putInt("particle_green", 40);
    settings.putInt("particle_blue", 50);
    settings.putBoolean("color_cycle", false);
    settings.putBoolean("prevent_sleep", false);
    settings.putBoolean("repeat_track", true);
    SettingActivity screen = open();
    assertEquals("2.50", screen.sizeText.getText().toString());

    screen.resetButton.performClick();

    // Default raw progress for count, size, speed, red, green and blue in that order; speed and
    // red at 100 show as 1.00.
    int[] progress = {2000, 0, 100, 100, 0, 0};
    String[] keys = {"count", "size", "speed", "red", "green", "blue"};
    SeekBar[] bars = {screen.countSeekBar, screen.sizeSeekBar, screen.speedSeekBar,
        screen.redSeekBar, screen.greenSeekBar, screen.blueSeekBar};
    for (int i = 0; i < bars.length; i++) {
      assertEquals(progress[i], bars[i].getProgress());
      assertEquals(progress[i], settings.getInt("particle_" + keys[i], -1));
    }
    assertEquals("1.00", screen.sizeText.getText().toString());
    assertTrue(screen.colorCycleBox.isChecked() && settings.getBoolean("color_cycle", false));
    assertTrue(screen.preventSleepBox.isChecked() && settings.getBoolean("prevent_sleep", false));
    assertFalse(screen.repeatTrackBox.isChecked() || settings.getBoolean("repeat_track", true));
  }

  @Test
  public void okClosesAndTheParticlesDrawWithTheNewCountAndColour() throws Exception {
    // The particle screen is built first so that the result of the settings screen can be
    // delivered back to it.
    ParticleScreen particles = new ParticleScreen(480, 800);
    SettingActivity screen = openFrom(particles.activity);
    screen.colorCycleBox.performClick();
    drag(screen.countSeekBar, 0f, 0.25f);
    touch(screen.countSeekBar, MotionEvent.ACTION_UP, 0.25f);
    drag(screen.greenSeekBar, 0f, 1.5f);
    touch(screen.greenSeekBar, MotionEvent.ACTION_UP, 1.5f);
    // Reads what the drag stored; the default of 2000 would mean the drag stored nothing.
    int count = settings.getInt("particle_count", 2000);
    assertNotEquals(2000, count);

    screen.okButton.performClick();
    assertTrue(screen.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    // Robolectric delivers no result by itself, so the test hands RESULT_OK to the particle
    // activity.
    shadowOf(particles.activity).receiveResult(screen.getIntent(), Activity.RESULT_OK, null);
    // Waits until the work the result queued on the GL thread has run, before drawing.
    particles.waitForGlThread();
    particles.frames(1);

    // Two vertices per particle are drawn in the frame that follows the reset.
    assertEquals(count * 2, particles.last("glDrawArrays")[3]);
    // Element 0 of a recorded call is its name, so indices 1 to 3 are red, green and blue: default
    // red 1, green dragged to its maximum 1, blue 0.
    Object[] colour = particles.last("glColor4f");
    assertEquals(1f, colour[1]);
    assertEquals(1f, colour[2]);
    assertEquals(0f, colour[3]);
  }

  @Test
  public void newParticleScreenKeepsTheScreenOnOnlyWhenPreventSleepIsOn() {
    int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
    Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    // With the default of prevent_sleep on, the particle screen keeps the screen on.
    assertEquals(keepOn, main.getWindow().getAttributes().flags & keepOn);

    openFrom(main).preventSleepBox.performClick();

    // Only a particle screen built after the change reads the cleared setting.
    Activity next = Robolectric.buildActivity(MainActivity.class).setup().get();
    assertEquals(0, next.getWindow().getAttributes().flags & keepOn);
  }
}
