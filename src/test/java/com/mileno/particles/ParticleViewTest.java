/*
 * Checks the particle renderer through ParticleScreen: start positions, the particle count and
 * vertex count drawn, how one to five fingers move particles, the touch-count codes that switch
 * effects, the menu corner, and play/pause. Tests place particles by writing the renderer's static
 * position array directly and then draw one frame. Screen y is flipped on the way in, so on the
 * 480x800 surface a finger at y 100 acts at y 700.
 */
package com.mileno.particles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.MenuItem;
import android.view.WindowManagerGlobal;

import com.mileno.magicparticles.R;
import com.mileno.util.MathUtil;
import com.mileno.util.Settings;

import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ParticleViewTest {

  @Before
  public void setUp() {
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    // The code history and effect are static: each test starts as a new process would.
    Arrays.fill(ParticleRenderer.countHistory, 0);
    ParticleRenderer.mode = EffectType.NONE;
  }

  /**
   * Each particle takes four floats in positions, and its current x and y are the first two.
   */
  private static float x(int particle) {
    return ParticleRenderer.positions[particle * 4];
  }

  private static float y(int particle) {
    return ParticleRenderer.positions[particle * 4 + 1];
  }

  private static void place(int particle, float x, float y) {
    ParticleRenderer.positions[particle * 4] = x;
    ParticleRenderer.positions[particle * 4 + 1] = y;
  }

  @Test
  public void particlesStartAtTheCentreMoveAndDrawTheCountFromSettings() throws Exception {
    // The count is stored before the screen is built, because the renderer reads it when it
    // initialises.
    Settings.getInstance(RuntimeEnvironment.getApplication()).putInt("particle_count", 500);
    ParticleScreen screen = new ParticleScreen(480, 800);
    for (int i = 0; i < 500; i++) {
      // 240 and 400 are the centre of the 480x800 surface.
      assertEquals(240f, x(i), 0f);
      assertEquals(400f, y(i), 0f);
    }

    screen.frames(1);
    // After one frame, two vertices per particle are drawn: 500 particles give 1000 vertices.
    assertEquals(1000, screen.last("glDrawArrays")[3]);
    assertNotEquals(240f, x(0), 0f);

    screen.frames(50);
    assertEquals(GL10.GL_LINES, screen.last("glDrawArrays")[1]);
    // After 51 frames the draw is GL_LINES over 3000 vertices, six per particle.
    assertEquals(3000, screen.last("glDrawArrays")[3]);
  }

  @Test
  public void oneFingerRespawnsParticlesAtItAndPushesEveryFourthAway() throws Exception {
    ParticleScreen screen = new ParticleScreen(480, 800);
    screen.press(100, 100);
    // Placed off the screen, particle 0 is expected to reappear at the finger.
    place(0, -5, -5);
    place(3, 110, 700);

    screen.frames(1);

    assertEquals(100f, x(0), 0f);
    // The finger at screen y 100 acts at y 800 - 100 = 700.
    assertEquals(700f, y(0), 0f);
    assertTrue(x(3) > 110f);
  }

  @Test
  public void twoFingersPullParticlesWithinReachToTheirMidpoint() throws Exception {
    ParticleScreen screen = new ParticleScreen(480, 800);
    screen.press(100, 400);
    screen.press(380, 400);
    // The fingers act at (100, 400) and (380, 400), whose midpoint is (240, 400). From (340, 400)
    // the way there is dx -100, dy 0, and angleOf gives 180.
    place(0, 340, 400);

    screen.frames(1);

    assertEquals(180f, ParticleRenderer.particles[0].heading, 0.01f);
    assertTrue(x(0) < 340f);
  }

  @Test
  public void threeFingersSendParticlesOnFromTheTouchTheyReach() throws Exception {
    ParticleScreen screen = new ParticleScreen(480, 800);
    screen.press(100, 100);
    screen.press(400, 100);
    screen.press(240, 600);
    // The flipped fingers are at (100, 700), (400, 700) and (240, 200). Particle 0 starts on touch
    // 0 and is expected to head next for touch 1.
    place(0, 100, 700);

    screen.frames(1);

    assertEquals(1, ParticleRenderer.particles[0].touchIndex);
  }

  @Test
  public void fourFingersSendParticlesFromTheirCentreToTheCircleAroundIt() throws Exception {
    ParticleScreen screen = new ParticleScreen(480, 800);
    screen.press(140, 300);
    screen.press(340, 300);
    screen.press(140, 500);
    screen.press(340, 500);
    // The four fingers act at the corners of a 200x200 square centred on (240, 400), and particle
    // 0 starts at that centre.
    place(0, 240, 400);

    screen.frames(1);

    Effect particle = ParticleRenderer.particles[0];
    assertEquals(1, particle.towardCircle);
    assertEquals(screen.renderer.radius,
        MathUtil.distance(particle.targetX - 240f, particle.targetY - 400f), 0.01f);
    // The radius is the centre-to-finger distance: sqrt(100² + 100²) = 100√2, about 141.42.
    assertEquals(100f * (float) Math.sqrt(2), screen.renderer.radius, 0.01f);
  }

  @Test
  public void fiveFingersDragParticlesWithTheirMotion() throws Exception {
    ParticleScreen screen = new ParticleScreen(480, 800);
    screen.holdFingers(5);
    float[] before = ParticleRenderer.positions.clone();

    screen.moveAll(10, 0);
    screen.frames(1);

    for (int i = 0; i < 4; i++) {
      // After a 10 px move of all five fingers, particle i is expected to move 5 × (i + 1) in x
      // and not at all in y.
      assertEquals(before[i * 4] + 5f * (i + 1), x(i), 0.001f);
      assertEquals(before[i * 4 + 1], y(i), 0.001f);
    }
  }

  @Test
  public void touchCountCodesSwitchTheEffectAndOtherCountsEndIt() throws Exception {
    ParticleScreen screen = new ParticleScreen(480, 800);
    // Each number is one step of held fingers followed by a frame; the sequences are cumulative,
    // because the code history is carried between steps.
    screen.holdFingers(3, 2, 1, 0, 1);
    assertEquals(EffectType.SHOOTING_STAR, ParticleRenderer.mode);

    screen.holdFingers(2);
    assertEquals(EffectType.NONE, ParticleRenderer.mode);

    screen.holdFingers(1, 2);
    assertEquals(EffectType.BLACK_HOLE, ParticleRenderer.mode);

    screen.holdFingers(3, 2, 3);
    assertEquals(EffectType.TOUCH_CIRCLE, ParticleRenderer.mode);
  }

  @Test
  public void tapNearACornerOpensTheMenuAndAddsNoTouch() throws Exception {
    ParticleScreen screen = new ParticleScreen(480, 800);
    int windows = WindowManagerGlobal.getInstance().getViewRootNames().length;

    // The corner tap adds a window, the popup menu, and no touch sprite.
    screen.press(470, 790);

    assertEquals(windows + 1, WindowManagerGlobal.getInstance().getViewRootNames().length);
    assertEquals(0, screen.renderer.touches.size());
  }

  @Test
  public void playPauseFreezesParticlesAndMusicAndSwapsTheIconThenUndoes() throws Exception {
    ParticleScreen screen = new ParticleScreen(480, 800);
    RoboMenu menu = new RoboMenu(screen.activity);
    // The menu is created on a RoboMenu so its play/pause item can be selected and its icon read.
    screen.activity.onCreateOptionsMenu(menu);
    MenuItem playPause = menu.findItem(R.id.mileno_playpause);
    MediaPlayer player = ReflectionHelpers.getField(screen.activity.playController, "player");

    screen.activity.onOptionsItemSelected(playPause);
    float[] frozen = ParticleRenderer.positions.clone();
    screen.frames(3);
    // While paused, three frames leave every position unchanged.
    assertTrue(Arrays.equals(frozen, ParticleRenderer.positions));
    assertEquals(R.drawable.ic_media_play, shadowOf(playPause.getIcon()).getCreatedFromResId());
    assertFalse(player.isPlaying());

    screen.activity.onOptionsItemSelected(playPause);
    screen.frames(1);
    // After the second selection, one frame is enough to move the particles again.
    assertFalse(Arrays.equals(frozen, ParticleRenderer.positions));
    assertEquals(R.drawable.ic_media_pause, shadowOf(playPause.getIcon()).getCreatedFromResId());
    assertTrue(player.isPlaying());
  }

  @Test
  public void angleOfStaysWithinZeroTo360() {
    // atan2 gives a tiny negative angle here; adding 360 rounds to 360f, and angleOf turns that
    // into 0.
    assertEquals(0f, MathUtil.angleOf(1f, -1e-9f), 0f);
    // The heading straight down the y axis is -90, which becomes 270 after adding 360.
    assertEquals(270f, MathUtil.angleOf(0f, -5f), 0.001f);
  }
}
