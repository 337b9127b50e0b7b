/*
 * Holds a permission name string as a constant.
 */
package com.brilenor.widget;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.brilenor.lockscreen.android.permission.C2D_MESSAGE";
  }
}
