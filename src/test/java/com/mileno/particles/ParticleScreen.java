/*
 * Stands in for the device around MainActivity's particle screen, so tests can drive the renderer
 * on their own thread. It sizes the surface, waits for the GL thread to initialise the renderer,
 * and then calls the renderer's surface and frame callbacks with a proxy GL10 that records every
 * call. Fingers are kept as a list of screen positions, and each press, lift or move sends a full
 * multi-touch event built from that list.
 */
package com.mileno.particles;

import static org.junit.Assert.assertTrue;

import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.mileno.magicparticles.MainActivity;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * MainActivity's particle screen with the device's part played here: the surface gets a size,
 * frames are drawn through a GL10 that records its calls, and fingers touch the view.
 */
public final class ParticleScreen {

  /**
   * Building the activity at field initialisation runs its whole setup before the constructor
   * sizes the surface.
   */
  public final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
  final ParticleView view =
      (ParticleView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
  final ParticleRenderer renderer = view.renderer;
  /** Each GL call as its name followed by its arguments. */
  final List<Object[]> calls = new ArrayList<>();
  /**
   * The proxy also implements GL11ExtensionPack, so code that casts gl to that interface receives
   * the recorder too.
   */
  final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
      new Class<?>[] {GL10.class, GL11ExtensionPack.class}, (proxy, method, args) -> {
        List<Object> call = new ArrayList<>();
        call.add(method.getName());
        if (args != null)
          call.addAll(List.of(args));
        calls.add(call.toArray());
        return null;
      });
  private final List<float[]> fingers = new ArrayList<>();

  /**
   * The emitted size change queues the renderer's initialisation on the GL thread; waiting for it
   * first means the callbacks below run on an initialised renderer.
   */
  public ParticleScreen(int width, int height) throws InterruptedException {
    ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder()
        .emitSurfaceChanged(PixelFormat.RGBA_8888, width, height);
    waitForGlThread();
    renderer.onSurfaceCreated(gl, null);
    renderer.onSurfaceChanged(gl, width, height);
  }

  public void waitForGlThread() throws InterruptedException {
    // Events on the GL thread run in order, so once this latch counts down, every event queued
    // before it has finished. The 10 s bound fails the test instead of letting it hang.
    CountDownLatch done = new CountDownLatch(1);
    view.queueEvent(done::countDown);
    assertTrue(done.await(10, TimeUnit.SECONDS));
  }

  /**
   * Frames are drawn directly on the calling thread, with the recording GL, and not on the GL
   * thread.
   */
  public void frames(int count) {
    for (int i = 0; i < count; i++)
      renderer.onDrawFrame(gl);
  }

  /** The last recorded call of that name. */
  public Object[] last(String name) {
    // Searches from the end of the list, so the most recent call wins; the result is null when no
    // call has that name.
    for (int i = calls.size() - 1; i >= 0; i--)
      if (calls.get(i)[0].equals(name))
        return calls.get(i);
    return null;
  }

  /** A further finger down at (x, y) in screen coordinates; pointer ids follow the indices. */
  void press(float x, float y) {
    fingers.add(new float[] {x, y});
    int index = fingers.size() - 1;
    // Only the first finger is ACTION_DOWN. Later fingers are POINTER_DOWN at their index, and
    // that index is also their pointer id, because send numbers the ids by list position.
    send(index == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_POINTER_DOWN, index);
  }

  /** The last finger down comes up. */
  void lift() {
    int index = fingers.size() - 1;
    send(index == 0 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_POINTER_UP, index);
    // The finger is removed only after the event is sent, so the up event still carries the
    // pointer that lifts.
    fingers.remove(index);
  }

  /** Presses or lifts fingers until count are down, then draws a frame. */
  void holdFingers(int... counts) {
    for (int count : counts) {
      // New fingers go in a row at y 400, 50 px apart: the first at x 100, the second at 150, the
      // third at 200.
      while (fingers.size() < count)
        press(100 + 50 * fingers.size(), 400);
      while (fingers.size() > count)
        lift();
      frames(1);
    }
  }

  void moveAll(float dx, float dy) {
    for (float[] finger : fingers) {
      finger[0] += dx;
      finger[1] += dy;
    }
    // One move event carries every finger's new position; its action index is unused, so 0 is
    // passed.
    send(MotionEvent.ACTION_MOVE, 0);
  }

  private void send(int action, int index) {
    int count = fingers.size();
    MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
    MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
    for (int i = 0; i < count; i++) {
      properties[i] = new MotionEvent.PointerProperties();
      properties[i].id = i;
      coords[i] = new MotionEvent.PointerCoords();
      coords[i].x = fingers.get(i)[0];
      coords[i].y = fingers.get(i)[1];
    }
    long now = SystemClock.uptimeMillis();
    // The pointer index is shifted into the action, as Android packs it; the trailing arguments
    // set meta and button state 0, precision 1, and device, edge flags, source and flags 0.
    view.dispatchTouchEvent(MotionEvent.obtain(now, now,
        action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT), count, properties, coords,
        0, 0, 1f, 1f, 0, 0, 0, 0));
  }
}
