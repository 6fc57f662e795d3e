package com.cynebex.keycut;

/**
 * wrapper class for Manifest-contained strings
 */
public final class Manifest {
  /**
   * Each string must match the permission name declared in the manifest exactly.
   */
  public static final class permission {
    public static final String C2D_MESSAGE = "com.cynebex.keycut.permission.C2D_MESSAGE";
  }
}
