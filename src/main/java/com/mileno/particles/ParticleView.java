/*
 * Connects Android view events to the renderer. Surface sizes and settings changes are queued onto
 * the GL thread, while touches go straight to the renderer's touch methods from the UI thread.
 * pause and resume flip the activity's paused flag and stop or restart its music together.
 */
package com.mileno.particles;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.mileno.magicparticles.MainActivity;

/**
 * The full-screen view that ParticleRenderer draws in. Touches steer the particles, and the menu
 * pauses them and applies new settings.
 */
public final class ParticleView extends GLSurfaceView {

  final MainActivity activity;
  final ParticleRenderer renderer;

  public ParticleView(MainActivity activity) {
    super(activity);
    this.activity = activity;
    renderer = new ParticleRenderer(activity);
    setRenderer(renderer);
  }

  /**
   * The particles start at the screen's centre, so the renderer is initialised once the surface
   * size is known. The size is handed on too, since this event may run before the GL thread
   * calls onSurfaceChanged.
   */
  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, final int width, final int height) {
    super.surfaceChanged(holder, format, width, height);
    queueEvent(new Runnable() {
      @Override
      public void run() {
        // Only the first size change initialises, because of this guard; later size changes leave
        // the particles where they are and only update the size through onSurfaceChanged.
        if (!renderer.initialized) {
          renderer.screenWidth = width;
          renderer.screenHeight = height;
          renderer.initialize(activity);
        }
      }
    });
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_POINTER_DOWN:
        renderer.addTouch(event, event.getActionIndex());
        break;
      case MotionEvent.ACTION_MOVE:
        renderer.moveTouches(event);
        break;
      case MotionEvent.ACTION_POINTER_UP:
        // A finger that lifts while others stay down is released by its pointer id, since the
        // pointer indices of the remaining fingers shift as fingers leave.
        renderer.releaseTouch(event.getPointerId(event.getActionIndex()));
        break;
      case MotionEvent.ACTION_UP:
        renderer.releaseTouches(event);
        break;
      case MotionEvent.ACTION_CANCEL:
        // A cancel drops every touch, whatever pointers the event still holds.
        renderer.releaseAllTouches();
        break;
    }
    // Returning true for every action keeps the view receiving the rest of each gesture after its
    // first down.
    return true;
  }

  public void pause() {
    activity.paused = true;
    activity.playController.pause();
  }

  public void resume() {
    activity.paused = false;
    activity.playController.resume();
  }

  /** Applies the stored settings: the renderer reads them and starts again, on the GL thread. */
  public void clearEffects() {
    // Queued so the rebuild runs on the GL thread, the same thread as onDrawFrame, so it never
    // runs while a frame is using the particle arrays.
    queueEvent(new Runnable() {
      @Override
      public void run() {
        // Settings are read before initialize so that the new count and colours are in place when
        // the particles are rebuilt.
        renderer.readSettings();
        renderer.initialize(activity);
      }
    });
  }
}
