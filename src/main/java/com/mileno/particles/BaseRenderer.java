/*
 * Base GL callbacks that the particle renderer extends. It clears to opaque black, records the
 * surface size and sets a pixel-for-pixel orthographic projection, so a subclass's onDrawFrame
 * that calls super starts from an identity modelview.
 */
package com.mileno.particles;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Screen size and a 2D projection for the particle renderer: x runs 0..width to the right and y
 * 0..height up, so touch y is stored flipped, from the bottom edge.
 */
abstract class BaseRenderer implements GLSurfaceView.Renderer {

  int screenWidth;
  int screenHeight;
  // The renderbuffer onDrawFrame binds: 0 is the window's own.
  int screenRenderbuffer = 0;

  @Override
  public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    gl.glClearColor(0f, 0f, 0f, 1f);
    // The trails fade through the alpha of each vertex.
    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
  }

  @Override
  public void onSurfaceChanged(GL10 gl, int width, int height) {
    screenWidth = width;
    screenHeight = height;
    gl.glViewport(0, 0, width, height);
    gl.glMatrixMode(GL10.GL_PROJECTION);
    gl.glLoadIdentity();
    // One unit is one pixel with the origin at the bottom-left; on a 480x800 surface, a touch at
    // screen y 100 sits at y 700 here.
    gl.glOrthof(0f, width, 0f, height, -1f, 1f);
    // Ending in modelview mode means later matrix calls move the drawing, not the projection.
    gl.glMatrixMode(GL10.GL_MODELVIEW);
    gl.glLoadIdentity();
  }

  @Override
  public void onDrawFrame(GL10 gl) {
    gl.glLoadIdentity();
  }
}
