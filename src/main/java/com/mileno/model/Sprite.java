/*
 * Holds one touch point as plain public fields; the constructor puts origin and current at the
 * same place, so a new sprite starts with backAngle and moveDistance at zero.
 */
package com.mileno.model;

/**
 * One touch. origin is its latest position and current its position at the last frame; backAngle
 * is the heading from origin back to current and moveDistance how far it moved since then.
 */
public final class Sprite {

  public int id;
  public boolean active = true;
  public float originX;
  public float originY;
  public float currentX;
  public float currentY;
  public float backAngle;
  public float moveDistance;

  public Sprite(int id, float x, float y) {
    this.id = id;
    originX = currentX = x;
    originY = currentY = y;
  }
}
