/*
 * Holds the permission name string constant under Manifest.permission.C2D_MESSAGE.
 */
package com.zenlato;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.zenlato.permission.C2D_MESSAGE";
  }
}
