package com.mileno.particles;

/** The motion state of one particle. */
final class Effect {

  float x;
  float y;
  float radius;
  float scale;
  float speed;
  float alpha;
  float targetY;
  int frameIndex;
  int frameCount;
  int colorIndex;

  Effect(ParticleRenderer renderer) {
  }
}
