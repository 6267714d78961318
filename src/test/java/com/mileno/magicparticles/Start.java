/*
 * Walks the launch path once under Robolectric and prints each step: the splash activity from the
 * launch intent, the activity it starts after 3 s, and the view the particle screen shows with its
 * size. Every log line the app writes is printed as well. It asserts nothing, so it shows what
 * happens and never fails on a difference.
 */
package com.mileno.magicparticles;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app under Robolectric: the launcher activity that the manifest names, its 3 s splash,
 * then the particle screen, printing what the app logs. Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

  @Test
  public void start() throws Exception {
    // Sends every log line to standard output, so the app's own messages appear among the printed
    // steps.
    ShadowLog.stream = System.out;
    // The device's part: each track plays for 3 s.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));

    Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    Activity splash = Robolectric.buildActivity(
        Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
        .setup().get();
    System.out.println("Splash screen shown: " + splash.getLocalClassName());

    // Advancing 3 s is the moment the splash hands off, so a started activity is expected here.
    ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    Intent next = shadowOf(splash).getNextStartedActivity();
    System.out.println("After 3 s the splash is finishing (" + splash.isFinishing() + ") and starts "
        + next.getComponent().getShortClassName());

    // The particle screen is built from the intent the splash started, so it receives the same
    // extras the splash passed on.
    MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
    // The first child of the content frame is the view the activity set as its content.
    View content = ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
    System.out.println("Particle screen running: " + main.getLocalClassName() + " shows "
        + content.getClass().getSimpleName() + " at " + content.getWidth() + "x" + content.getHeight());
  }
}
