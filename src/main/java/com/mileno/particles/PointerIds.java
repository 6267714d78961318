/*
 * Static constants only; pointerN holds N - 1.
 */
package com.mileno.particles;

/** The ids that touch sprites get: the pointer ids 0 to 4. */
final class PointerIds {

  static final int pointer1 = 0;
  static final int pointer2 = 1;
  static final int pointer3 = 2;
  static final int pointer4 = 3;
  static final int pointer5 = 4;
}
