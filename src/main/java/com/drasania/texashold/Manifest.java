package com.drasania.texashold;

/**
 * Permission constants generated from the package name.
 */
public final class Manifest {
  public static final class permission {
    /**
     * Permission to receive remote notifications from Google Play Services
     */
    public static final String C2D_MESSAGE = "com.drasania.texashold.permission.C2D_MESSAGE";
  }
}
