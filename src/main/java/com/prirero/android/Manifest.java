/*
 * Holds one custom permission name as a string constant.
 */
package com.prirero.android;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.intel.iss12117.permission.C2D_MESSAGE";
  }
}
