package com.mileno.particles;

/** One colour of the cycle: posX, posY, velX and velY hold red, green, blue and alpha. */
final class Particle {

  float posX;
  float posY;
  float velX;
  float velY;

  Particle(ParticleRenderer renderer) {
  }
}
