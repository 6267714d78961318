/*
 * Animates up to 1990 particles as short line trails in OpenGL ES 1.x, steered by the current set
 * of touches. addTouch, moveTouches and the release methods keep a list of Sprite touches with y
 * flipped to a bottom-left origin; onDrawFrame drops released ones, measures their centroid,
 * spread and group motion, and picks a behaviour from the touch count or from a mode unlocked by a
 * sequence of touch counts. Each frame then eases every particle's speed and heading, moves or
 * wraps it, builds a three-segment trail from snapshots taken every third frame, and draws fading
 * GL_LINES in a fixed or cycling colour. initialize must run before frames draw; until then
 * onDrawFrame returns at once.
 */
package com.mileno.particles;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.mileno.magicparticles.MainActivity;
import com.mileno.model.Sprite;
import com.mileno.util.MathUtil;
import com.mileno.util.Settings;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

public final class ParticleRenderer extends BaseRenderer {

  /**
   * Size in pixels of each square screen corner where a new touch opens the settings menu instead
   * of adding a sprite.
   */
  int edgeMargin = 60;

  /**
   * Capped at 1990 in readSettings; each particle takes 4 floats of positions (8000 slots) and 12
   * floats of the 96000-byte vertex buffer, so 1990 stays inside both.
   */
  int particleCount = 1990; // default
  boolean colorCycle = true; // default
  /**
   * Multiplies each particle's eased speed when its position is stepped, so it scales every mode's
   * motion at once.
   */
  float particleSpeed = 2f; // default
  float particleSize = 0.9f; // default
  float colorRed = 1f; // 0-1 (0-100)
  float colorGreen = 0f; // 0-1 (0-100)
  float colorBlue = 0f; // 0-1 (0-100)

  int         frameCount;
  /**
   * Four floats per particle i from index 4*i: current x, current y, previous x, previous y, which
   * form one GL_LINES segment. Static, so shared by every renderer instance.
   */
  static float[]    positions;
  /**
   * Per particle: previous x and y, then the newer trail snapshot, so it forms the trail's second
   * segment starting where the positions segment ends.
   */
  float[]     lastPositions;
  /**
   * Per particle: the newer trail snapshot in the first two floats and the older one in the last
   * two, refreshed every third frame; it forms the third, oldest trail segment.
   */
  float[]     prevPositions;
  /**
   * Twelve floats per particle, six 2D vertices making three joined segments: positions,
   * lastPositions, prevPositions in that order.
   */
  float[]     vertices;
  FloatBuffer vertexBuffer;
  /**
   * Four rgba floats for each of the six trail vertices per particle, rebuilt every drawing frame
   * from the current colour and alpha.
   */
  float[]     colors;
  FloatBuffer colorBuffer;
  /**
   * Fades in toward 0.9 by 1/60 of the gap each frame: 0.015 after the first frame, about 0.03
   * after the second.
   */
  float       alpha;
  int         colorCount;
  int         colorIndex;
  /**
   * Points at the touches list itself, so removing released sprites through it also removes them
   * from touches.
   */
  List<Sprite> activeTouches;
  /**
   * Up to ten touch slots filled each frame from the live sprites, indexed the same as the list,
   * so index 0 is the oldest remaining touch.
   */
  static float[]    touchX;
  static float[]    touchY;
  static float[]    touchDistances;
  static float[]    touchAngles;
  float       centerX;
  float       centerY;
  float       radius;
  /**
   * Largest distance between any two touches; radius is half of it and sets the attraction zone
   * and the circle used by the black-hole, two- and four-touch behaviours.
   */
  float       maxSpread;
  float       groupAngle;
  /**
   * Distance the touch centroid moved since last frame, kept only when the touch count did not
   * change; groupAngle keeps its last value while this is 1 px or less.
   */
  float       groupSpeed;
  List<Sprite> touches;
  List<Sprite> otherTouches;
  int         touchCount;
  int         otherTouchCount;
  /**
   * Centroid and count from the previous frame, used to work out group motion on the next one.
   */
  float       touchAnchorX;
  float       touchAnchorY;
  float       otherAnchorX;
  float       otherAnchorY;
  static Effect[]   particles;
  /**
   * Colour wheel built once in initialize; only the first colorCount entries are filled.
   */
  static Particle[] colorFrames;
  MainActivity      activity;
  boolean           initialized;
  boolean           stopped;
  /**
   * Counts 0 to 2 so that trail snapshots shift only once every three frames; trailReady marks
   * that both snapshot slots have been filled.
   */
  int trailStep    = 0;
  boolean trailReady = false;
  Random  random     = new Random(System.currentTimeMillis());
  /**
   * Touch-count sequences read as decimal digits, oldest first: 3211 means counts 3, 2, 1, 1
   * recorded in a row.
   */
  static long shootingStarCode = 3211L;
  static long blackHoleCode    = 212L;
  static long touchCircleCode  = 323L;
  static EffectType mode              = EffectType.NONE;
  static int  historyLength     = 5;
  /**
   * The last five distinct non-zero touch counts, newest at the end; static, so shared across
   * instances.
   */
  static int[]  countHistory      = new int[historyLength];
  int    prevTouchCount   = 0;
  Settings settings;

  public ParticleRenderer(Context context) {
    settings = Settings.getInstance(context);
    readSettings();
    touches = new ArrayList<Sprite>();
  }

  /**
   * Reuses one direct native-order buffer of 24000 floats, enough for the full vertices array;
   * each call overwrites it and rewinds to 0, so the buffer returned earlier is no longer valid
   * after the next call.
   */
  private FloatBuffer toFloatBuffer(float[] values) {
    if (vertexBuffer == null) {
      // sized for the trail vertex array
      ByteBuffer buffer = ByteBuffer.allocateDirect(96000);
      buffer.order(ByteOrder.nativeOrder());
      vertexBuffer = buffer.asFloatBuffer();
    }
    ((Buffer) vertexBuffer).clear();
    vertexBuffer.put(values);
    ((Buffer) vertexBuffer).position(0);
    return vertexBuffer;
  }

  /**
   * Draws a random long and flips the sign of negative values; callers take it modulo a bound to
   * get a value from 0 upward.
   */
  private long nextAbsLong() {
    long n = random.nextLong();
    if (n < 0)
      n = -n;
    return n;
  }

  public final void stop() {
    stopped = true;
  }

  public final boolean isRunning() {
    return stopped == false;
  }

  public final void readSettings() {
    // The stored count, default 2000, is cut to 1990 so the per-particle arrays sized in
    // initialize stay in bounds.
    particleCount = settings.getInt("particle_count", 2000);

    // 安全対策
    if (particleCount > 1990)
      particleCount = 1990;

    colorCycle = settings.getBoolean("color_cycle", true);

    // The default of 100 gives 1.5, so an eased speed of 2 moves a particle 3 px per frame.
    particleSpeed = settings.getInt("particle_speed", 100) * 0.015f;
    // The setting is divided as an int, so 0 to 99 give 0.9 and 150 gives 1 + 0.9 = 1.9 px line
    // width.
    particleSize = settings.getInt("particle_size", 0) / 100 + 0.9f;

    colorRed = settings.getInt("particle_red", 100) / 100f; // 0-1
    colorGreen = settings.getInt("particle_green", 0) / 100f; // 0-1
    colorBlue = settings.getInt("particle_blue", 0) / 100f; // 0-1
  }

  public final void initialize(MainActivity activity) {
    this.activity = activity;

    // Motion state for 2000 particles, while only the first particleCount are updated.
    particles = new Effect[2000];
    for (int i = 0; i < particles.length; i++)
      particles[i] = new Effect();

    colorFrames = new Particle[1000];
    for (int i = 0; i < colorFrames.length; i++)
      colorFrames[i] = new Particle();

    // 8000 floats holds 2000 particles at 4 floats each; vertices is three times that because each
    // particle draws three segments.
    positions = new float[8000];
    lastPositions = new float[positions.length];
    prevPositions = new float[positions.length];
    vertices = new float[positions.length * 3];
    // particleCount * 24: six vertices per particle, four colour components each; it relies on
    // readSettings having already set particleCount.
    colors = new float[particleCount * 8 * 3]; // 2点の線 * 4(rgba)
    touchX = new float[10];
    touchY = new float[10];
    touchDistances = new float[10];
    touchAngles = new float[10];
    initialized = true;

    for (int i = 0; i < particles.length; i++) {
      particles[i].speed = 1f;
      particles[i].targetSpeed = 1f;
      // wanderSpeed is 1-2 and chaseSpeed 3-12, the base values the modes later scale. The heading
      // is 0-359 degrees, and touchIndex -1 forces a reset to the first touch on first use.
      particles[i].wanderSpeed = 1L + nextAbsLong() % 2L;
      particles[i].chaseSpeed = 3L + nextAbsLong() % 10L;
      particles[i].heading = (float) (nextAbsLong() % 360L);
      particles[i].touchIndex = -1;
      particles[i].countdown = 0;
    }

    // i steps by 2, so i*2 visits 0, 4, 8 and (i+1)*2 visits 2, 6, 10; both ends of every
    // particle's segment start at the screen centre.
    for (int i = 0; i < particleCount * 2; i += 2) {
      positions[i * 2] = screenWidth / 2;
      positions[i * 2 + 1] = screenHeight / 2;
      positions[(i + 1) * 2] = positions[i * 2];
      positions[(i + 1) * 2 + 1] = positions[i * 2 + 1];
    }

    // 色データ作成
    colorCount = 0;
    float r = 1f, g = 0f, b = 0f;
    int increment = 1;
    boolean finished = false;
    // Walks the hue wheel in about 0.01 steps: green up to yellow, red down to green, blue up to
    // cyan, green down to blue, red up to magenta, blue down to red. Each phase takes about 100
    // steps and each step stores one colour, so around 600 of the 1000 slots fill.
    do {
      switch (increment) {
        case 1:
          if ((g += 0.01) >= 1f) {
            g = 1f;
            increment++;
          }
          break;
        case 2:
          if ((r -= 0.01) <= 0f) {
            r = 0f;
            increment++;
          }
          break;
        case 3:
          if ((b += 0.01) >= 1f) {
            b = 1f;
            increment++;
          }
          break;
        case 4:
          if ((g -= 0.01) <= 0f) {
            g = 0f;
            increment++;
          }
          break;
        case 5:
          if ((r += 0.01) >= 1f) {
            r = 1f;
            increment++;
          }
          break;
        case 6:
          if ((b -= 0.01) <= 0f) {
            b = 0f;
            increment = 1;
            // ひとまわり、全色終了
            finished = true;
          }
          break;
      }
      // 色作成
      colorFrames[colorCount].red = r;
      colorFrames[colorCount].green = g;
      colorFrames[colorCount].blue = b;
      colorFrames[colorCount].alpha = 1f;
      colorCount++;
    } while (!finished);

    // Clears any touches from before initialization and restarts the frame counter, colour cycle
    // and fade-in.
    touches = new ArrayList<Sprite>();
    otherTouches = new ArrayList<Sprite>();
    frameCount = 0;
    colorIndex = 0;
    alpha = 0f;
  }

  /**
   * Only marks matching sprites inactive; onDrawFrame removes them on its next frame, after one
   * last motion measurement.
   */
  public final void releaseTouches(MotionEvent event) {
    int count=event.getPointerCount();
    for (int i=0; i<count; i++) {
      int id=event.getPointerId(i);
      for (int j=0; j<touches.size(); j++) {
        Sprite sprite=touches.get(j);
        if (sprite.id==id) {
          sprite.active=false; /* release this one */
        }
      }
    }
  }

  /**
   * Marks every sprite with this id inactive; removal waits for the next frame.
   */
  public final void releaseTouch(int id) {
    for (int i=0; i<touches.size(); i++) {
      Sprite sprite=touches.get(i);
      if (sprite.id==id) {
        sprite.active=false; /* release this one */
      }
    }
  }

  /**
   * Marks all sprites inactive so the next frame drops them all.
   */
  public final void releaseAllTouches() {
    for (int i=0; i<touches.size(); i++) {
      Sprite sprite=touches.get(i);
      sprite.active=false; /* release this one */
    }
  }

  /**
   * Maps pointer index to the same ids used by addTouch and moves the matching sprite's origin;
   * currentX and currentY keep last frame's spot so onDrawFrame can measure the drag.
   */
  public final void moveTouches(MotionEvent event) {
    int count;
    PointF pt;
    count=event.getPointerCount();
    for (int i=0; i<count; i++) {
      int id;
      if (i==0) {
        id=PointerIds.pointer1;
      }
      else if (i==1) {
        id=PointerIds.pointer2;
      }
      else if (i==2) {
        id=PointerIds.pointer3;
      }
      else if (i==3) {
        id=PointerIds.pointer4;
      }
      else if (i==4) {
        id=PointerIds.pointer5;
      }
      else {
        // Pointer indexes of 5 and above share the first id, so they move the first touch's
        // sprite.
        id=PointerIds.pointer1;
      }
      /* move it */
      pt=new PointF(event.getX(i), event.getY(i));
      // Flips y so that 0 is the bottom edge, matching the particle coordinates.
      pt.y=screenHeight-pt.y;
      for (int j=0; j<touches.size(); j++) {
        Sprite sprite=touches.get(j);
        if (sprite.id==id) {
          sprite.originX=pt.x;
          sprite.originY=pt.y;
        }
      }
    }
  }

  /**
   * Sprite ids come from the pointer index, not the platform pointer id, so a new touch at an
   * index replaces the sprite stored for that index.
   */
  public final void addTouch(MotionEvent event, int pointerIndex) {
    /* map the pointer index to a touch id */
    int id;
    id=PointerIds.pointer1;
    if (pointerIndex==0) {
      id=PointerIds.pointer1;
    }
    else if (pointerIndex==1) {
      id=PointerIds.pointer2;
    }
    else if (pointerIndex==2) {
      id=PointerIds.pointer3;
    }
    else if (pointerIndex==3) {
      id=PointerIds.pointer4;
    }
    else if (pointerIndex==4) {
      id=PointerIds.pointer5;
    }
    // Index 5 or more keeps the first id. Any existing sprite with this id is removed first, so a
    // corner touch also clears that slot's sprite.
    PointF pt=new PointF(event.getX(pointerIndex), event.getY(pointerIndex));
    pt.y = screenHeight - pt.y;

    /* find this one */
    for (int j=0; j<touches.size(); j++) {
      Sprite sprite=touches.get(j);
      if (sprite.id==id) {
        /* found it */
        touches.remove(j); /* remove the existing one */
        break;
      }
    }
    // With the default margin of 60, a touch at (30, 30) or at (width - 30, height - 30) counts as
    // a corner.
    if ((pt.x < edgeMargin && pt.y < edgeMargin)
    	|| (pt.x < edgeMargin && pt.y > screenHeight - edgeMargin)
    	|| (pt.x > screenWidth - edgeMargin && pt.y < edgeMargin)
    	|| (pt.x > screenWidth - edgeMargin && pt.y > screenHeight - edgeMargin))
    {
      // 四隅にタッチしたら設定メニュー
      activity.openMenu();
    } else {
      Sprite sprite = new Sprite(id, pt.x, pt.y);
      touches.add(sprite);
    }
  }

  @Override
  public final void onDrawFrame(GL10 gl) {
  	// Skips all updates when not yet initialized, or when the activity is paused and no touch
  	// remains.
  	super.onDrawFrame(gl);

    /* nothing to draw yet, or paused with no touches */
    if (!initialized || (activity.paused && (touches.size()<1))) {
      return;
    }

    // Save the last two position sets
    if (trailStep == 0 && !trailReady) {
      // On the very first frame, stores each particle's previous point into the older snapshot
      // slot so the trail has a starting shape.
      for (int n = 2; n < particleCount * 4; n = n + 4) {
        prevPositions[n] = positions[n];
        prevPositions[n + 1] = positions[n + 1];
      }
    }
    trailStep++;
    // Every third frame the newer snapshot ages into the older slot and the particle's previous
    // point becomes the newer snapshot. The first pass fills only the newer slot, since the older
    // one was set just above.
    if (trailStep > 2) {
      trailStep = 0;
      if (trailReady == false) {
        trailReady = true;
        for (int n = 0; n < particleCount * 4; n = n + 4) {
          prevPositions[n] = positions[n + 2];
          prevPositions[n + 1] = positions[n + 3];
        }
      } else {
        for (int n = 0; n < particleCount * 4; n = n + 4) {
          prevPositions[n + 2] = prevPositions[n];
          prevPositions[n + 3] = prevPositions[n + 1];
          prevPositions[n] = positions[n + 2];
          prevPositions[n + 1] = positions[n + 3];
        }
      }
    }

    // Turn the positions data into something openglish
    for (int i = 0; i < particleCount * 4; i = i + 4) {
      // Links the current segment to the trail: from the previous point to the newer snapshot.
      lastPositions[i] = positions[i + 2];
      lastPositions[i + 1] = positions[i + 3];
      lastPositions[i + 2] = prevPositions[i];
      lastPositions[i + 3] = prevPositions[i + 1];
    }

    /* update touch motion, removing released ones */
    activeTouches = touches;
    // i advances only when no sprite was removed, because removal shifts the next sprite into slot
    // i.
    for (int i = 0; i < activeTouches.size(); ) {
      Sprite sprite = activeTouches.get(i);
      // Angle and length from the new origin back to last frame's spot, so backAngle points
      // opposite to the drag; a still finger gives a distance of 0.
      sprite.backAngle = MathUtil.angleOf(sprite.currentX - sprite.originX, sprite.currentY - sprite.originY);
      sprite.moveDistance = MathUtil.distance(sprite.currentX - sprite.originX, sprite.currentY - sprite.originY);
      sprite.currentX = sprite.originX;
      sprite.currentY = sprite.originY;
      if (sprite.active==false) {
        activeTouches.remove(i);
        continue;
      }
      i++;
    }

    /* collect up the touches we want to draw */
    for(int j = 0; j < activeTouches.size(); j++) {
      Sprite sprite = activeTouches.get(j);
      // These slots are read by index in the per-particle loop; slots past the touch count keep
      // stale values.
      touchX[j] = sprite.originX;
      touchY[j] = sprite.originY;
      touchDistances[j] = sprite.moveDistance;
      touchAngles[j] = sprite.backAngle;
    }

    // Only changes to a non-zero count are recorded, so lifting all fingers and touching again
    // with one records a second 1 (0 is never stored). The mode resets to NONE on each recorded
    // change unless a suffix of the history matches a code.
    if (prevTouchCount != activeTouches.size() && activeTouches.size() != 0) {
      for (int i = 1; i < historyLength; i++) {
        countHistory[i - 1] = countHistory[i];
      }
      countHistory[historyLength - 1] = activeTouches.size();
      mode = EffectType.NONE;
      long sum = 0L;
      for (int i = historyLength - 1; i >= 0; i--) {
        // Builds the number from newest to oldest. With history 0, 3, 2, 1, 1 the sum goes 1, 11,
        // 211, then 3211, which selects SHOOTING_STAR.
        sum += countHistory[i] * (int) Math.pow(10, historyLength - 1 - i);
        if (sum == shootingStarCode) {
          mode = EffectType.SHOOTING_STAR;
          break;
        }
        if (sum == blackHoleCode) {
          mode = EffectType.BLACK_HOLE;
          break;
        }
        if (sum == touchCircleCode) {
          mode = EffectType.TOUCH_CIRCLE;
          break;
        }
      }
    }

    prevTouchCount = activeTouches.size();

    if (activeTouches.size() != 0) {
      Sprite sprite = activeTouches.get(0);
      // Centroid of all touch origins; with touches at (100, 100) and (300, 100) it is (200, 100).
      centerX = sprite.originX;
      centerY = sprite.originY;
      for (int i = 1; i < activeTouches.size(); i++) {
        sprite = activeTouches.get(i);
        centerX += sprite.originX;
        centerY += sprite.originY;
      }
      centerX = centerX / activeTouches.size();
      centerY = centerY / activeTouches.size();
      if (activeTouches == touches) {
        // A change in touch count gives zero group speed, so adding or lifting a finger does not
        // read as a jump of the centroid.
        if (touchCount != activeTouches.size()) {
          groupSpeed = 0f;
        } else {
          groupSpeed = MathUtil.distance(centerX - touchAnchorX, centerY - touchAnchorY);
        }
        if (groupSpeed > 1f) {
          groupAngle = MathUtil.angleOf(centerX - touchAnchorX, centerY - touchAnchorY);
        }
      } else if (activeTouches == otherTouches) {
        if (otherTouchCount != activeTouches.size()) {
          groupSpeed = 0f;
        } else {
          groupSpeed = MathUtil.distance(centerX - otherAnchorX, centerY - otherAnchorY);
        }
        if (groupSpeed > 1f) {
          groupAngle = MathUtil.angleOf(centerX - otherAnchorX, centerY - otherAnchorY);
        }
      }
      maxSpread = 0f;
      // Compares every pair, including each touch with itself, so one touch gives a spread and
      // radius of 0.
      for (int i = 0; i < activeTouches.size(); i++) {
        Sprite sprite1 = activeTouches.get(i);
        for (int j = 0; j < activeTouches.size(); j++) {
          Sprite sprite2 = activeTouches.get(j);
          float distance = MathUtil.distance(sprite1.originX - sprite2.originX, sprite1.originY - sprite2.originY);
          if (distance > maxSpread) {
            maxSpread = distance;
          }
        }
      }
      radius = maxSpread / 2f;
      if (activeTouches == touches) {
        // Stored for the next frame's group-motion comparison.
        touchAnchorX = centerX;
        touchAnchorY = centerY;
        touchCount = activeTouches.size();
      } else if (activeTouches == otherTouches) {
        otherAnchorX = centerX;
        otherAnchorY = centerY;
        otherTouchCount = activeTouches.size();
      }
    } else {
      // With no touches the centre falls back to mid-screen and all group values are zeroed.
      centerX = screenWidth / 2;
      centerY = screenHeight / 2;
      radius = 0f;
      groupAngle = 0f;
      groupSpeed = 0f;
    }

    int count = activeTouches.size();

    /* update positions */
    for (int i = 0; i < particleCount; i++) {
      int point = i * 2;
      int prevPoint = point + 1;
      if (mode != EffectType.NONE) {
        if (mode == EffectType.SHOOTING_STAR) {
          // 39 of every 40 particles slow nearly to a stop; every 40th becomes a streak heading at
          // -135 degrees, which is 225 after wrapping, down and to the left.
          if (i % 40 < 39) {
            particles[i].targetSpeed = 0.1f;
          } else {
            particles[i].targetSpeed = particles[i].chaseSpeed / 5f;
            particles[i].heading = -135f;
            // The band of the streak, n = i / 40, picks the speed divisor, overriding the value
            // set two lines up; for i = 839, n is 20 and the speed is chaseSpeed / 6.
            int n = i / 40;
            if (n < 20) {
              particles[i].targetSpeed = particles[i].chaseSpeed / 5f;
            } else if (n < 40) {
              particles[i].targetSpeed = particles[i].chaseSpeed / 6f;
            } else if (n < 50) {
              particles[i].targetSpeed = particles[i].chaseSpeed / 10f;
            } else if (n < 60) {
              particles[i].targetSpeed = particles[i].chaseSpeed / 15f;
            } else if (n < 74) {
              particles[i].targetSpeed = particles[i].chaseSpeed / 8f;
            } else {
              particles[i].targetSpeed = particles[i].chaseSpeed;
            }
          }
        } else if (mode == EffectType.BLACK_HOLE) {
          // One particle in ten idles at 0.2; the rest orbit the touch centroid.
          if (i % 10 <= 0) {
            particles[i].targetSpeed = 0.2f;
          } else {
            float angle = MathUtil.angleOf(centerX - positions[point * 2], centerY - positions[point * 2 + 1]);
            float distance = MathUtil.distance(centerX - positions[point * 2], centerY - positions[point * 2 + 1]);
            // A particle within one step of the centroid counts as arrived and rests before it is
            // steered again.
            if (distance < particles[i].speed) {
              int tmp = i % 10;
              if (tmp < 10) {
                // Rest length is radius / 35 plus 0 to 49 frames; a radius of 350 gives 10 to 59
                // frames.
                particles[i].countdown = (int) (radius / 35f + nextAbsLong() % 50L);
              } else if (tmp < 4) {
                particles[i].countdown = (int) (radius / 35f + nextAbsLong() % 1L);
              } else {
                particles[i].countdown = 6;
              }
            } else {
              if (particles[i].countdown > 0) {
                particles[i].countdown--;
              } else {
                // Inside the radius it homes straight at the centroid at chaseSpeed / 8; outside
                // it wanders.
                if (distance < radius) {
                  particles[i].targetSpeed = particles[i].chaseSpeed / 8f;
                  particles[i].heading = angle;
                } else {
                  particles[i].targetSpeed = particles[i].wanderSpeed;
                  // Random turn of -15 to +14 degrees per frame.
                  particles[i].heading += nextAbsLong() % 30L - 15L;
                }
              }
            }
          }
        }
        else if (mode == EffectType.TOUCH_CIRCLE) {
          particles[i].targetSpeed = particles[i].chaseSpeed;
          // touchIndex selects which touch to steer toward. The -1 set in initialize, or an index
          // past a shrunken count, resets it to 0, and coming within 5 px moves on to the next
          // touch.
          if (particles[i].touchIndex < 0 || particles[i].touchIndex >= count) {
            particles[i].touchIndex = 0;
          }
          int n = particles[i].touchIndex;
          float angle = MathUtil.angleOf(touchX[n] - positions[point * 2], touchY[n] - positions[point * 2 + 1]);
          float distance = MathUtil.distance(touchX[n] - positions[point * 2], touchY[n] - positions[point * 2 + 1]);
          // Adjusts the target angle by 360 so the turn takes the shorter way. With heading 350
          // and target 10, turn is -340, the target becomes 370 and heading moves (370 - 350) / 8
          // = 2.5 to 352.5.
          float turn = angle - particles[i].heading;
          if (turn > 180f) {
            angle -= 360f;
          } else if (turn < -180f) {
            angle += 360f;
          }
          particles[i].heading += (angle - particles[i].heading) / 8f;
          if (distance <= 5f) {
            particles[i].touchIndex += 1;
          }
        }
      } else if (count == 1) {
        // One touch: three of every four particles keep flying straight at chaseSpeed / 2 and are
        // respawned at the touch once they leave the screen; every fourth flees within 150 px of
        // it.
        if (i % 4 < 3) {
          particles[i].targetSpeed = particles[i].chaseSpeed / 2f;
        } else {
          float angle = MathUtil.angleOf(touchX[0] - positions[point * 2], touchY[0] - positions[point * 2 + 1]);
          float distance = MathUtil.distance(touchX[0] - positions[point * 2], touchY[0] - positions[point * 2 + 1]);
          // Heads directly away from the touch: the angle toward it plus 180.
          if (distance < 150f) {
            particles[i].heading = 180f + angle;
            particles[i].targetSpeed = particles[i].chaseSpeed;
          } else {
            particles[i].heading += nextAbsLong() % 30L - 15L;
            particles[i].targetSpeed = particles[i].wanderSpeed;
          }
        }
      } else if (count == 2) {
        // Two touches: the same rest-and-home scheme around the centroid, at chaseSpeed / 2 with
        // rests of radius / 35 plus 0 to 9 frames.
        float angle = MathUtil.angleOf(centerX - positions[point * 2], centerY - positions[point * 2 + 1]);
        float distance = MathUtil.distance(centerX - positions[point * 2], centerY - positions[point * 2 + 1]);
        if (distance < particles[i].speed) {
          particles[i].countdown = (int) (radius / 35f + nextAbsLong() % 10L);
        } else {
          if (particles[i].countdown > 0) {
            particles[i].countdown--;
          } else {
            if (distance < radius) {
              particles[i].targetSpeed = particles[i].chaseSpeed / 2f;
              particles[i].heading = angle;
            } else {
              particles[i].targetSpeed = particles[i].wanderSpeed;
              particles[i].heading += nextAbsLong() % 30L - 15L;
            }
          }
        }
      } else if (count == 3) {
        // Three touches: each particle steers toward touch touchIndex, easing its heading 1/8 per
        // frame, and moves on to the next touch when close.
        particles[i].targetSpeed = particles[i].chaseSpeed;
        if (particles[i].touchIndex < 0 || particles[i].touchIndex >= count) {
          particles[i].touchIndex = 0;
        }
        int n = particles[i].touchIndex;
        float dang = MathUtil.angleOf(touchX[n] - positions[point * 2], touchY[n] - positions[point * 2 + 1]);
        float dist = MathUtil.distance(touchX[n] - positions[point * 2], touchY[n] - positions[point * 2 + 1]);
        float ang = dang - particles[i].heading;
        if (ang > 180f) {
          dang -= 360f;
        } else if (ang < -180f) {
          dang += 360f;
        }
        particles[i].heading += (dang - particles[i].heading) / 8f;
        // Arrival distance is 4 × speed plus twice a random whole number below speed + 1; at speed
        // 3 it is 12, 14, 16 or 18 px.
        if (dist <= 4f * particles[i].speed + (int) (nextAbsLong() % (particles[i].speed + 1f)) * 2) {
          particles[i].touchIndex += 1;
        }
      } else if (count == 4) {
        particles[i].targetSpeed = particles[i].chaseSpeed * 0.6f;
        // With four touches a particle alternates between the centroid and a random point on the
        // circle of radius around it. towardCircle 0 means it is heading for the centroid; the
        // circle point is kept in targetX and targetY.
        float cx = particles[i].towardCircle == 0 ? centerX : particles[i].targetX;
        float cy = particles[i].towardCircle == 0 ? centerY : particles[i].targetY;
        float dist, ang, dang;
        dang = MathUtil.angleOf(cx - positions[point * 2], cy - positions[point * 2 + 1]);
        dist = MathUtil.distance(cx - positions[point * 2], cy - positions[point * 2 + 1]);
        ang = dang - particles[i].heading;
        if (ang > 180f) {
          dang -= 360f;
        } else {
          if (ang < -180f) {
            dang += 360f;
          }
        }
        particles[i].heading += (dang - particles[i].heading) / 8f;
        // Same arrival test without rounding the random part; arriving at the centroid picks a
        // fresh circle point, arriving at the circle point heads back to the centroid.
        if (dist <= particles[i].speed * 4f + nextAbsLong() % (particles[i].speed + 1f) * 2) {
          if (particles[i].towardCircle == 0) {
            // Random angle from 0 to 359.999 degrees in steps of 0.001.
            float degree = nextAbsLong() % 360000L / 1000f;
            particles[i].targetX = centerX + radius * (float) Math.cos(MathUtil.toRadians(degree));
            particles[i].targetY = centerY + radius * (float) Math.sin(MathUtil.toRadians(degree));
            particles[i].towardCircle = 1;
          } else {
            particles[i].towardCircle = 0;
          }
        }
      } else if (count == 5) {
        // Particles move with sprites
        float dx=groupSpeed*(float)Math.cos(MathUtil.toRadians(groupAngle));
        float dy=groupSpeed*(float)Math.sin(MathUtil.toRadians(groupAngle));
        // Scales the group motion by 0.5, 1, 1.5 or 2 depending on i % 4, so the swarm spreads out
        // as it follows the fingers.
        dx = dx * ((i % 4) + 1f) / 2f;
        dy = dy * ((i % 4) + 1f) / 2f;
        // Shifts both ends of the segment by the same amount, so it moves without stretching; the
        // regular step below is skipped for five touches.
        positions[point * 2]     = positions[point * 2]     + dx;
        positions[point * 2 + 1] = positions[point * 2 + 1] + dy;
        positions[prevPoint * 2]     = dx + positions[prevPoint * 2];
        positions[prevPoint * 2 + 1] = dy + positions[prevPoint * 2 + 1];
        particles[i].targetSpeed = groupSpeed;
        particles[i].heading = groupAngle;
      } else {
        // No touches, or six or more: wander when no rest is pending, otherwise count the rest
        // down.
        if(particles[i].countdown == 0) {
          particles[i].targetSpeed = particles[i].wanderSpeed;
          particles[i].heading += nextAbsLong() % 30L - 15L;
        }
        else if(particles[i].countdown > 0) {
          particles[i].countdown -= 1;
        }
          // Resets the four-touch state so that mode starts by heading for the centroid.
          particles[i].towardCircle = 0;
      }
      /* wrap angle around */
      while (true) {
        // Keeps heading in 0 to 360 degrees after any turn or added offset.
        if (particles[i].heading < 0f) {
          particles[i].heading += 360f;
        } else if (particles[i].heading >= 360f) {
          particles[i].heading -= 360f;
        } else break; /* angle is within range */
      }
      // speed eases toward targetSpeed, by 1/15 of the gap per frame when rising and 1/30
      // when falling. From 0 toward 12 the first step is 0.8.
      if (particles[i].speed < particles[i].targetSpeed) {
        particles[i].speed += (particles[i].targetSpeed - particles[i].speed) / 15f;
      } else {
        particles[i].speed += (particles[i].targetSpeed - particles[i].speed) / 30f;
      }

      // Saves the current point as the segment's far end, then steps along the heading. At speed
      // 2, particleSpeed 1.5 and heading 90, y rises by 3 px.
      if ((count != 5) && (count != 9)) {
        /* backup previous position */
        positions[prevPoint * 2] = positions[point * 2];
        positions[prevPoint * 2 + 1] = positions[point * 2 + 1];
        /* update to new position */
        positions[point * 2] += particles[i].speed * particleSpeed * (float) Math.cos(MathUtil.toRadians(particles[i].heading));
        positions[point * 2 + 1] += particles[i].speed * particleSpeed * (float) Math.sin(MathUtil.toRadians(particles[i].heading));
      }

      /* check edges of screen for wrap around */
      if (count == 1 && i % 4 < 3) {
        // Tests the saved previous point, so a particle respawns one frame after crossing the
        // edge. Both segment ends and both trail snapshots move to the touch, so no line is drawn
        // across the screen.
        if (positions[prevPoint * 2] > screenWidth || positions[prevPoint * 2] < 0f || positions[prevPoint * 2 + 1] > screenHeight || positions[prevPoint * 2 + 1] < 0f) {
          positions[point * 2] = touchX[0];
          positions[point * 2 + 1] = touchY[0];
          positions[prevPoint * 2] = touchX[0];
          positions[prevPoint * 2 + 1] = touchY[0];
          prevPositions[point * 2] = positions[point * 2];
          prevPositions[point * 2 + 1] = positions[point * 2 + 1];
          prevPositions[prevPoint * 2] = positions[prevPoint * 2];
          prevPositions[prevPoint * 2 + 1] = positions[prevPoint * 2 + 1];
          // A touch that moved less than 1 px sprays in any direction; a dragged one sprays within
          // 30 degrees of backAngle, behind the finger.
          if (touchDistances[0] < 1f) {
            particles[i].heading = (int) (nextAbsLong() % 360000L) / 1000f;
          } else {
            particles[i].heading = touchAngles[0] - 30f + (int) (nextAbsLong() % 60000L) / 1000f;
          }
          // Starts from rest so the particle eases back up to its target speed.
          particles[i].speed = 0f;
        }
      } else if (count != 4 && count != 5) {
        // Wraps to the opposite edge and collapses the segment and snapshots there; with width
        // 1080 a previous x of 1083 becomes 3. Four and five touches skip wrapping.
        if(positions[prevPoint * 2] > screenWidth) {
          positions[point * 2] = positions[prevPoint * 2] - screenWidth;
          positions[prevPoint * 2] = positions[point * 2];
          prevPositions[point * 2] = positions[point * 2];
          prevPositions[prevPoint * 2] = prevPositions[point * 2];
        } else {
          if (positions[prevPoint * 2] < 0f) {
            positions[point * 2] = screenWidth + positions[prevPoint * 2];
            positions[prevPoint * 2] = positions[point * 2];
            prevPositions[point * 2] = positions[point * 2];
            prevPositions[prevPoint * 2] = prevPositions[point * 2];
          }
        }

        if (positions[prevPoint * 2 + 1] > screenHeight) {
          positions[point * 2 + 1] = positions[prevPoint * 2 + 1] - screenHeight;
          positions[prevPoint * 2 + 1] = positions[point * 2 + 1];
          prevPositions[point * 2 + 1] = positions[point * 2 + 1];
          prevPositions[prevPoint * 2 + 1] = prevPositions[point * 2 + 1];
        } else if (positions[prevPoint * 2 + 1] < 0f) {
          positions[point * 2 + 1] = screenHeight + positions[prevPoint * 2 + 1];
          positions[prevPoint * 2 + 1] = positions[point * 2 + 1];
          prevPositions[point * 2 + 1] = positions[point * 2 + 1];
          prevPositions[prevPoint * 2 + 1] = prevPositions[point * 2 + 1];
        }
      }
    }

    // Trail vertices are built only from frame 50 on; frameCount is then bumped, so the frames
    // drawn with trails always have fresh vertices.
    if (frameCount >= 50) {
      for (int i = 0; i < particleCount * 4; i+=4) {
        // Six vertices for particle i at index 3 × 4i = 12i: current, previous, previous, newer
        // snapshot, newer snapshot, older snapshot.
        vertices[i * 3] = positions[i];
        vertices[i * 3 + 1] = positions[i + 1];
        vertices[i * 3 + 2] = positions[i + 2];
        vertices[i * 3 + 3] = positions[i + 3];
        vertices[i * 3 + 4] = lastPositions[i];
        vertices[i * 3 + 5] = lastPositions[i + 1];
        vertices[i * 3 + 6] = lastPositions[i + 2];
        vertices[i * 3 + 7] = lastPositions[i + 3];
        vertices[i * 3 + 8] = prevPositions[i];
        vertices[i * 3 + 9] = prevPositions[i + 1];
        vertices[i * 3 + 10] = prevPositions[i + 2];
        vertices[i * 3 + 11] = prevPositions[i + 3];
      }
    }

    /* bump the colour index */
    if (colorCycle == true) {
      // One colour step per frame, so the whole wheel repeats about every 600 frames.
      if (++colorIndex >= colorCount) {
        colorIndex = 0;
      }
    }

    /* fade the colours in */
    alpha += (0.9f - alpha) / 60f;
    frameCount++;

    /* begin print openGL code */
    ((GL11ExtensionPack) gl).glBindRenderbufferOES(GL11ExtensionPack.GL_RENDERBUFFER_OES, screenRenderbuffer);

    /* clear the colour buffer */
    gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

    /* enable features */
    gl.glEnable(GL10.GL_BLEND);

    /* set the colour we want to draw in */
    float red = colorRed;
    // The fixed colour from the settings, replaced below by the wheel entry when cycling is on.
    float green = colorGreen;
    float blue = colorBlue;
    if (colorCycle == true) {
      red = colorFrames[colorIndex].red;
      green = colorFrames[colorIndex].green;
      blue = colorFrames[colorIndex].blue;
    }
    // Width from the particle_size setting; the default gives 0.9.
    gl.glLineWidth(particleSize);

    /* draw the particle lines */
    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
    // After the first 50 frames, draws three segments per particle with per-vertex colour; before
    // that, single segments in one colour.
    if (frameCount > 50) {
      gl.glColor4f(red, green, blue, alpha);
      // 色データを初期化
      for (int i = 0; i < 24; i += 4) {
        colors[i] = red;
        colors[i + 1] = green;
        colors[i + 2] = blue;
        // Alpha for trail vertex k is 0.8 to the power k times alpha: 1, 0.8, 0.64, 0.512, 0.41,
        // 0.33 of it, so the trail fades toward its oldest end.
        colors[i + 3] = (float) Math.pow(0.8f, i / 4) * alpha;
      }
      for (int i = 24; i < colors.length; i += 4) {
        colors[i] = red;
        colors[i + 1] = green;
        colors[i + 2] = blue;
        // Copies that six-vertex alpha pattern to every particle by taking i modulo 24.
        colors[i + 3] = colors[((i % 24) / 4) * 4 + 3];
      }
      gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
      // Hands over the shared vertex buffer that toFloatBuffer fills.
      gl.glVertexPointer(2, GL10.GL_FLOAT, 0, toFloatBuffer(vertices));

      // 192000 bytes holds 48000 floats, enough for colors at 1990 particles (47760 floats).
      if (colorBuffer == null) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(192000);
        buffer.order(ByteOrder.nativeOrder());
        colorBuffer = buffer.asFloatBuffer();
      }
      ((Buffer) colorBuffer).clear();
      colorBuffer.put(colors);
      ((Buffer) colorBuffer).position(0);
      gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
      // Six vertices per particle: 1990 particles draw 11940 vertices.
      gl.glDrawArrays(GL10.GL_LINES, 0, particleCount * 2 * 3);
      gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
    } else {
      gl.glColor4f(red, green, blue, alpha);
      // Same shared buffer, here filled from positions, which already holds one segment per
      // particle.
      gl.glVertexPointer(2, GL10.GL_FLOAT, 0, toFloatBuffer(positions));
      gl.glDrawArrays(GL10.GL_LINES, 0, particleCount * 2);
    }
    gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    /* end print openGL code */
  }

}
