/*
 * Float helpers for headings and lengths in the screen plane, wrapping Math's double-precision
 * versions.
 */
package com.mileno.util;

public final class MathUtil {

  /** The heading of (dx, dy) in degrees, 0 <= angle < 360, counter-clockwise from +x. */
  public static float angleOf(float dx, float dy) {
    // atan2 gives -180..180 degrees; for example, (0, -5) gives -90, which the next step shifts to
    // 270.
    float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
    if (angle < 0f)
      angle += 360f;
    // A tiny negative angle rounds up to 360 in float.
    return angle < 360f ? angle : 0f;
  }

  public static float distance(float dx, float dy) {
    // For example, (3, 4) gives 5.
    return (float) Math.sqrt(dx * dx + dy * dy);
  }

  public static float toRadians(float degrees) {
    return (float) Math.toRadians(degrees);
  }
}
