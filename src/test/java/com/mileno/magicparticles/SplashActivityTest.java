/*
 * Checks the launch flow. The manifest's launcher shows a splash that, after 3 s in the
 * foreground, starts the particle screen and finishes. A splash that leaves the foreground holds
 * its hand-off until it returns. The last test calls two methods of the analytics classes with a
 * null context and checks that they log errors instead of throwing.
 */
package com.mileno.magicparticles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

  @Test
  public void launcherShowsSplashThenOpensParticlesAfterThreeSeconds() throws Exception {
    // The launcher is taken from the package manager, so the test follows whatever activity the
    // manifest declares.
    Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage("com.mileno.magicparticles");
    Class<? extends Activity> launcher =
        Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

    // At 2900 ms nothing has started yet; 100 ms more reaches 3 s and the hand-off happens.
    ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
    assertNull(shadowOf(splash).getNextStartedActivity());

    ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    Intent next = shadowOf(splash).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(splash.isFinishing());
  }

  @Test
  public void leavingSplashHoldsParticlesUntilReturn() {
    ActivityController<SplashActivity> controller =
        Robolectric.buildActivity(SplashActivity.class).setup();
    ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
    controller.pause().stop();

    // Five seconds in the background is past the 3 s mark, yet nothing starts while the splash is
    // stopped.
    ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
    assertNull(shadowOf(controller.get()).getNextStartedActivity());

    controller.restart().start().resume();
    // Once the splash is back in the foreground, 3 s more is enough for it to start the particle
    // screen.
    ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
    assertEquals(MainActivity.class.getName(),
        shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void analyticsGivenNullContextLogsAndDoesNotThrow() {
    com.umeng.a.a.a(null);
    com.umeng.a.a.b(null);

    // The first log line under that tag carries this text, and the second is logged at error
    // level.
    assertEquals("unexpected null context in onPause", ShadowLog.getLogsForTag("MobclickAgent").get(0).msg);
    assertEquals(Log.ERROR, ShadowLog.getLogsForTag("MobclickAgent").get(1).type);
  }
}
