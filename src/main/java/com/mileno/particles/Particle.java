/*
 * Holds one RGBA colour as four floats, with no behaviour of its own.
 */
package com.mileno.particles;

/** One colour of the cycle. */
final class Particle {

  float red;
  float green;
  float blue;
  float alpha;
}
