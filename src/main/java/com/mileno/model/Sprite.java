package com.mileno.model;

/**
 * One touch. origin is its latest position and current its position at the last frame; offsetX
 * and offsetY hold the angle and distance it moved since then.
 */
public final class Sprite {

  public int type;
  public boolean active = true;
  public float originX;
  public float originY;
  public float currentX;
  public float currentY;
  public float offsetX;
  public float offsetY;

  public Sprite(int id, float x, float y) {
    type = id;
    originX = currentX = x;
    originY = currentY = y;
  }
}
