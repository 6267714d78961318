/*
 * NONE means no code is active; the renderer holds the current value in its static mode field.
 */
package com.mileno.particles;

/** The effects that the touch-count codes switch on. */
enum EffectType {
  NONE, SHOOTING_STAR, BLACK_HOLE, TOUCH_CIRCLE
}
