/*
 * Plain package-private fields with no behaviour, written and read by the renderer; the tests read
 * heading in degrees, touchIndex and towardCircle.
 */
package com.mileno.particles;

/** The motion state of one particle. */
final class Effect {

  float speed;
  float targetSpeed;
  float wanderSpeed;
  float chaseSpeed;
  float heading;
  float targetX;
  float targetY;
  int touchIndex;
  int countdown;
  int towardCircle;
}
